/*
 * Shows a home screen with an auto-advancing slider of news previews above a row of action buttons
 * that StartPresenter supplies. On each resume the fragment asks the presenter for news and
 * rebuilds the buttons. The presenter answers through onNewsLoaded, addStartButton and
 * showButtons. A main-looper Handler drives the slider: scheduleTimer cancels any pending advance
 * and posts a new one while the adapter has pages, and new data, page changes and the timer itself
 * all reschedule it. A global layout listener makes the buttons wrapper fill the height left under
 * the pager, and login or logout events rebuild the buttons.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.activity.BaseActivity;
import com.elsanor.mobifitnessdemo.activity.BaseMvpFragment;
import com.elsanor.mobifitnessdemo.activity.NewsDetailsActivity;
import com.elsanor.mobifitnessdemo.application.GlideApp;
import com.elsanor.mobifitnessdemo.database.NavigationActionInfo;
import com.elsanor.mobifitnessdemo.database.News;
import com.elsanor.mobifitnessdemo.event.UserLoggedInEvent;
import com.elsanor.mobifitnessdemo.event.UserLoggedOutEvent;
import com.elsanor.mobifitnessdemo.views.CirclePageIndicator;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class StartFragment extends BaseMvpFragment<StartPresenter> {

    /**
     * Delay in milliseconds between automatic page advances, passed to postDelayed.
     */
    private static final long PAGE_CHANGE_INTERVAL = 6000;

    /**
     * Bound to the main looper so the timer task can move the ViewPager on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @BindView(R.id.buttonsContainer)
    ViewGroup mButtonsContainer;
    @BindView(R.id.buttonsContainerWrapper)
    ViewGroup mButtonsContainerWrapper;
    @BindView(R.id.pager)
    ViewPager mPager;
    @BindView(R.id.pageIndicator)
    CirclePageIndicator mPageIndicator;

    private NewsAdapter mAdapter;
    /**
     * The tag holds the action string set in inflateButton. The cast requires the host activity to
     * be a BaseActivity.
     */
    private View.OnClickListener mButtonClickListener = v -> ((BaseActivity)getActivity()).onNavigationItemSelected((String) v.getTag());

    private Runnable mTimerTask = new Runnable() {
        @Override
        public void run() {
            // Wraps around at the end. For example, with 3 pages and the current item at 2, (2 +
            // 1) % 3 = 0 returns to the first page.
            int nextPageIndex = (mPager.getCurrentItem() + 1) % mPager.getAdapter().getCount();
            mPager.setCurrentItem(nextPageIndex, true);
            // The task re-posts itself, so the slider keeps cycling until removeCallbacks runs in
            // scheduleTimer or onPause.
            scheduleTimer();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // The listener is never removed, so it runs after every layout pass and keeps the wrapper
        // height in step with size changes.
        view.getViewTreeObserver().addOnGlobalLayoutListener(this::onGlobalLayout);
        return view;
    }

    private void onGlobalLayout() {
        View rootView = getView();
        // getView() is null when a layout pass fires while the fragment has no view.
        if (rootView == null) {
            return;
        }
        float height = rootView.getHeight();
        float width = rootView.getWidth();
        // Before the first measure the size is zero, and sizing from it would give a meaningless
        // free space.
        if (height == 0 || width == 0) {
            return;
        }
        // Assumes the pager is three quarters of the width tall. For example, width 1080 and
        // height 1920 give a pager of 810 and 1110 free pixels.
        float pagerHeight = width * .75f;
        float freeSpace = height - pagerHeight;
        float buttonsContainerMinHeight = getContext().getResources().getDimensionPixelOffset(R.dimen.start_fragment_block_button_height);
        ViewGroup.LayoutParams params = mButtonsContainerWrapper.getLayoutParams();
        // When the free space does not exceed the minimum button height, the wrapper keeps
        // whatever height it already has.
        if (freeSpace > buttonsContainerMinHeight) {
            int nextHeight = (int) freeSpace;
            // Only applies a changed height. setLayoutParams requests a new layout, which fires
            // this listener again, so this check stops an endless relayout loop.
            if (nextHeight != params.height) {
                params.height = nextHeight;
                mButtonsContainerWrapper.setLayoutParams(params);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mAdapter = new NewsAdapter();
        mPager.setAdapter(mAdapter);
        mPageIndicator.setPager(mPager);
        // Both scrolling and selection restart the countdown, so after the user swipes the next
        // auto-advance waits a full interval.
        mPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                scheduleTimer();
            }

            @Override
            public void onPageSelected(int position) {
                scheduleTimer();
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
        // Attached only after the adapter and pager are set up, so presenter callbacks such as
        // onNewsLoaded find mAdapter ready.
        attachToPresenter();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, so the login and logout handlers run only between onStart
        // and onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // News is reloaded and the buttons are rebuilt on every resume. The timer restarts here
        // because onPause cancelled it.
        getPresenter().loadData();
        updateButtons();
        scheduleTimer();
    }

    @Override
    public void onPause() {
        // Without this removal the handler would keep advancing the pager while the fragment is
        // paused.
        mHandler.removeCallbacks(mTimerTask);
        super.onPause();
    }

    /**
     * The adapter trims the list to the configured maximum, and scheduleTimer restarts the
     * countdown for the new pages.
     */
    public void onNewsLoaded(List<News> newsList) {
        mAdapter.setItems(newsList);
        scheduleTimer();
    }

    /**
     * Adds a spacer before every button except the first, so N buttons get N-1 spacers between
     * them.
     */
    public void addStartButton(String runLabel, @NavigationActionInfo.Action String runAction) {
        addSpace();
        mButtonsContainer.addView(inflateButton(runLabel, runAction));
    }

    private void addSpace() {
        if (mButtonsContainer.getChildCount() == 0) {
            return;
        }
        // The spacer has zero size and weight 1, so equal shares of the leftover space separate
        // the buttons. The cast assumes the container is a LinearLayout.
        View view = new View(getContext());
        mButtonsContainer.addView(view);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        if (params != null) {
            params.weight = 1;
            params.height = 0;
            params.width = 0;
            view.setLayoutParams(params);
        }
    }

    private void updateButtons() {
        // Removes both the buttons and the spacers. Without this, each rebuild would append a
        // second set.
        mButtonsContainer.removeAllViews();
        getPresenter().setButtonViews();
    }

    public void showButtons() {
        // Animates the container back to its untranslated position with a decelerating motion.
        mButtonsContainer.animate().translationY(0).setInterpolator(new DecelerateInterpolator()).start();
    }

    private Button inflateButton(String runLabel, @NavigationActionInfo.Action String runAction) {
        Button button = (Button) LayoutInflater.from(getActivity()).inflate(R.layout.start_fragment_button, mButtonsContainer, false);
        button.setText(runLabel);
        button.setTag(runAction);
        button.setOnClickListener(mButtonClickListener);
        return button;
    }

    /**
     * Login state decides whether the presenter uses each button's authenticated or anonymous
     * info, so the buttons are rebuilt.
     */
    public void onEventMainThread(UserLoggedInEvent event) {
        updateButtons();
    }

    public void onEventMainThread(UserLoggedOutEvent event) {
        updateButtons();
    }

    @Override
    protected StartPresenter createPresenter() {
        return new StartPresenter();
    }

    private void scheduleTimer(){
        // Removing first keeps at most one pending advance, and every call resets the countdown to
        // the full interval. Nothing is posted for an empty adapter.
        mHandler.removeCallbacks(mTimerTask);
        if (mAdapter.getCount() > 0) {
            mHandler.postDelayed(mTimerTask, PAGE_CHANGE_INTERVAL);
        }
    }

    public class NewsAdapter extends PagerAdapter {

        private final List<News> mItems = new ArrayList<>();

        /**
         * Keeps only the first getMaxNewsCount() items. For example, with a limit of 5, a list of
         * 8 yields 5 pages and a list of 3 yields 3.
         */
        public void setItems(List<News> newsList) {
            int maxCount = getMaxNewsCount();
            int count = Math.min(maxCount, newsList.size());
            mItems.clear();
            for (int i = 0; i < count; i++) {
                mItems.add(newsList.get(i));
            }
            notifyDataSetChanged();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            News news = mItems.get(position);
            // The title shows only when it is non-empty and the news item is flagged for the
            // slider. Otherwise it is GONE.
            boolean showTitle = !TextUtils.isEmpty(news.getTitle()) && news.isShowInSlider();
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_news_home_preview, container, false);
            TextView title = view.findViewById(R.id.title);
            ImageView image = view.findViewById(R.id.image);
            title.setText(news.getTitle());
            title.setVisibility(showTitle ? View.VISIBLE : View.GONE);
            GlideApp.with(image).load(news.getPhoto()).into(image);
            // Tapping a page opens the details screen for that news item's id.
            view.setOnClickListener(v -> startActivity(NewsDetailsActivity.createIntent(getActivity(), news.getId())));

            // Each page object is its own view, which destroyItem removes and isViewFromObject
            // compares by identity.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            //force item invalidate
            return PagerAdapter.POSITION_NONE;
        }
    }

    private int getMaxNewsCount() {
        // A non-null newsAtIndex from the franchise settings overrides the resource default.
        Integer newsAtIndex = mFranchiseSettings.getFranchise().getNewsAtIndex();
        return newsAtIndex != null ? newsAtIndex : getResources().getInteger(R.integer.home_screen_max_news_count);
    }

    public News getCurrentOpenedNews() {
        // Returns null when the pager or adapter is not set up or the slider is empty. Otherwise
        // it returns the item under the pager's current index.
        return mPager == null || mAdapter == null || mAdapter.getCount() == 0 ? null : mAdapter.mItems.get(mPager.getCurrentItem());
    }
}
