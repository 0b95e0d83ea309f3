/*
 * Shows the user's schedule as a list of sliding rows grouped by day, mixing club class entries
 * with personal workouts. Loading goes through the presenter: loadScheduleForClub records the
 * club, shows the refresh spinner and asks the presenter to load. The presenter later calls
 * onScheduleLoaded, which fills the adapter or shows the empty view. EventBus events about changes
 * to the personal or user schedule start a forced reload. Row buttons call the presenter to remove
 * a workout or toggle a class, or they open the device calendar. Every row holder reports revealed
 * action buttons to one controller that all rows share.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.annimon.stream.Stream;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.activity.AddPersonalWorkoutActivity;
import com.elsanor.mobifitnessdemo.activity.BaseMvpFragment;
import com.elsanor.mobifitnessdemo.activity.NotificationSettingsActivity;
import com.elsanor.mobifitnessdemo.activity.ScheduleItemActivity;
import com.elsanor.mobifitnessdemo.api.models.ColorSettings;
import com.elsanor.mobifitnessdemo.api.models.NavigationItem;
import com.elsanor.mobifitnessdemo.database.PersonalScheduleItem;
import com.elsanor.mobifitnessdemo.database.ScheduleItem;
import com.elsanor.mobifitnessdemo.event.PersonalScheduleChangedEvent;
import com.elsanor.mobifitnessdemo.event.UserScheduleChangedEvent;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.SpellingResHelper;
import com.elsanor.mobifitnessdemo.utils.TimeUtils;
import com.elsanor.mobifitnessdemo.utils.Utils;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;
import com.elsanor.mobifitnessdemo.views.SlidingListItemLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class UserScheduleFragment extends BaseMvpFragment<UserSchedulePresenter> implements ScheduleView {

    /**
     * Request code sent with the add-workout screen; onActivityResult matches it to recognise that
     * screen's result.
     */
    private static final int REQUEST_ADD_PERSONAL_WORKOUT = 0;

    @BindView(R.id.listView)
    ListView mListView;

    @BindView(R.id.addPersonalWorkoutButton)
    Button mAddPersonalWorkoutButton;

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    @BindView(R.id.emptyView)
    View mEmptyView;

    private ScheduleAdapter mAdapter;
    /**
     * Club whose schedule was last requested. It stays 0 until loadScheduleForClub runs, and it is
     * reused by pull-to-refresh, by the add-workout screen and as the fallback club for items
     * without one.
     */
    private long mClubId;

    public static UserScheduleFragment getInstance() {
        return new UserScheduleFragment();
    }

    @Override
    protected UserSchedulePresenter createPresenter() {
        return new UserSchedulePresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call the system would not call onCreateOptionsMenu for this fragment, and
        // the notification settings entry would not appear.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_user_schedule, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ColorSettings settings = Prefs.getColorSettings();

        mSwipeRefreshLayout.setColorSchemeColors(settings.getAccentColor());
        mSwipeRefreshLayout.setBackgroundColor(settings.getWindowBackgroundColor());
        // Pull-to-refresh always forces a reload of the club that was last passed to
        // loadScheduleForClub.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            loadScheduleForClub(mClubId, true);
        });

        initEmptyView();

        // Paired with the unregister call in onDestroyView, so the onEventMainThread handlers run
        // only while this view exists.
        EventBus.getDefault().register(this);
    }

    private void initEmptyView() {
        int stringResId;
        // The empty-state wording depends on whether the franchise allows adding items to
        // favourites.
        if (mFranchiseSettings.getFranchise().isAddToFavouritesEnabled()) {
            stringResId = R.string.schedule_empty_state_add_description;
        } else {
            stringResId = R.string.schedule_empty_state_add_description_no_favorites;
        }
        String emptyText = getString(stringResId);

        // The stock text contains a placeholder phrase. It is replaced with the title the
        // franchise gives its "myschedule" navigation item, so the empty text names this screen
        // the way the menu does; replaceFirst swaps only the first occurrence.
        NavigationItem item = mFranchiseSettings.getFranchise().findNavigationItemByAction("myschedule");
        if ("myschedule".equals(item.getAction())) {
            String myClassesForText = getString(R.string.my_classes_for_replace_to_navigation_title);

            emptyText = emptyText.replaceFirst(myClassesForText, item.getTitle());
        }

        TextView title = (TextView) mEmptyView.findViewById(R.id.schedule_empty_state_add_description);

        // SpellingResHelper receives both the built text and the resource id it came from.
        emptyText = SpellingResHelper.getString(emptyText, stringResId);
        title.setText(emptyText);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        styleViews();

        // The adapter is created before attachToPresenter, so a presenter callback into
        // onScheduleLoaded always finds mAdapter set.
        mAdapter = new ScheduleAdapter();
        mListView.setAdapter(mAdapter);

        attachToPresenter();
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    private void styleViews() {
        // If personal training is disabled, the add button is hidden and is not styled.
        if (mFranchiseSettings.getFranchise().isAddPersonalTrainingEnabled()) {
            Drawable addIcon = ViewUtils.getTintedDrawable(getActivity(), R.drawable.ic_add_white_24dp,
                    Prefs.getColorSettings().getButtonTextColor());
            mAddPersonalWorkoutButton.setCompoundDrawablesWithIntrinsicBounds(addIcon, null, null, null);
            ViewUtils.setBackground(mAddPersonalWorkoutButton, ViewUtils.makeTouchFeedbackDrawable(getActivity(),
                    Prefs.getColorSettings().getAccentColor()));
            mAddPersonalWorkoutButton.setTextColor(Prefs.getColorSettings().getButtonTextColor());
            mAddPersonalWorkoutButton.setText(SpellingResHelper.getString(R.string.add_personal_class));
        } else {
            mAddPersonalWorkoutButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.user_schedule_fragment_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            // The notification settings item opens its own screen; other items go to the
            // superclass.
            case R.id.menu_notification_settings:
                startActivity(new Intent(getActivity(), NotificationSettingsActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void loadScheduleForClub(long clubId, boolean forceReload) {
        // Hides the empty view while loading; onScheduleLoaded shows it again if the result turns
        // out empty.
        mEmptyView.setVisibility(View.GONE);
        mClubId = clubId;
        // The spinner shows on a forced reload or when the list has no rows yet. For example,
        // forceReload false with 5 rows already shown reloads without a spinner.
        mSwipeRefreshLayout.setRefreshing(forceReload || mListView.getCount() == 0);
        loadSchedule(forceReload);
    }

    private void loadSchedule(boolean forceReload) {
        getPresenter().loadSchedule(forceReload);
    }

    /**
     * Called with the loaded items. It re-enables pull-to-refresh and stops the spinner before it
     * refills the adapter; an empty list shows the empty view, and any other list hides it.
     */
    void onScheduleLoaded(List<UserSchedulePresenter.UserScheduleItem> schedule) {
        mSwipeRefreshLayout.setEnabled(true);
        mSwipeRefreshLayout.setRefreshing(false);
        mAdapter.setItems(schedule);
        if (schedule.isEmpty()) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Any change to the personal schedule forces a reload and shows the spinner.
     */
    public void onEventMainThread(PersonalScheduleChangedEvent event) {
        mSwipeRefreshLayout.setRefreshing(true);
        loadSchedule(true);
    }

    /**
     * A user schedule change reloads only when the event asks for a forced reload; otherwise
     * nothing happens.
     */
    public void onEventMainThread(UserScheduleChangedEvent event) {
        if (event.isForceReload()) {
            mSwipeRefreshLayout.setRefreshing(true);
            loadSchedule(true);
        }
    }

    @OnClick(R.id.addPersonalWorkoutButton)
    public void onAddPersonalWorkoutClicked() {
        // The add-workout screen receives the current club, which is 0 if no schedule has been
        // requested yet.
        startActivityForResult(AddPersonalWorkoutActivity.createIntent(getActivity(), mClubId), REQUEST_ADD_PERSONAL_WORKOUT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the add-workout screen is handled here; every other result
        // goes to the superclass.
        boolean addPersonalWorkoutOk = requestCode == REQUEST_ADD_PERSONAL_WORKOUT && resultCode == Activity.RESULT_OK;
        if (addPersonalWorkoutOk) {
            showSnackbar(R.string.workout_added_to_user_schedule_toast);
            // After the confirmation, the presenter is asked to show its pre-entry call dialog for
            // the current club.
            getPresenter().showPreEntryCallDialog(mClubId);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Reloads without forcing and leaves the spinner alone; the snackbar text depends on whether
     * the class was added or removed.
     */
    public void onToggleUserScheduleSuccess(boolean added) {
        // Reload schedule to update adapter data.
        loadSchedule(false);

        // Notify the user.
        showSnackbar(added ? R.string.workout_added_to_user_schedule_toast :
                R.string.workout_removed_from_user_schedule_toast);
    }

    /**
     * One flattened list row. Header rows carry only header text. Other rows carry the presenter
     * item's schedule item and personal item. Type checks test header first and then item, so a
     * row with item set counts as a class row even if personalItem is also set.
     */
    private static class AdapterItem {
        public final ScheduleItem item;
        public final String header;

        public final PersonalScheduleItem personalItem;

        public AdapterItem(ScheduleItem item, String header, PersonalScheduleItem personalItem) {
            this.item = item;
            this.header = header;
            this.personalItem = personalItem;
        }
    }

    /**
     * View holder for a personal schedule item.
     */
    class PersonalScheduleItemViewHolder implements ScheduleViewHolder,
            SlidingListItemLayout.SlidingListItemListener{

        /**
         * The sliding row this holder belongs to, used to slide the content closed and to report
         * when the buttons are revealed.
         */
        SlidingListItemLayout root;

        @BindView(R.id.content)
        View content;

        @BindView(R.id.time)
        TextView time;

        @BindView(R.id.title)
        TextView title;

        @BindView(R.id.club)
        TextView club;

        @BindView(R.id.trainer)
        TextView trainer;

        @BindView(R.id.removeButton)
        ImageButton removeButton;

        @BindView(R.id.addToCalendarButton)
        ImageButton addToCalendarButton;

        /**
         * Set by setItem. Rows are reused, so the button handlers act on the item the row shows at
         * the moment of the tap.
         */
        protected PersonalScheduleItem item;

        private ScheduleViewHolderListener listener;
        /**
         * Read by setItem, so the adapter sets it before each setItem call.
         */
        private boolean clubVisible = false;


        public PersonalScheduleItemViewHolder(SlidingListItemLayout view, ScheduleViewHolderListener listener) {
            this.root = view;
            this.listener = listener;
            // The bound fields are null until this call, so it must come before the styling below.
            ButterKnife.bind(this, view);


            ViewUtils.setBackground(removeButton, ViewUtils.makeTouchFeedbackDrawable(root.getContext(),
                    Prefs.getColorSettings().getWarningColor()));
            ViewUtils.setBackground(addToCalendarButton, ViewUtils.makeTouchFeedbackDrawable(root.getContext(),
                    Prefs.getColorSettings().getAccent100Color()));

            content.setBackgroundColor(Prefs.getColorSettings().getWindowBackgroundColor());

            // Lets the layout report revealed action buttons back to this holder.
            this.root.setListener(this);
        }

        public void setItem(PersonalScheduleItem item) {
            this.item = item;

            // A reused row may still be slid open from its previous item, so it is closed before
            // the new data is shown.
            hideActionButtons();

            time.setText(TimeUtils.formatScheduleTime(item.getDateInCurrentTimeZone()));

            title.setText(SpellingResHelper.getString(R.string.personal_class));
            trainer.setText(item.getTrainer());

            // Visibility follows the adapter's multi-club flag; the title is set only when the
            // item has a club.
            club.setVisibility(clubVisible ? View.VISIBLE : View.GONE);
            if (item.getClub() != null) {
                club.setText(item.getClub().getTitle());
            }
        }

        public void setClubVisible(boolean enabled){
            clubVisible = enabled;
        }


        /**
         * On a personal row this button deletes the workout through the presenter, even though the
         * handler has the add name.
         */
        @OnClick(R.id.removeButton)
        public void onAddToUserScheduleClicked() {
            getPresenter().removePersonalWorkout(item);
        }

        @OnClick(R.id.addToCalendarButton)
        public void onAddToCalendarClicked() {
            // The calendar insert intent starts at the item's real date in milliseconds and uses
            // the personal class title; the row slides closed after the launch.
            Intent intent = new Intent(Intent.ACTION_INSERT)
                    .setData(CalendarContract.Events.CONTENT_URI)
                    .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, item.getRealDate().getMillis())
                    .putExtra(CalendarContract.Events.TITLE, SpellingResHelper.getString(R.string.personal_class));
            Utils.startCalendarActivity(getActivity(), intent);
            root.animateContent(false);
        }

        @Override
        public void hideActionButtons() {
            root.animateContent(false);
        }

        @Override
        public void onActionButtonsRevealed() {
            // Passes this holder to the shared controller, which all rows use as their listener.
            listener.onActionButtonsRevealed(this);
        }

    }

    class ViewHolder extends ScheduleItemViewHolder {
        public ViewHolder(SlidingListItemLayout view, ScheduleViewHolderListener listener) {
            super(view, listener);
            // Class rows in this list do not show the color line.
            colorLine.setVisibility(View.GONE);
        }

        @OnClick(R.id.addToCalendarButton)
        public void onAddToCalendarClicked() {
            // The calendar event is built from the item's source id, and the row slides closed
            // afterwards.
            Utils.startCalendarInsertEvent(getActivity(), item.getSourceId());
            root.animateContent(false);
        }

        @OnClick(R.id.addToUserScheduleButton)
        public void onAddToUserScheduleClicked() {
            // Asks the presenter to toggle the class by its source id and closes the row without
            // waiting for the result.
            getPresenter().toggleUserSchedule(item.getSourceId());
            root.animateContent(false);
        }

        @OnClick(R.id.content)
        public void onContentClicked() {
            // An item with club id 0 falls back to the fragment's club. For example, club id 0
            // with mClubId 12 opens the class for club 12.
            long clubId = 0 != item.getClubId() ? item.getClubId() : mClubId;
            Intent intent = new Intent(getActivity(), ScheduleItemActivity.class)
                    .putExtras(ScheduleItemActivity.getIntentExtras(item.getSourceId(), clubId));
            startActivity(intent);
        }

        @Override
        protected boolean showInUserScheduleAsDelete() {
            return true;
        }
    }

    private class ScheduleAdapter extends BaseAdapter {

        /**
         * Flattened rows: one header per day, followed by that day's items.
         */
        private final List<AdapterItem> mItems = new ArrayList<>();

        /**
         * One controller per adapter. Every holder created below is registered with it and uses it
         * as its listener.
         */
        private final ScheduleViewHoldersController mHoldersController = new ScheduleViewHoldersController();

        /**
         * True when the class items span more than one distinct club title; rows then show their
         * club.
         */
        private boolean hasDifferenceClubs = false;

        public void setItems(List<UserSchedulePresenter.UserScheduleItem> items) {
            mItems.clear();
            // Items should arrive ordered by date, because a header is added whenever an item's
            // day differs from the previous item's day.
            if (!items.isEmpty()) {
                DateTimeFormatter formatter = DateTimeFormat.forPattern("EEE, d MMMM");
                // Starts at the epoch, so the first item normally gets a header.
                DateTime lastDate = new DateTime(0L);
                for (UserSchedulePresenter.UserScheduleItem item : items) {
                    if (!TimeUtils.isSameDay(lastDate, item.getDate())) {
                        lastDate = item.getDate();
                        // The header text is the day formatted with the pattern above in the
                        // default locale.
                        String header = formatter.print(lastDate);
                        mItems.add(new AdapterItem(null, header, null));
                    }
                    // Each presenter item adds exactly one row, which carries both its class item
                    // and its personal item.
                    mItems.add(new AdapterItem(item.item, null, item.personalItem));
                }
            }

            // Counts distinct non-null club titles among class items only; personal items are
            // ignored. For example, titles A, B, A give 2, which turns club display on.
            long differenceClubsCount =  Stream.of(items).filter(userItem -> userItem.item != null && (userItem.item.getClub() != null)
                    && userItem.item.getClub().getTitle() != null).map(userItem -> userItem.item.getClub().getTitle()).distinct().count();

            hasDifferenceClubs = 1L < differenceClubsCount;
            // Tells the list to rebuild its rows, including the club visibility of rows that are
            // already shown.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public boolean isEmpty() {
            return mItems.isEmpty();
        }

        @Override
        public AdapterItem getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change each time setItems rebuilds the list.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Three types that match getItemViewType: 0 for a header, 1 for a class, 2 for a
            // personal workout. The list reuses views only within a type, and the getTag casts
            // below rely on that.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            AdapterItem item = getItem(position);
            if (item.header != null) {
                return 0;
            } else if (item.item != null) {
                return 1;
            } else {
                return 2;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AdapterItem item = getItem(position);
            if (item.header != null) {
                return getHeaderView(item.header, convertView, parent);
            } else if (item.item != null) {
                return getScheduleView(item.item, convertView, parent);
            } else {
                return getPersonalScheduleView(item.personalItem, convertView, parent);
            }
        }

        private View getScheduleView(ScheduleItem scheduleItem, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row registers its holder with the controller once; a recycled row takes its
            // holder from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_schedule, parent, false);
                holder = new ViewHolder((SlidingListItemLayout) convertView, mHoldersController);
                mHoldersController.addViewHolder(holder);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Must be called before setItem, which reads the club flag.
            holder.setClubVisible(hasDifferenceClubs);
            holder.setItem(scheduleItem);

            return convertView;
        }

        private View getHeaderView(String title, View convertView, ViewGroup parent) {
            // Header rows are plain TextViews; any other recycled view is ignored and a new header
            // is inflated.
            TextView header = convertView instanceof TextView ? (TextView) convertView : null;
            if (header == null) {
                header = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.list_subheader, parent, false);
            }
            header.setText(title);
            return header;
        }

        private View getPersonalScheduleView(PersonalScheduleItem personalItem, View convertView, ViewGroup parent) {
            PersonalScheduleItemViewHolder holder;
            if (convertView == null) {
                // The personal-row layout must have a SlidingListItemLayout as its root, because
                // of the cast below.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_personal_schedule, parent, false);

                holder = new PersonalScheduleItemViewHolder((SlidingListItemLayout) convertView, mHoldersController);
                mHoldersController.addViewHolder(holder);
                convertView.setTag(holder);
            } else {
                holder = (PersonalScheduleItemViewHolder) convertView.getTag();
            }

            holder.setClubVisible(hasDifferenceClubs);
            holder.setItem(personalItem);

            return convertView;
        }
    }
}
