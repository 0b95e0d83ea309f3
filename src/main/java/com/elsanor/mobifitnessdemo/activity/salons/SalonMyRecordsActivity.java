/*
 * Shows a salon client's bookings in two tabs, upcoming and past, each a list fragment held by
 * PagerAdapter. A fragment asks for data through onMasterNeedData, which routes by fragment class
 * name to the presenter. The presenter answers through onBookingsLoaded or onHistoryLoaded, which
 * push the list into the fragment found at tab position 0 or 1. A delete tap on an upcoming row
 * travels from BookingViewHolder through BookingListFragment to cancelBooking here, which opens a
 * yes/no dialog; a yes hands the booking id carried in the dialog params to the presenter.
 */
package com.elsanor.mobifitnessdemo.activity.salons;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.activity.BaseMvpActivity;
import com.elsanor.mobifitnessdemo.activity.NotificationSettingsActivity;
import com.elsanor.mobifitnessdemo.api.models.SalonBooking;
import com.elsanor.mobifitnessdemo.api.models.SalonBookingService;
import com.elsanor.mobifitnessdemo.dialogs.AlertDialogFragment;
import com.elsanor.mobifitnessdemo.fragment.BaseMasterListFragment;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.elsanor.mobifitnessdemo.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class SalonMyRecordsActivity extends BaseMvpActivity<SalonMyRecordsPresenter>
        implements OnBookingCancelListener, AlertDialogFragment.AlertDialogListener,
        BaseMasterListFragment.OnMasterListener<SalonBooking> {

    /**
     * Key under which getIntent stores the club id and getExtraClubId reads it back.
     */
    private static final String EXTRA_CLUB_ID = "club_id";
    /**
     * Bundle key that carries the booking id from cancelBooking, through the dialog's params, to
     * onPositiveButtonClicked.
     */
    private static final String ARG_CANCEL_BOOKING_ID = "arg_cancel_booking_id";

    @BindView(R.id.view_pager)
    ViewPager mViewPager;

    @BindView(R.id.tab_layout)
    TabLayout mTabLayout;

    private PagerAdapter mPagerAdapter;
    /**
     * Uses the runtime class name, so a subclass would log under its own name.
     */
    private final String TAG = getClass().getSimpleName();

    public static Intent getIntent(Context context, String clubId) {
        return new Intent(context, SalonMyRecordsActivity.class)
                .putExtra(EXTRA_CLUB_ID, clubId);
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void onCreate(Bundle savedInstanceState) {
        // The base class's extended onCreate takes the layout and the rest of the setup. The
        // SuppressLint silences the lint check that expects a direct super.onCreate(Bundle) call.
        super.onCreate(savedInstanceState, R.layout.activity_salon_my_records,
                "mybookings", true);
        attachToPresenter();
        mPagerAdapter = new PagerAdapter(this, getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        // Builds one tab per adapter page, titled by getPageTitle, and keeps tab selection and
        // swiping in step; the adapter must already be set on the pager for this.
        mTabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    protected SalonMyRecordsPresenter createPresenter() {
        String clubId = getExtraClubId();
        return new SalonMyRecordsPresenter(clubId);
    }

    private String getExtraClubId() {
        // Returns null when the extra is absent, and the presenter then falls back to its default
        // club id.
        return hasExtra(EXTRA_CLUB_ID) ? getIntent().getExtras().getString(EXTRA_CLUB_ID) : null;
    }

    @Override
    protected int getViewAboveToolbarShadow() {
        return R.id.toolbar;
    }

    @Override
    protected boolean toolbarHasElevation() {
        return false;
    }

    @Override
    protected void loadDataOnResume() {
        super.loadDataOnResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.user_schedule_fragment_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the notification settings item is handled here and reported as consumed; every
        // other item goes to the base class.
        switch (id) {
            case R.id.menu_notification_settings:
                startActivity(new Intent(getActivity(), NotificationSettingsActivity.class));
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onMasterNeedData(boolean forceUpdate, String fragmentName) {
        // Fragments identify themselves by class name, so any other name is ignored. forceUpdate
        // passes through and decides whether the presenter may replay its cached list.
        if (BookingListFragment.class.getName().equals(fragmentName)) {
            getPresenter().loadBookings(forceUpdate);
        } else if (HistoryListFragment.class.getName().equals(fragmentName)) {
            getPresenter().loadHistory(forceUpdate);
        }
    }

    @Override
    public void onMasterItemSelected(SalonBooking item) {
        // Selecting a row only logs it; nothing opens.
        LogHelper.d(TAG, item.toString());
    }

    public void onBookingsLoaded(List<SalonBooking> bookings) {
        // Called by the presenter after a load or a cancel. It targets whatever fragment the
        // adapter currently holds at position 0.
        getBookingListFragment().setData(bookings);
    }

    public void onHistoryLoaded(List<SalonBooking> histories) {
        getHistoryListFragment().setData(histories);
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        // A failed load must not leave pull-to-refresh spinning, as a spinning layout takes no
        // new pull.
        if (getBookingListFragment().getView() != null) getBookingListFragment().setLoading(false);
        if (getHistoryListFragment().getView() != null) getHistoryListFragment().setLoading(false);
    }

    private BookingListFragment getBookingListFragment() {
        // Positions match PagerAdapter.getItem: 0 is upcoming, 1 is history. Because
        // instantiateItem overwrites the adapter's fields, these lookups return the fragments
        // actually in the pager.
        return ((BookingListFragment) mPagerAdapter.getItem(0));
    }

    private HistoryListFragment getHistoryListFragment() {
        return ((HistoryListFragment) mPagerAdapter.getItem(1));
    }

    @Override
    public void cancelBooking(String id) {
        Bundle params = new Bundle();
        // The id travels in the dialog's params rather than in a field, so it comes back with the
        // very dialog that was confirmed.
        params.putString(ARG_CANCEL_BOOKING_ID, id);

        // DIALOG_CANCEL_RESERVE must match the check in onPositiveButtonClicked, and the id rides along
        // in the params.
        AlertDialogFragment dialog = new AlertDialogFragment.AlertDialogBuilder(getActivity())
                .setRequestCode(DIALOG_CANCEL_RESERVE)
                .setMessage(getString(R.string.customer_records_dialog_cancel_booking_message))
                .setPositiveButtonText(R.string.yes)
                .setNegativeButtonText(R.string.no)
                .setParams(params)
                .build();
        dialog.show(getSupportFragmentManager(), null);
    }

    @Override
    public void onPositiveButtonClicked(int requestCode, Bundle params) {
        if (requestCode == DIALOG_CANCEL_RESERVE) {
            // With null params the id is null, and the presenter's cancelBooking returns at once
            // on an empty id without sending a request.
            String id = params != null ? params.getString(ARG_CANCEL_BOOKING_ID) : null;
            getPresenter().cancelBooking(id);
        }
    }

    @Override
    public void onNegativeButtonClicked(int requestCode, Bundle params) {

    }

    /**
     * Holds the two tab fragments. The fields start as fresh instances and are replaced by the
     * fragment manager's existing ones when there are any, so getItem and the activity's lookups
     * agree with what is displayed.
     */
    public static class PagerAdapter extends FragmentPagerAdapter {

        private BookingListFragment bookingListFragment = new BookingListFragment();
        private HistoryListFragment historyListFragment = new HistoryListFragment();
        private Context context;

        public PagerAdapter(Context context, FragmentManager fm) {
            super(fm);
            this.context = context;
            // After recreation the restored tabs, not these new ones, are shown and ask for data.
            for (Fragment fragment : fm.getFragments()) {
                if (fragment instanceof BookingListFragment) {
                    bookingListFragment = (BookingListFragment) fragment;
                } else if (fragment instanceof HistoryListFragment) {
                    historyListFragment = (HistoryListFragment) fragment;
                }
            }
        }

        @Override
        public int getCount() {
            // Fixed at two tabs. Any position other than 0 falls to history in getItem and
            // getPageTitle.
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            return position == 0 ? bookingListFragment : historyListFragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Keeps the fields pointing at the fragment actually shown, including restored ones.
            Object fragment = super.instantiateItem(container, position);
            // Position 0 always holds BookingListFragment and every other position
            // HistoryListFragment, and both casts rely on that.
            if (position == 0) {
                bookingListFragment = (BookingListFragment) fragment;
            } else {
                historyListFragment = (HistoryListFragment) fragment;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position 0 is titled as upcoming sessions and position 1 as past sessions, matching
            // the fragments getItem returns.
            return position == 0 ? context.getString(R.string.upcoming_sessions) :
                    context.getString(R.string.past_sessions);
        }
    }

    /**
     * Upcoming bookings list. Each row has a delete button whose tap reaches the host activity
     * through OnBookingCancelListener.
     */
    public static class BookingListFragment extends BaseMasterListFragment<SalonBooking> {

        private OnBookingCancelListener mOnRecordCancelListener;

        @Override
        protected ViewHolderFactory<BaseViewHolder<SalonBooking>> createViewHolderFactory() {
            // The fragment is captured so that each new holder's delete callback routes the row's
            // booking id to onItemDeleteClicked.
            BookingListFragment fragment = this;
            return (parent, viewType) -> {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_salon_booking_record, parent, false);
                BookingViewHolder holder = new BookingViewHolder(view);
                holder.setOnItemDeleteListener(id -> fragment.onItemDeleteClicked(id));
                return holder;
            };
        }

        @Override
        protected List<RecyclerView.ItemDecoration> getItemDecorations() {
            // An empty list means the rows get no extra decoration.
            return new ArrayList<>();
        }

        private void onItemDeleteClicked(String id) {
            // Ignores the tap if no listener has been set.
            if (mOnRecordCancelListener != null) {
                mOnRecordCancelListener.cancelBooking(id);
            }
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            // The host activity must implement OnBookingCancelListener. Otherwise attaching fails
            // with a ClassCastException that states the requirement and keeps the original
            // message.
            try {
                mOnRecordCancelListener = ((OnBookingCancelListener) context);
            } catch (ClassCastException e) {
                throw new ClassCastException("Activity must implement OnBookingCancelListener " +
                        "for use fragment \n" + e.toString());
            }
        }
    }

    /**
     * Past bookings list. Its rows have no delete button and no cancel path.
     */
    public static class HistoryListFragment extends BaseMasterListFragment<SalonBooking> {

        @Override
        protected ViewHolderFactory<BaseViewHolder<SalonBooking>> createViewHolderFactory() {
            return (parent, viewType) -> {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_salon_booking_record_history, parent, false);

                return new BookingHistoryViewHolder(view);
            };
        }

        @Override
        protected List<RecyclerView.ItemDecoration> getItemDecorations() {
            return new ArrayList<>();
        }
    }

    /**
     * Read-only history row showing the start date, distinct service names and distinct staff
     * names.
     */
    public static class BookingHistoryViewHolder extends BaseMasterListFragment.BaseViewHolder<SalonBooking> {

        @BindView(R.id.record_title)
        TextView mRecordTitleView;

        @BindView(R.id.services_title)
        TextView mServicesTitleView;

        @BindView(R.id.staff_title)
        TextView mStaffTitleView;


        BookingHistoryViewHolder(View itemView) {
            super(itemView);
            // Fills the three @BindView fields from itemView through the matching view binding.
            ButterKnife.bind(this, itemView);
        }

        @Override
        protected void refreshData() {
            SalonBooking order = getItem();
            // A null item is rendered as an empty SalonBooking instead of failing on the null.
            if (order == null) {
                order = new SalonBooking();
            }

            // Drops empty names and repeats, keeping first-seen order. For example, service names
            // Cut, Cut, empty and Color give Cut and Color, which are joined as "Cut, Color".
            List<String> serviceNames = Stream.of(order.getServices())
                    .map(SalonBookingService::getServiceName)
                    .filter(name -> !TextUtils.isEmpty(name))
                    .distinct()
                    .collect(Collectors.toList());

            // Same filtering for staff, so one person serving several services appears once. For
            // example, staff A, A and B give "A, B".
            List<String> staffNames = Stream.of(order.getServices())
                    .map(SalonBookingService::getStaffName)
                    .filter(name -> !TextUtils.isEmpty(name))
                    .distinct()
                    .collect(Collectors.toList());

            // The start date is shown date first, then time, as the row title.
            String date = TimeUtils.getFullDateTimeDateFirst(order.getStartDate());
            String service = TextUtils.join(", ", serviceNames);
            String staff = TextUtils.join(", ", staffNames);

            mRecordTitleView.setText(date);
            mServicesTitleView.setText(service);
            mStaffTitleView.setText(staff);
        }
    }

    /**
     * Upcoming booking row. It renders exactly as BookingHistoryViewHolder does and adds a delete
     * button, whose binding calls onDeleteClicked.
     */
    public static class BookingViewHolder extends BaseMasterListFragment.BaseViewHolder<SalonBooking> {

        @BindView(R.id.record_title)
        TextView mRecordTitleView;

        @BindView(R.id.button_delete)
        ImageView mDeleteButton;

        @BindView(R.id.services_title)
        TextView mServicesTitleView;

        @BindView(R.id.staff_title)
        TextView mStaffTitleView;

        private OnItemActionListener<String> mOnItemDeleteListener;


        BookingViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        protected void refreshData() {
            // A null item is rendered from an empty SalonBooking. onDeleteClicked checks for null
            // separately, so such a row sends no id.
            SalonBooking order = getItem();
            if (order == null) {
                order = new SalonBooking();
            }

            List<String> serviceNames = Stream.of(order.getServices())
                    .map(SalonBookingService::getServiceName)
                    .filter(name -> !TextUtils.isEmpty(name))
                    .distinct()
                    .collect(Collectors.toList());

            List<String> staffNames = Stream.of(order.getServices())
                    .map(SalonBookingService::getStaffName)
                    .filter(name -> !TextUtils.isEmpty(name))
                    .distinct()
                    .collect(Collectors.toList());

            String date = TimeUtils.getFullDateTimeDateFirst(order.getStartDate());
            String service = TextUtils.join(", ", serviceNames);
            String staff = TextUtils.join(", ", staffNames);

            mRecordTitleView.setText(date);
            mServicesTitleView.setText(service);
            mStaffTitleView.setText(staff);
        }

        @OnClick(R.id.button_delete)
        protected void onDeleteClicked() {
            // Needs both a listener, set by BookingListFragment's factory, and a bound item. The
            // item's booking id is what gets passed on.
            if (mOnItemDeleteListener != null && getItem() != null) {
                mOnItemDeleteListener.call(getItem().getId());
            }
        }

        public void setOnItemDeleteListener(OnItemActionListener<String> onItemDeleteListener) {
            // Set once per holder when BookingListFragment creates it; a later call replaces the
            // previous listener.
            this.mOnItemDeleteListener = onItemDeleteListener;
        }
    }

    /**
     * One-method callback, used here to pass a row's booking id upward from its holder.
     */
    @FunctionalInterface
    protected interface OnItemActionListener<T> {

        void call(T item);
    }
}
