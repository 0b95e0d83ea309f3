package com.elsanor.mobifitnessdemo.activity.salons;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.activity.BaseMvpActivity;
import com.elsanor.mobifitnessdemo.activity.ClubsActivity;
import com.elsanor.mobifitnessdemo.api.models.SalonService;
import com.elsanor.mobifitnessdemo.api.models.SalonStaff;
import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.database.SalonRecordModel;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.SpellingResHelper;
import com.elsanor.mobifitnessdemo.utils.TimeUtils;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import rx.subscriptions.CompositeSubscription;

/**
 * Salon booking form: a club and one or more records, each a staff member, services and a start
 * time, booked together. The draft lives in the presenter; the views redraw from its change
 * streams, and each pick goes through the salon select screens for the activated record.
 */
public class SalonCreateReserveActivity extends BaseMvpActivity<SalonCreateReservePresenter> {

    private static final String ARG_CLUB_ID = "arg_clubId";
    private static final String ARG_STAFF = "arg_staff";

    @BindView(R.id.scrollView)
    ScrollView mScrollView;
    @BindView(R.id.contentContainer)
    View mContentView;
    @BindView(R.id.label_entry_salon)
    TextView labelEntrySalon;
    @BindView(R.id.select_salon_frame)
    View mSalonFrame;
    @BindView(R.id.select_salon_icon)
    View mSelectSalonIcon;
    @BindView(R.id.selected_salon)
    TextView mSelectedSalonTextView;
    @BindView(R.id.records_list_view)
    RecyclerView mRecordsListView;
    @BindView(R.id.add_record)
    View mAddRecordButton;
    @BindView(R.id.create_reserve)
    Button mCreateReserveButton;

    private final CompositeSubscription mSubscriptions = new CompositeSubscription();
    private final RecordsAdapter mAdapter = new RecordsAdapter();

    public static Intent getBasicIntent(Context context) {
        return new Intent(context, SalonCreateReserveActivity.class);
    }

    /**
     * Null arguments leave their extras out; the staff travels as Gson JSON.
     */
    public static Intent getBasicIntent(Context context, Long clubId, SalonStaff staff) {
        Intent intent = getBasicIntent(context);
        if (clubId != null) {
            intent.putExtra(ARG_CLUB_ID, clubId);
        }
        if (staff != null) {
            intent.putExtra(ARG_STAFF, new Gson().toJson(staff));
        }
        return intent;
    }

    @Override
    protected SalonCreateReservePresenter createPresenter() {
        // Without a club extra the presenter takes the default club.
        Long clubId = hasExtra(ARG_CLUB_ID) ? getIntentExtras().getLong(ARG_CLUB_ID) : null;
        String staffJson = hasExtra(ARG_STAFF) ? getIntentExtras().getString(ARG_STAFF) : null;
        SalonStaff staff = staffJson == null ? null : new Gson().fromJson(staffJson, SalonStaff.class);
        return new SalonCreateReservePresenter(clubId, staff);
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_salon_create_reserve, "salon", true);

        labelEntrySalon.setText(SpellingResHelper.getString(R.string.entry_in_the_salon));
        ((TextView) mAddRecordButton).setText(R.string.salon_add_record);
        mCreateReserveButton.setText(R.string.schedule_item_reserve);
        // The club can only be switched when there is another one to pick.
        mSelectSalonIcon.setVisibility(ClubService.getInstance().getClubsCountSync() > 1 ? View.VISIBLE : View.GONE);
        mRecordsListView.setLayoutManager(new LinearLayoutManager(this));
        mRecordsListView.setNestedScrollingEnabled(false);
        mRecordsListView.setAdapter(mAdapter);

        attachToPresenter();
        mSubscriptions.add(getPresenter().getClub().subscribe(this::updateClub));
        mSubscriptions.add(getPresenter().getRecords().subscribe(this::updateRecords));
        mSubscriptions.add(getPresenter().getIsFormedChanges().subscribe(mCreateReserveButton::setEnabled));
    }

    @Override
    public void onDestroy() {
        mSubscriptions.clear();
        super.onDestroy();
    }

    @Override
    public String getActivityTitle() {
        String title = super.getActivityTitle();
        return TextUtils.isEmpty(title) ? SpellingResHelper.getString(R.string.entry_in_the_salon) : title;
    }

    private void updateClub(Club club) {
        boolean hasClub = club != null && !TextUtils.isEmpty(club.getTitle());
        mSelectedSalonTextView.setText(hasClub ? club.getTitle() : SpellingResHelper.getString(R.string.choose_club));
    }

    private void updateRecords(List<SalonRecordModel> records) {
        mAdapter.setRecords(records);
    }

    @OnClick(R.id.select_salon_frame)
    void selectSalon() {
        if (mSelectSalonIcon.getVisibility() == View.VISIBLE) {
            startActivityForResult(ClubsActivity.createIntentOnlyGet(this), REQUEST_CHANGE_CLUB);
        }
    }

    @OnClick(R.id.add_record)
    void addRecord() {
        getPresenter().addRecord();
        mScrollView.post(() -> {
            if (mScrollView != null) {
                mScrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    @OnClick(R.id.create_reserve)
    void createReserve() {
        getPresenter().reserve();
    }

    public void onReserveDialogFinishWithResult(boolean success) {
        if (success) {
            // The bookings screen shows the new records; Back does not return to the sent form.
            startActivity(SalonMyRecordsActivity.getIntent(this, getPresenter().getSelectedClubId()));
            finish();
        } else {
            showSnackbar(R.string.error_try_later);
        }
    }

    private void selectStaff(SalonRecordModel record) {
        getPresenter().activateRecord(record.getId());
        String serviceId = record.getServices().isEmpty() ? null : record.getServices().get(0).getId();
        startActivityForResult(SalonSelectStaffActivity.createBaseIntent(this,
                getPresenter().getSelectedClubId(), serviceId, getDateTimeString(record)), REQUEST_SALON_RESERVE_STAFF);
    }

    private void selectService(SalonRecordModel record) {
        getPresenter().activateRecord(record.getId());
        startActivityForResult(SalonSelectServiceActivity.createBaseIntent(this,
                getPresenter().getSelectedClubId(), getStaffId(record), getDateTimeString(record)), REQUEST_SALON_RESERVE_SERVICE);
    }

    private void selectTime(SalonRecordModel record) {
        getPresenter().activateRecord(record.getId());
        int duration = 0;
        for (SalonService service : record.getServices()) {
            duration += service.getDuration();
        }
        startActivityForResult(SalonSelectTimeActivity.createBaseIntent(this,
                getPresenter().getSelectedClubId(), getStaffId(record), duration > 0 ? duration : null), REQUEST_SALON_RESERVE_TIME);
    }

    private static String getStaffId(SalonRecordModel record) {
        return record.getStaff() == null ? null : record.getStaff().getId();
    }

    private static String getDateTimeString(SalonRecordModel record) {
        // Joda's ISO text, which the select screens parse back with DateTime.parse.
        return record.getDateTime() == null ? null : record.getDateTime().toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CHANGE_CLUB:
                getPresenter().updateClub(ClubsActivity.getResultClubId(data));
                break;
            case REQUEST_SALON_RESERVE_STAFF:
                getPresenter().setStaffForActivatedRecord(SalonSelectStaffActivity.getStaffFromExtra(data));
                break;
            case REQUEST_SALON_RESERVE_SERVICE:
                getPresenter().setServiceForActivatedRecord(SalonSelectServiceActivity.getDataFromExtra(data));
                break;
            case REQUEST_SALON_RESERVE_TIME:
                getPresenter().setTimeForActivatedRecord(SalonSelectTimeActivity.getDateTimeFromExtra(data));
                break;
            default:
                break;
        }
    }

    private class RecordsAdapter extends RecyclerView.Adapter<RecordViewHolder> {
        private final List<SalonRecordModel> mRecords = new ArrayList<>();

        void setRecords(List<SalonRecordModel> records) {
            mRecords.clear();
            mRecords.addAll(records);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return mRecords.size();
        }

        @Override
        public RecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecordViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_salon_reserve_record, parent, false));
        }

        @Override
        public void onBindViewHolder(RecordViewHolder holder, int position) {
            holder.bind(mRecords.get(position));
        }
    }

    /**
     * One record: its number with a remove button, then the staff, services and time rows.
     */
    private class RecordViewHolder extends RecyclerView.ViewHolder {
        private final TextView mTitle;
        private final View mRemove;
        private final TextView mStaff;
        private final View mClearStaff;
        private final LinearLayout mServices;
        private final View mAddService;
        private final TextView mTime;
        private final View mClearTime;

        RecordViewHolder(View itemView) {
            super(itemView);
            mTitle = itemView.findViewById(R.id.record_title);
            mRemove = itemView.findViewById(R.id.remove_record);
            mStaff = itemView.findViewById(R.id.selected_staff);
            mClearStaff = itemView.findViewById(R.id.clear_selected_staff);
            mServices = itemView.findViewById(R.id.selected_services);
            mAddService = itemView.findViewById(R.id.select_service_frame);
            mTime = itemView.findViewById(R.id.selected_time);
            mClearTime = itemView.findViewById(R.id.clear_selected_time);
            ((TextView) itemView.findViewById(R.id.staff_label)).setText(SpellingResHelper.getString(R.string.salon_staff));
            ((TextView) itemView.findViewById(R.id.service_label)).setText(R.string.salon_select_service_activity_title);
        }

        void bind(SalonRecordModel record) {
            mTitle.setText(record.getId() + ".");
            mRemove.setVisibility(getPresenter().canRemoveRecord() ? View.VISIBLE : View.GONE);
            mRemove.setOnClickListener(v -> getPresenter().removeRecord(record));

            SalonStaff staff = record.getStaff();
            mStaff.setText(staff != null ? staff.getTitle() : null);
            mStaff.setVisibility(staff != null ? View.VISIBLE : View.GONE);
            mClearStaff.setVisibility(staff != null ? View.VISIBLE : View.GONE);
            mClearStaff.setOnClickListener(v -> {
                getPresenter().activateRecord(record.getId());
                getPresenter().clearStaffFromActivatedRecord();
            });
            itemView.findViewById(R.id.select_staff_frame).setOnClickListener(v -> selectStaff(record));

            mServices.removeAllViews();
            for (SalonService service : record.getServices()) {
                addServiceRow(record, service);
            }
            mAddService.setOnClickListener(v -> selectService(record));

            boolean hasTime = record.getDateTime() != null;
            mTime.setText(hasTime ? TimeUtils.getDayMonthTimeAs24Hours(record.getDateTime()) : null);
            mTime.setVisibility(hasTime ? View.VISIBLE : View.GONE);
            mClearTime.setVisibility(hasTime ? View.VISIBLE : View.GONE);
            mClearTime.setOnClickListener(v -> {
                getPresenter().activateRecord(record.getId());
                getPresenter().clearTimeFromActivatedRecord();
            });
            itemView.findViewById(R.id.select_time_frame).setOnClickListener(v -> selectTime(record));
        }

        private void addServiceRow(SalonRecordModel record, SalonService service) {
            View row = LayoutInflater.from(itemView.getContext()).inflate(R.layout.club_info_item, mServices, false);
            ((TextView) row.findViewById(R.id.text)).setText(service.getTitle());
            ImageView remove = row.findViewById(R.id.icon);
            remove.setImageDrawable(ViewUtils.getTintedDrawable(itemView.getContext(), R.drawable.ic_close_white_24dp,
                    Prefs.getColorSettings().getIconColor()));
            remove.setOnClickListener(v -> {
                getPresenter().activateRecord(record.getId());
                getPresenter().removeServiceFromActivatedRecord(service.getId());
            });
            mServices.addView(row);
        }
    }
}
