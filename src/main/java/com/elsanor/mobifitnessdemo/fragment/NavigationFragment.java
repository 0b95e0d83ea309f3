package com.elsanor.mobifitnessdemo.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.activity.BaseMvpFragment;
import com.elsanor.mobifitnessdemo.api.models.NavigationItem;
import com.elsanor.mobifitnessdemo.database.NavigationActionInfo;
import com.elsanor.mobifitnessdemo.event.UnreadNotificationCountChangedEvent;
import com.elsanor.mobifitnessdemo.event.UserLoggedInEvent;
import com.elsanor.mobifitnessdemo.event.UserLoggedOutEvent;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.ThemeUtils;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;
import com.elsanor.mobifitnessdemo.views.NotificationCounterView;

import de.greenrobot.event.EventBus;

/**
 * Drawer menu built from the franchise's navigation items. Main items go into the scrolling top
 * list and the rest into the bottom list; both lists are rebuilt on login and logout.
 */
public class NavigationFragment extends BaseMvpFragment<NavigationPresenter> {

    @BindView(R.id.navigationContainer)
    ViewGroup mNavigationContainer;
    @BindView(R.id.bottomList)
    ViewGroup mBottomList;
    @BindView(R.id.topList)
    ViewGroup mTopList;
    @BindView(R.id.topListScrollView)
    ScrollView mTopListScrollView;

    private TextView mDrawerTitle;

    /**
     * Action of the highlighted entry. Rows compare against it only when they are built, so a new
     * value shows only after the next updateItems.
     */
    @NavigationActionInfo.Action
    private String mCurrentItem = "none";
    private NavigationFragment.NavigationListener mListener;
    private NotificationCounterView mNotificationCounter;

    @Override
    protected NavigationPresenter createPresenter() {
        return new NavigationPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered from onCreate to onDestroy. The onEventMainThread handlers touch views, so
        // they must run on the main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_navigation, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mNavigationContainer.setBackgroundColor(
                Prefs.getColorSettings().getWindowBackgroundColor());

        // The header goes at index 0 of the container, above both lists, and is added once each
        // time onActivityCreated runs.
        addListHeader();
        updateItems();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter uses the default club's title when it has one, otherwise this franchise
        // title.
        getPresenter().updateTitle(mFranchiseSettings.getFranchise().getTitle());
    }

    public void onEventMainThread(UserLoggedInEvent event) {
        updateItems();
    }

    public void onEventMainThread(UserLoggedOutEvent event) {
        updateItems();
    }

    public void onEventMainThread(UnreadNotificationCountChangedEvent event) {
        updateNotificationCounter();
    }

    @NavigationActionInfo.Action
    public String getCurrentNavigationAction() {
        return mCurrentItem;
    }

    public void setCurrentNavigationAction(@NavigationActionInfo.Action String currentItem) {
        mCurrentItem = currentItem;
    }

    public void setListener(NavigationListener listener) {
        mListener = listener;
    }

    private void addListHeader() {
        View header = LayoutInflater.from(getActivity())
                .inflate(R.layout.drawer_header, mNavigationContainer, false);
        View content = header.findViewById(R.id.content);
        ViewUtils.setBackground(content,
                ViewUtils.makeTouchFeedbackDrawable(getActivity(),
                        Prefs.getColorSettings().getPrimaryColor()));
        content.setOnClickListener(v -> {
            if (mListener != null) {
                // A header tap always reports "home", whatever items are configured.
                mListener.onNavigationItemSelected("home");
            }
        });
        mDrawerTitle = (TextView) header.findViewById(R.id.drawerTitle);
        mNavigationContainer.addView(header, 0);
    }

    public void updateTitle(String title) {
        mDrawerTitle.setText(title);
    }

    private void updateItems() {
        // Both lists are cleared first so repeated calls on login or logout don't duplicate rows.
        // With no settings or no items, the lists stay empty.
        mTopList.removeAllViews();
        mBottomList.removeAllViews();

        boolean hasNavigationItems = mFranchiseSettings != null
                && mFranchiseSettings.getFranchise().getNavigationItems() != null;

        if (!hasNavigationItems) {
            return;
        }

        for (NavigationItem item : mFranchiseSettings.getFranchise().getNavigationItems()) {
            int icon = getDrawableForAction(item.getAction());
            addItem(item, icon);
        }
    }

    /**
     * The counter exists only once a "notifications" row has been built; until then this does
     * nothing.
     */
    private void updateNotificationCounter() {
        if (mNotificationCounter == null) {
            return;
        }

        if (Prefs.getUnreadNotificationCount() == 0) {
            mNotificationCounter.setVisibility(View.GONE);
        } else {
            mNotificationCounter.setVisibility(View.VISIBLE);
            // Only visibility signals unread items. The text is a single space, not the count.
            mNotificationCounter.setText(" ");
        }
    }

    /**
     * Inflates one row into the top list for main items, otherwise into the bottom list, and
     * returns it.
     */
    private View addItem(final NavigationItem item, int iconResId) {
        ViewGroup root = item.isMain() ? mTopList : mBottomList;

        View view = LayoutInflater.from(getActivity())
                .inflate(R.layout.item_navigation, root, false);

        TextView title = (TextView) view.findViewById(R.id.title);
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        // 0 means the action has no icon, so the layout's default image is kept.
        if (iconResId != 0) {
            Drawable drawable = DrawableCompat.wrap(
                    ViewUtils.getDrawable(getActivity(), iconResId).mutate());
            DrawableCompat.setTintList(drawable, ThemeUtils.drawerIconColor());
            icon.setImageDrawable(drawable);
        }

        title.setText(item.getTitle());

        icon.setSelected(item.getAction().equals(mCurrentItem));
        title.setSelected(item.getAction().equals(mCurrentItem));

        ViewUtils.setBackground(view,
                ViewUtils.getSelectableItemBackground(getActivity()));

        view.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onNavigationItemSelected(item.getAction());
            }
        });

        root.addView(view);

        // Scrolls the top list to its end when the selected row isn't visible. The check uses
        // mTopListScrollView even for bottom-list rows.
        if (item.getAction().equals(mCurrentItem)) {
            if (!ViewUtils.isViewInScrollViewVisible(view, mTopListScrollView)) {
                mTopListScrollView.fullScroll(View.FOCUS_DOWN);
            }
        }

        // Only the "notifications" row shows a counter. It is captured here and refreshed at once
        // with the stored unread count.
        if (item.getAction().equals("notifications")) {
            mNotificationCounter = (NotificationCounterView) view.findViewById(
                    R.id.notificationCounter);
            view.findViewById(R.id.notificationCounter).setVisibility(View.VISIBLE);
            updateNotificationCounter();
        } else {
            view.findViewById(R.id.notificationCounter).setVisibility(View.GONE);
        }

        return view;
    }

    // Returns 0 when the action has no icon
    @DrawableRes
    private int getDrawableForAction(@NavigationActionInfo.Action String action) {
        // Several actions share an icon, such as the three custompage variants.
        switch (action) {
            case "howtogetpoints":
            case "referralprogram":
            case "membership":
                return R.drawable.ic_information_grey600_24dp;
            case "about_app":
                return R.drawable.ic_information_grey600_24dp;
            case "achievements":
            case "mywellnesscloud":
            case "lfconnect":
                return R.drawable.ic_achievements_24dp;
            case "call":
                return R.drawable.ic_phone_white_24dp;
            case "clubs":
                return R.drawable.ic_club_24dp;
            case "custompage":
            case "custompage2":
            case "custompage3":
                return R.drawable.ic_description_white_24dp;
            case "feedback":
                return R.drawable.ic_email_white_24dp;
            case "instructors":
            case "staff":
                return R.drawable.ic_instructors_black_24px;
            case "myschedule":
            case "mybookings":
                return R.drawable.ic_my_classes_black_24px;
            case "news":
                return R.drawable.ic_newspaper_grey600_24dp;
            case "notifications":
                return R.drawable.ic_comment_check_grey600_24dp;
            case "profile":
                return R.drawable.ic_account_circle_grey600_24dp;
            case "personaltraining":
                return R.drawable.ic_fitness_center_black_24dp;
            case "points":
                return R.drawable.ic_user_points_24dp;
            case "prizes":
                return R.drawable.ic_achievements_24dp;
            case "timetable":
                return R.drawable.ic_calendar_check_grey600_24dp;
            case "shopping":
                return R.drawable.ic_commercial_24dp;
            case "salon":
                return R.drawable.ic_square_edit_outline_black_24dp;
            default:
                return 0;
        }
    }

    public interface NavigationListener {

        /**
         * Receives the chosen item's action, or "home" from the header.
         */
        void onNavigationItemSelected(@NavigationActionInfo.Action String s);
    }
}
