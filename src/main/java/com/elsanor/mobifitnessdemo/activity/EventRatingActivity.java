/*
 * Shows the events waiting for a rating as a pager with one EventRatingFragment per event. The
 * presenter loads the list and calls onDataLoaded, which stores it in mData and only then installs
 * the adapter that reads it. The commit menu item sends the current page's rating through the
 * presenter. On success, onCurrentRatingCommitSuccess moves to the next page, or finishes with
 * RESULT_OK after the last one. Back marks the current event as postponed and returns
 * RESULT_CANCELED.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import butterknife.BindView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.fragment.EventRatingFragment;
import com.elsanor.mobifitnessdemo.mvp.view.model.EventRatingDataModel;
import com.elsanor.mobifitnessdemo.views.HackyViewPager;

public class EventRatingActivity extends BaseMvpActivity<EventRatingPresenter> {
    @BindView(R.id.viewPager)
    HackyViewPager mViewPager;
    private EventRatingDataModel mData;

    public static Intent getBaseIntent(Context context) {
        return new Intent(context, EventRatingActivity.class);
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_event_rating, "none", false);

        setDisplayHomeAsUpEnabled(true);
        getToolbar().setNavigationIcon(R.drawable.ic_close_white_24dp);

        // Keeps up to two pages on each side of the current one alive, so neighbouring fragments
        // keep their entered rating and comment.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.toggleLock();
        // Keyboard changes go only to the current fragment, and only while it is resumed. Before
        // the adapter exists, getCurrentFragment returns null and the event is dropped.
        trackKeyboardState(open -> {
            EventRatingFragment fragment = getCurrentFragment();
            if (fragment != null && fragment.isResumed()) {
                fragment.onKeyboardStateChanged(open);
            }
        });

        // The presenter must be attached before loadData, because loadData reports back to this
        // view through runViewAction.
        attachToPresenter();
        getPresenter().loadData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.event_rating, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.menu_commit:
                EventRatingFragment fragment = getCurrentFragment();
                if (fragment == null) {
                    break;
                }
                String comment = fragment.getComment();
                int rate = fragment.getRate();
                String eventId = getCurrentEventId();
                // A negative rate means no rating is selected in the fragment. The user gets a
                // toast and no request is sent.
                if (rate < 0) {
                    Toast.makeText(this, R.string.event_rating_message_rate_is_required, Toast.LENGTH_SHORT).show();
                } else {
                    getPresenter().commitRate(eventId, rate, comment);
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * The pager position is used directly as the index into mData, so this needs onDataLoaded to
     * have run.
     */
    private String getCurrentEventId() {
        return mData.getEventRating(mViewPager.getCurrentItem()).getId();
    }

    /**
     * Returns the fragment that the adapter last received in setPrimaryItem. It returns null while
     * the pager, its adapter or a valid position is missing.
     */
    private EventRatingFragment getCurrentFragment() {
        if (mViewPager == null) {
            return null;
        }
        EventRatingAdapter adapter = (EventRatingAdapter) mViewPager.getAdapter();
        if (adapter == null) {
            return null;
        }
        if (mViewPager.getCurrentItem() < 0) {
            return null;
        }
        return (EventRatingFragment) adapter.getCurrentItem();
    }

    @Override
    protected void setSoftInputMode() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    protected EventRatingPresenter createPresenter() {
        return new EventRatingPresenter();
    }

    @Override
    public void onBackPressed() {
        // The result stays canceled even when earlier pages were already committed. The postpone
        // call is skipped until data has loaded.
        setResult(RESULT_CANCELED);
        if (mData != null) {
            getPresenter().postponeEvent(getCurrentEventId());
        }
        super.onBackPressed();
    }

    /**
     * The adapter is created only here, because getCount and getItem read mData and would fail
     * before it is set.
     */
    public void onDataLoaded(EventRatingDataModel data) {
        this.mData = data;
        mViewPager.setAdapter(new EventRatingAdapter(getSupportFragmentManager()));
    }

    public void onNoRatingLeft() {
        Toast.makeText(this, R.string.message_thanks_for_rating, Toast.LENGTH_LONG).show();
        setResult(RESULT_OK);
        finish();
    }

    public void onCurrentRatingCommitSuccess() {
        // With 3 ratings, committing on item 2 finishes the activity. Committing on item 0 jumps
        // to item 1 without animation.
        if (mViewPager.getCurrentItem() == mData.getEventRatingCount() - 1) {
            onNoRatingLeft();
        } else {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, false);
        }
    }

    @Override
    public String getActivityTitle() {
        return "";
    }

    /**
     * Uses a state adapter, so pages far from the current one can be destroyed and rebuilt from
     * mData through getItem.
     */
    private class EventRatingAdapter extends FragmentStatePagerAdapter {

        private Fragment mFragment;

        private EventRatingAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public int getCount() {
            return mData.getEventRatingCount();
        }

        @Override
        public Fragment getItem(int position) {
            return EventRatingFragment.getInstance(mData.getEventRating(position));
        }

        /**
         * The pager calls this for the page it is showing. The stored fragment is what
         * getCurrentFragment hands out.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            mFragment = (Fragment) object;
        }

        private Fragment getCurrentItem() {
            return mFragment;
        }
    }
}
