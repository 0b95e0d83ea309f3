/*
 * Shows one club's daily class schedule: a week strip picks the day, a list shows that day's
 * classes, and a swipe-refresh spinner and an empty-state view report loading. A day change, a
 * pull to refresh or a filter-change event reaches the presenter through loadScheduleForClub or
 * loadDaySchedule. The presenter answers through onClubLoaded, onScheduleLoaded and
 * onEmptyScheduleLoaded. A club load resets the stored filter if the club changed, then recomputes
 * the week range and requests the selected day. Until a club arrives mClub is null, and every club
 * id falls back to the default club id kept in Prefs.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.BaseAdapter;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.OnClick;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.activity.BaseMvpFragment;
import com.elsanor.mobifitnessdemo.activity.ScheduleFilterActivity;
import com.elsanor.mobifitnessdemo.activity.ScheduleItemActivity;
import com.elsanor.mobifitnessdemo.api.models.ColorSettings;
import com.elsanor.mobifitnessdemo.api.models.ScheduleFilter;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.database.ScheduleItem;
import com.elsanor.mobifitnessdemo.event.ScheduleFilterChangedEvent;
import com.elsanor.mobifitnessdemo.utils.DrawerDrawable;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.TimeUtils;
import com.elsanor.mobifitnessdemo.utils.Utils;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;
import com.elsanor.mobifitnessdemo.views.SlidingListItemLayout;
import com.elsanor.mobifitnessdemo.views.WeekView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class ScheduleFragment extends BaseMvpFragment<SchedulePresenter> implements ScheduleView {

    @BindView(R.id.weekView)
    WeekView mWeekView;

    @BindView(R.id.listView)
    ListView mListView;

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    @BindView(R.id.emptyText)
    View mEmptyView;

    private Club mClub;

    private ScheduleAdapter mAdapter;

    private ViewPropertyAnimator mShowAnimation;

    public static ScheduleFragment getInstance() {
        return new ScheduleFragment();
    }

    @Override
    protected SchedulePresenter createPresenter() {
        return new SchedulePresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // The binding class also assigns mEmptyView from R.id.emptyText, replacing this inflated
        // view once it runs.
        mEmptyView = LayoutInflater.from(getActivity()).inflate(R.layout.empty_state_view, container, false);
        return inflater.inflate(R.layout.fragment_schedule, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ColorSettings colorSettings = Prefs.getColorSettings();
        mSwipeRefreshLayout.setColorSchemeColors(colorSettings.getAccentColor());
        mSwipeRefreshLayout.setBackgroundColor(colorSettings.getWindowBackgroundColor());
        // Pulling down reloads with pullToRefresh true, which clears the presenter cache before
        // loading.
        mSwipeRefreshLayout.setOnRefreshListener(() -> loadScheduleForClub(getClubId(), true));

        // Registered here and unregistered in onDestroyView, so filter events are received only
        // while the view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // mAdapter stays null until this point; loadScheduleForClub checks for that.
        mAdapter = new ScheduleAdapter();
        mListView.setAdapter(mAdapter);

        mWeekView.setVisibleWeeksCount(mFranchiseSettings.getFranchise().getVisibleWeeksCount());
        mWeekView.setCurrentDay(new DateTime());
        // Picking another day reloads without clearing the cache, so already loaded weeks are
        // served from it.
        mWeekView.setListener(() -> loadScheduleForClub(getClubId(), false));

        // Runs only after the adapter and week view are set up, because loadScheduleForClub and
        // onScheduleLoaded read both.
        attachToPresenter();
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the stored filter when the fragment goes away while showing a club other than the
        // default one.
        clearFilterIfNeeded(getDefaultClubId());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
        // Each return to the screen drops cached schedules and recomputes the week range from the
        // current time.
        getPresenter().clearCache();
        updateWeekViewRange();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.schedule_fragment_menu, menu);
        // The filter item is hidden when filtering is disabled. With an active filter (type not
        // NONE) its icon is replaced by a drawable that always shows a counter.
        if (!Config.isScheduleFilterEnabled()) {
            menu.findItem(R.id.menu_filter).setVisible(false);
        } else if (!Prefs.getScheduleFilter().getCurrentType().equals(ScheduleFilter.Type.NONE)) {
            DrawerDrawable drawerDrawable = new DrawerDrawable(getActivity(), R.drawable.ic_filter_white_24dp, 0);
            drawerDrawable.setAlwaysShowCounter(true);
            menu.findItem(R.id.menu_filter).setIcon(drawerDrawable);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_filter) {
            startActivity(new Intent(getActivity(), ScheduleFilterActivity.class).putExtras(ScheduleFilterActivity.getIntentExtras(getClubId())));
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void loadScheduleForClub(long clubId, boolean pullToRefresh) {
        // With nothing shown yet the spinner appears at once. With rows on screen the list fades
        // out, and the spinner appears only if the presenter has not loaded the selected week.
        mEmptyView.setVisibility(View.GONE);
        if (mAdapter == null || mAdapter.isEmpty()) {
            mSwipeRefreshLayout.setRefreshing(true);
        } else {
            hideListView();
            if (!getPresenter().isWeekLoaded(mWeekView.getCurrentDay().getWeekOfWeekyear())) {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        }

        // A pull to refresh must bypass cached data, so the cache is emptied before the club is
        // requested.
        if (pullToRefresh) {
            getPresenter().clearCache();
        }
        getPresenter().loadClub(clubId, pullToRefresh);
    }

    private void hideListView() {
        // Any running view Animation on the list is cancelled so it cannot fight the fade-out.
        if (mListView.getAnimation() != null && !mListView.getAnimation().hasEnded()) {
            mListView.getAnimation().cancel();
        }

        // The list ignores taps while fading. At the end it starts a show animation that
        // showListView prepared, if there is one.
        mListView.animate().withStartAction(() -> mListView.setEnabled(false)).withEndAction(() -> {
            if (mShowAnimation != null) {
                mShowAnimation.start();
            }
        }).setDuration(120).alpha(0).start();
    }

    private void showListView() {
        // The show animation is prepared here and cleared on completion, so a later hide's end
        // action cannot replay a finished show.
        mShowAnimation = mListView.animate().alpha(1).withEndAction(() -> {
            mListView.setEnabled(true);
            mShowAnimation = null;
        }).setDuration(120);

        // If a view Animation is still running, starting the show is left to hideListView's end
        // action; otherwise it starts now.
        if (mListView.getAnimation() == null || mListView.getAnimation().hasEnded()) {
            mShowAnimation.start();
        }
    }

    /**
     * A null club counts as the default club.
     */
    void onClubLoaded(Club club, boolean pullToRefresh) {
        long clubId = club == null ? getDefaultClubId() : club.getId();
        // Must run before mClub is replaced: clearFilterIfNeeded compares against getClubId, which
        // still reads the previous club.
        clearFilterIfNeeded(clubId);
        mClub = club;

        updateWeekViewRange();
        loadDaySchedule(pullToRefresh);
    }

    public void clearFilterIfNeeded(long newClubId) {
        boolean clubTheSame = getClubId() == newClubId;
        if (!clubTheSame) {
            Prefs.setScheduleFilter(new ScheduleFilter());
            // When not resumed, the menu is refreshed by onResume instead.
            if (isResumed()) {
                getActivity().invalidateOptionsMenu();
            }
        }
    }

    private void updateWeekViewRange() {
        DateTime openAt;
        // Without a club the range starts now. A club without an opening time uses the current
        // time in the club's zone, with its fields kept and the zone relabelled as the device
        // zone; for example, 10:00 at the club becomes 10:00 local.
        if (mClub == null) {
            openAt = new DateTime();
        } else if (mClub.getScheduleOpenAt() == null) {
            openAt = new DateTime(mClub.getDateTimeZone()).withZoneRetainFields(DateTimeZone.getDefault());
        } else {
            openAt = mClub.getScheduleOpenAt().withZoneRetainFields(DateTimeZone.getDefault());
        }

        // A start in the past is replaced by now, so an opening time two days ago still gives a
        // range that begins today.
        if (openAt.isBeforeNow()) {
            openAt = new DateTime();
        }
        mWeekView.updateDateRange(openAt);
    }

    private void loadDaySchedule(boolean pullToRefresh) {
        // Always requests the day currently selected in the week view, for the current or default
        // club.
        getPresenter().loadSchedule(getClubId(), mWeekView.getCurrentDay(), pullToRefresh);
    }

    private long getClubId() {
        return mClub == null ? getDefaultClubId() : mClub.getId();
    }

    private long getDefaultClubId() {
        return Prefs.getLong(R.string.pref_default_club_id);
    }

    void onScheduleLoaded(DateTime day, List<ScheduleItem> schedule) {
        mSwipeRefreshLayout.setRefreshing(false);
        // Results for a day the user has already left are dropped, and only the spinner stops; the
        // rows stay those of the selected day.
        if (TimeUtils.isSameDay(day, mWeekView.getCurrentDay())) {
            mAdapter.setItems(schedule);
            showListView();
            mEmptyView.setVisibility(schedule.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    void onEmptyScheduleLoaded(DateTime day) {
        mWeekView.setLastWeek(day);
    }

    /**
     * EventBus calls this method on the main thread; the filter lives in Prefs, so reloading the
     * current day applies it.
     */
    public void onEventMainThread(ScheduleFilterChangedEvent event) {
        loadDaySchedule(false);
    }

    public void onToggleUserScheduleSuccess(boolean added) {
        showSnackbar(added ? R.string.workout_added_to_user_schedule_toast
                : R.string.workout_removed_from_user_schedule_toast);
    }

    /**
     * Backs the list with an owned copy of the items, and creates one row holder per inflated row
     * view.
     */
    private class ScheduleAdapter extends BaseAdapter {

        private final List<ScheduleItem> mItems;

        private final ScheduleViewHoldersController mHoldersController;

        private ScheduleAdapter() {
            mItems = new ArrayList<>();
            mHoldersController = new ScheduleViewHoldersController();
        }

        public void setItems(List<ScheduleItem> newItems) {
            // Copies newItems into the adapter's own list, so later changes to the caller's list
            // do not affect the rows.
            mItems.clear();
            mItems.addAll(newItems);
            notifyDataSetChanged();
        }

        @Override
        public boolean isEmpty() {
            return mItems.isEmpty();
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public ScheduleItem getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change whenever the list is replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ScheduleItem item = getItem(position);
            ViewHolder holder;
            // A new row gets a holder that is registered once with the shared controller and
            // stored in the view's tag. Recycled rows reuse that holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_schedule, parent, false);
                holder = new ViewHolder((SlidingListItemLayout) convertView, mHoldersController);
                mHoldersController.addViewHolder(holder);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.setItem(item);
            return convertView;
        }
    }

    /**
     * Adds this fragment's actions to a schedule row: calendar insert, user-schedule toggle and
     * opening the item's details.
     */
    class ViewHolder extends ScheduleItemViewHolder {

        public ViewHolder(SlidingListItemLayout root, ScheduleViewHolderListener listener) {
            super(root, listener);
        }

        @OnClick(R.id.addToCalendarButton)
        public void onAddToCalendarClicked() {
            Utils.startCalendarInsertEvent(getActivity(), item.getSourceId());
            // After the action the row slides its content back over the action buttons.
            root.animateContent(false);
        }

        @OnClick(R.id.addToUserScheduleButton)
        public void onAddToUserScheduleClicked() {
            getPresenter().toggleUserSchedule(getClubId(), item.getSourceId());
            root.animateContent(false);
        }

        @OnClick(R.id.content)
        public void onContentClicked() {
            // A club id of 0 on the item means none, so the fragment's current or default club is
            // used.
            long clubId = item.getClubId() != 0 ? item.getClubId() : getClubId();
            Intent intent = new Intent(getActivity(), ScheduleItemActivity.class).putExtras(ScheduleItemActivity.getIntentExtras(item.getSourceId(), clubId));
            startActivity(intent);
        }

        @Override
        public void setItem(ScheduleItem item) {
            super.setItem(item);

            // Runs after the parent's styling and overrides the star button from Prefs colours.
            // Subscribed items get an accent background with a white star; others get the window
            // background with the icon colour.
            if (mFranchiseSettings.getFranchise().isAddToFavouritesEnabled()) {
                int buttonColor = item.isSubscribed() ? Prefs.getColorSettings().getAccentColor() : Prefs.getColorSettings().getWindowBackgroundColor();
                ViewUtils.setBackground(addToUserScheduleButton, ViewUtils.makeTouchFeedbackDrawable(root.getContext(), buttonColor));

                int imageColor = item.isSubscribed() ? Color.WHITE : Prefs.getColorSettings().getIconColor();
                addToUserScheduleButton.setImageDrawable(ViewUtils.getTintedDrawable(root.getContext(), R.drawable.ic_star_24dp, imageColor));
            } else {
                addToUserScheduleButton.setVisibility(View.GONE);
            }
        }
    }

}
