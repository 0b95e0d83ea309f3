/*
 * Shows the visit history for one service as a paged list with a footer row, backed by
 * VisitHistoryPresenter. The activity asks the presenter to load on first resume, on
 * pull-to-refresh or from the error view's retry, and the presenter answers through onDataLoaded
 * or onError. The adapter and its holders read the activity's mData at bind time, so each callback
 * only stores the model and notifies the list. Rows bound near the end and the footer's retry
 * request further pages, gated by the presenter's loading state: 0 loading, 1 ready, 2 failed, 3
 * complete.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.mvp.view.model.VisitHistoryDataModel;
import com.elsanor.mobifitnessdemo.utils.SpellingResHelper;
import com.elsanor.mobifitnessdemo.utils.TimeUtils;
import com.elsanor.mobifitnessdemo.utils.ViewStateSwitcher;
import com.elsanor.mobifitnessdemo.views.SimpleFooterRecyclerViewHolder;
import com.elsanor.mobifitnessdemo.views.SimpleRecyclerViewHolder;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class VisitHistoryActivity extends BaseMvpActivity<VisitHistoryPresenter> {

    private static final String EXTRA_TITLE = "EXTRA_TITLE";

    @BindView(R.id.list)
    RecyclerView mRecyclerView;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Last model delivered by the presenter, null until the first success; this null check decides
     * whether resume loads, whether pull-to-refresh is enabled and whether an error replaces the
     * screen.
     */
    private VisitHistoryDataModel mData;
    /**
     * Created on the first non-empty result and then kept; later results only call
     * notifyDataSetChanged, because it reads mData whenever a row binds.
     */
    private HistoryAdapter mAdapter;
    private ViewStateSwitcher mViewStateSwitcher;

    /**
     * Without a title extra, onCreate leaves the toolbar subtitle as it is.
     */
    public static Intent createIntent(final Context context, final String id) {
        return new Intent(context, VisitHistoryActivity.class).putExtra("EXTRA_ID", id);
    }

    /**
     * The title becomes the toolbar subtitle in onCreate.
     */
    public static Intent createIntent(final Context context, final String id, final String title) {
        return new Intent(context, VisitHistoryActivity.class)
                .putExtra("EXTRA_ID", id)
                .putExtra(EXTRA_TITLE, title);
    }

    @Override
    protected VisitHistoryPresenter createPresenter() {
        // The service id is read from the launch intent once; with no extras it is null.
        return new VisitHistoryPresenter(getServiceId());
    }

    /**
     * The base class is entered through its four-argument onCreate, so lint's check for a plain
     * super.onCreate call is silenced.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_visit_history, "none", false);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.requestFocus();

        // The switcher moves the screen between loading, main, empty and error views around the
        // swipe layout.
        mViewStateSwitcher = ViewStateSwitcher.createStandardSwitcher(getActivity(), findViewById(R.id.swipeRefreshLayout), true);
        ViewStateSwitcher.addEmptyStateViewToSwitcher(mViewStateSwitcher, this);
        mViewStateSwitcher.setEmptyText(getString(R.string.visit_history_no_data_message));

        // Retry reloads from the first page with progress shown. The clean flag matters: a failed
        // first load leaves the presenter complete (3), and in that state it drops requests that
        // are not clean.
        ViewStateSwitcher.addStandardErrorView(mViewStateSwitcher, () -> loadData(true, true));
        mViewStateSwitcher.setErrorText(getString(R.string.visit_history_no_data_error_message));

        // Pull-to-refresh reloads from the first page without leaving the list, so the current
        // rows stay visible until onDataLoaded replaces them.
        mSwipeRefreshLayout.setOnRefreshListener(() -> getPresenter().loadData(true));

        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey(EXTRA_TITLE))
            mToolbar.setSubtitle(getIntent().getStringExtra(EXTRA_TITLE));
    }

    @Override
    protected void loadDataOnResume() {
        super.loadDataOnResume();

        // Loads only while no data exists, so coming back to the screen keeps the current list.
        // Pull-to-refresh stays disabled until the first result arrives.
        mSwipeRefreshLayout.setEnabled(mData != null);
        if (mData == null) {
            mViewStateSwitcher.switchToLoading(false);
            getPresenter().loadData(true);
        }
    }

    /**
     * Used by the error view's retry; showProgress is passed on to the switcher's loading state.
     */
    private void loadData(final boolean clean, final boolean showProgress) {
        mViewStateSwitcher.switchToLoading(showProgress);
        getPresenter().loadData(clean);
    }

    private String getServiceId() {
        return getIntent() != null && getIntent().getExtras() != null ?
                getIntent().getStringExtra("EXTRA_ID") :
                null;
    }

    /**
     * A null model, which the presenter sends when a next-page result has no model to extend,
     * shows the error view. An empty list shows the empty view. Appends reuse the same model
     * object, so notifying the adapter is enough to show new rows.
     */
    public void onDataLoaded(final VisitHistoryDataModel data) {
        mData = data;
        mSwipeRefreshLayout.setEnabled(mData != null);
        // Stops the refresh spinner whether or not pull-to-refresh started the load.
        mSwipeRefreshLayout.setRefreshing(false);
        if (mData == null) {
            mViewStateSwitcher.setErrorText(getString(R.string.visit_history_no_data_error_message));
            mViewStateSwitcher.switchToError(true);
        } else
            if (!mData.getVisitInfoList().isEmpty()) {
                if (mAdapter == null)
                {
                    mAdapter = new HistoryAdapter();
                    mRecyclerView.setAdapter(mAdapter);
                    mViewStateSwitcher.switchToMain(true);
                }
                else {
                    mAdapter.notifyDataSetChanged();
                    mViewStateSwitcher.switchToMain(true);
                }
            } else mViewStateSwitcher.switchToEmpty(true);
    }

    @Override
    public void onError(final Throwable e) {
        super.onError(e);
        mSwipeRefreshLayout.setRefreshing(false);
        // Once data exists, an error keeps the list on screen. Only a failure with nothing loaded
        // replaces it with the error view and turns off pull-to-refresh, leaving the error view's
        // retry as the way back.
        if (mData == null) {
            mSwipeRefreshLayout.setEnabled(false);
            mViewStateSwitcher.switchToError(true);
        }
    }

    /**
     * The presenter calls this when it enters the failed state, so the footer, always the last
     * item, rebinds and shows its retry control. Nothing happens before the adapter exists.
     */
    public void updateFooterState() {
        if (mAdapter != null && mData != null && mData.getSize() > 0)
            mAdapter.notifyItemChanged(mAdapter.getItemCount() - 1);
    }

    /**
     * Lists every record in mData followed by one footer row at the position equal to the record
     * count. The footer is there even when paging is complete.
     */
    private class HistoryAdapter extends RecyclerView.Adapter {

        @Override
        @VisitHistoryDataModel.VisitInfoType
        public int getItemViewType(final int position) {
            // The position one past the last record is the footer. The other types come from the
            // record: entering, an event, or leaving.
            return position == mData.getVisitInfoList().size() ? VisitHistoryDataModel.VISIT_INFO_FOOTER : mData.getVisitInfoList().get(position).getType();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final @VisitHistoryDataModel.VisitInfoType int viewType) {
            // Entering and leaving rows share BorderViewHolder with different layouts. Any type
            // other than footer, entering or event falls through to the leaving layout.
            switch (viewType) {
                case VisitHistoryDataModel.VISIT_INFO_FOOTER:
                    return new FooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_footer_template, parent, false));
                case VisitHistoryDataModel.VISIT_INFO_ENTERING:
                    return new BorderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_visit_history_entering, parent, false));
                case VisitHistoryDataModel.VISIT_INFO_EVENT:
                    return new EventViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_visit_history_event, parent, false));
                default:
                    return new BorderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_visit_history_leaving, parent, false));
            }
        }

        /**
         * With 20 records, getItemCount() is 21, so binding positions 17 to 20 asks for the next
         * page. Only the ready (1) state triggers this, and the presenter drops calls while
         * loading. After a failure (2) the footer's retry asks for the page again.
         */
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
            ((SimpleRecyclerViewHolder) viewHolder).applyData(position);
            // load the next page when close to the end and the presenter is ready
            if (position > getItemCount() - 5 &&
                    getPresenter().getLoadingState() == 1)
                getPresenter().loadData(false);
        }

        @Override
        public int getItemCount() {
            // The +1 is the footer row. After a refresh that returns no records, the count is 1
            // and the footer sits at position 0.
            return mData.getVisitInfoList().size() + 1;
        }
    }

    /**
     * Arrival status strings matched in getArrivalStatusText; a value matching none of them hides
     * the arrival line.
     */
    @interface ArrivalStatus {
        String ARRIVED = "arrived";
        String NOT_ARRIVED = "notArrived";
        String CANCELED = "canceled";
        String CANCELED_BY_CLUB = "canceledByClub";
    }

    /**
     * Workout status strings matched in getWorkoutStatusText. CANCELED has the same text as
     * ArrivalStatus.CANCELED but is looked up separately.
     */
    @interface WorkoutStatus {
        String PLANNED = "planned";
        String CANCELED = "canceled";
        String ENDED = "ended";
        String PASSES = "passes";
    }

    class FooterViewHolder extends SimpleFooterRecyclerViewHolder {

        public FooterViewHolder(final View itemView) {
            super(itemView);
        }

        /**
         * Retry calls a non-clean load, which continues after the pages already loaded, because
         * the failed state (2) only arises once a model exists.
         */
        @Override
        public void onRetry() {
            getPresenter().loadData(false);
        }

        /**
         * Loading (0) and ready (1) both show the loading footer, because in the ready state,
         * binding rows near the end immediately asks for the next page. Complete (3), or no model
         * at all, shows the end of the list, and failed (2) shows retry.
         */
        @Override
        public void applyData(final int config) {
            if (mData == null) onComplete();
            else {
                int loadingState = getPresenter().getLoadingState();
                if (loadingState == 3) onComplete();
                else if (loadingState == 0) onLoading();
                else if (loadingState == 1) onLoading();
                else if (loadingState == 2) onLoadFailed();
            }
        }
    }

    class BorderViewHolder extends SimpleRecyclerViewHolder {

        @BindView(R.id.title)
        TextView title;

        BorderViewHolder(final View itemView) {
            super(itemView);
        }

        @Override
        public void applyData(final int config) {
            final VisitHistoryDataModel.VisitInfo info = mData.getVisitInfoList().get(config);
            // only the entering border shows the date
            final DateTime startDate = info.getType() == VisitHistoryDataModel.VISIT_INFO_ENTERING ? info.getStartDate() : null;
            final String item = startDate == null ? "" : TimeUtils.getDayMonthYear(startDate);
            // Every leaving row, and an entering row without a start date, hides the title instead
            // of showing an empty line.
            final int visible = TextUtils.isEmpty(item) ? View.GONE : View.VISIBLE;

            title.setText(item);
            title.setVisibility(visible);
        }
    }

    /**
     * Binds one event record. Each text view is hidden when its computed text is empty, except the
     * trainer line, which depends only on whether a trainer name exists.
     */
    class EventViewHolder extends SimpleRecyclerViewHolder {

        @BindView(R.id.title)
        TextView titleView;
        @BindView(R.id.arrivalStatus)
        TextView arrivalStatusView;
        @BindView(R.id.status)
        TextView statusView;
        @BindView(R.id.time)
        TextView timeView;
        @BindView(R.id.serviceCount)
        TextView serviceCountView;
        @BindView(R.id.room)
        TextView roomView;
        @BindView(R.id.trainer)
        TextView trainerView;

        public EventViewHolder(final View itemView) {
            super(itemView);
        }

        @Override
        public void applyData(final int config) {
            final VisitHistoryDataModel.VisitInfo info = mData.getVisitInfoList().get(config);

            final String title = info.getTitle();
            final String timeText = getTimeText(info);
            final String arrivalText = getArrivalStatusText(info.getArrivalStatus());
            final String statusText = getWorkoutStatusText(info.getStatus());

            final boolean isTrainerExists = info.getTrainerName() != null;
            // With a trainer position the line reads position, colon, name; otherwise the name
            // goes into a string template. The text is built even when the name is null, but the
            // view is then hidden.
            final String trainer = TextUtils.isEmpty(info.getTrainerPosition()) ?
                    getString(R.string.visit_history_trainer_template, info.getTrainerName()) :
                    info.getTrainerPosition() + ": " + info.getTrainerName();
            // At most two decimals and no trailing zeros: 3.0 gives "3", 2.5 gives "2.5" and 1.256
            // gives "1.26".
            final String serviceCount = info.getCount() == null ?
                    "" :
                    getString(R.string.visit_history_service_count_template, new DecimalFormat("#.##").format(info.getCount()));
            // Trimming means a room name made only of spaces hides the room line.
            final String room = info.getRoomName() == null ? "" : info.getRoomName().trim();

            titleView.setText(title);
            titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);

            arrivalStatusView.setText(arrivalText);
            arrivalStatusView.setVisibility(TextUtils.isEmpty(arrivalText) ? View.GONE : View.VISIBLE);

            statusView.setText(statusText);
            statusView.setVisibility(TextUtils.isEmpty(statusText) ? View.GONE : View.VISIBLE);

            timeView.setText(timeText);
            timeView.setVisibility(TextUtils.isEmpty(timeText) ? View.GONE : View.VISIBLE);

            serviceCountView.setText(serviceCount);
            serviceCountView.setVisibility(TextUtils.isEmpty(serviceCount) ? View.GONE : View.VISIBLE);

            roomView.setText(room);
            roomView.setVisibility(TextUtils.isEmpty(room) ? View.GONE : View.VISIBLE);

            trainerView.setText(trainer);
            trainerView.setVisibility(!isTrainerExists ? View.GONE : View.VISIBLE);
        }

        private String getTimeText(final VisitHistoryDataModel.VisitInfo info) {
            final String formattedTimeInterval = getFormattedTimeInterval(info.getStartDate(), info.getEndDate());
            // The time template is used only when at least one of the start and end times exists;
            // otherwise the time view is hidden.
            return TextUtils.isEmpty(formattedTimeInterval) ? "" : SpellingResHelper.getString(R.string.visit_history_time_template, new Object[]{formattedTimeInterval});
        }

        /**
         * Joins whichever times exist with " - ": both give "start - end", one gives that time
         * alone, and none gives an empty string.
         */
        private String getFormattedTimeInterval(final DateTime beginTime, final DateTime endTime) {
            final List<String> list = new ArrayList<>();
            if (beginTime != null) list.add(TimeUtils.getTimeAs24Hours(beginTime));
            if (endTime != null) list.add(TimeUtils.getTimeAs24Hours(endTime));
            return TextUtils.join(" - ", list);
        }

        @SuppressWarnings("ResourceType")
        private String getArrivalStatusText(final String status) {
            if (TextUtils.isEmpty(status)) return "";

            // Zero marks an unmatched status, since Android resource ids are never zero. The lint
            // suppression is there because the id sits in a plain int.
            int statusResId = 0;
            if (ArrivalStatus.ARRIVED.equals(status)) statusResId = R.string.arrival_status_arrived;
            else if (ArrivalStatus.NOT_ARRIVED.equals(status)) statusResId = R.string.arrival_status_not_arrived;
            else if (ArrivalStatus.CANCELED.equals(status)) statusResId = R.string.arrival_status_canceled;
            else if (ArrivalStatus.CANCELED_BY_CLUB.equals(status)) statusResId = R.string.arrival_status_canceled_by_club;
            if (statusResId == 0) return "";

            final String statusName = SpellingResHelper.getString(statusResId);
            return getString(R.string.visit_history_visit_arrival_status_template, statusName);
        }

        @SuppressWarnings("ResourceType")
        private String getWorkoutStatusText(final String status) {
            if (TextUtils.isEmpty(status)) return "";

            // Zero means the status matched none of the known values, and the status line is then
            // hidden.
            int statusResId = 0;
            if (WorkoutStatus.PLANNED.equals(status)) statusResId = R.string.status_planned;
            else if (WorkoutStatus.CANCELED.equals(status)) statusResId = R.string.status_canceled;
            else if (WorkoutStatus.ENDED.equals(status)) statusResId = R.string.status_ended;
            else if (WorkoutStatus.PASSES.equals(status)) statusResId = R.string.status_passes;
            if (statusResId == 0) return "";

            final String statusName = getString(statusResId);
            return getString(R.string.visit_history_visit_class_status_template, statusName);
        }
    }
}
