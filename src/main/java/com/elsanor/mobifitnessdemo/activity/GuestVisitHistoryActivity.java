/*
 * Shows a paged list of guest visits for the service id passed in the launching intent, with a
 * trailing footer row that follows the presenter's loading state. The presenter fetches pages and
 * calls back onDataLoaded or onError. The activity keeps the latest model in mData, and the
 * adapter and view holders read it directly. A ViewStateSwitcher toggles between loading, error
 * and main content, and pull-to-refresh is enabled only once data exists. Binding rows near the
 * end asks for the next page, and a failed request flips the footer to a retry state through
 * updateFooterState.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.mvp.view.model.GuestVisitDataModel;
import com.elsanor.mobifitnessdemo.utils.TimeUtils;
import com.elsanor.mobifitnessdemo.utils.ViewStateSwitcher;
import com.elsanor.mobifitnessdemo.views.SimpleFooterRecyclerViewHolder;
import com.elsanor.mobifitnessdemo.views.SimpleRecyclerViewHolder;

public class GuestVisitHistoryActivity extends BaseMvpActivity<GuestVisitHistoryPresenter> {
    @BindView(R.id.list)
    RecyclerView mRecyclerView;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    private HistoryAdapter mAdapter;
    private GuestVisitDataModel mData;
    private ViewStateSwitcher mViewStateSwitcher;

    /**
     * Builds the launch intent; the id stored under EXTRA_ID is read back by getServiceId and
     * handed to the presenter.
     */
    public static Intent createIntent(Context context, String id) {
        return new Intent(context, GuestVisitHistoryActivity.class).putExtra("EXTRA_ID", id);
    }

    /**
     * Returns null when there is no intent or no extras, so the presenter then gets a null service
     * id.
     */
    private String getServiceId() {
        return getIntent() != null && getIntent().getExtras() != null ?
                getIntent().getStringExtra("EXTRA_ID") : null;
    }

    @Override
    protected GuestVisitHistoryPresenter createPresenter() {
        return new GuestVisitHistoryPresenter(getServiceId());
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Calls the base class's four-argument onCreate instead of the framework one, which is why
        // the missing-super-call lint check is suppressed. The lines below dereference the
        // @BindView fields, so they depend on this call having set them.
        super.onCreate(savedInstanceState, R.layout.activity_recycler_view, "none", false);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.requestFocus();

        mViewStateSwitcher = ViewStateSwitcher.createStandardSwitcher(getActivity(),
                findViewById(R.id.swipeRefreshLayout), true);
        mViewStateSwitcher.setEmptyText(getString(R.string.notifications_list_empty));
        // Retry from the error view shows loading and reloads from the first page, because the
        // presenter treats a pull-to-refresh call as a full reload.
        ViewStateSwitcher.addStandardErrorView(mViewStateSwitcher, () -> loadData(true, true));
        mViewStateSwitcher.setErrorText(getString(R.string.visit_history_no_data_error_message));
        // A swipe always reloads from page 1; the presenter drops it only while a request is
        // already running (state 0).
        mSwipeRefreshLayout.setOnRefreshListener(() -> getPresenter().loadData(true));
    }

    @Override
    protected void loadDataOnResume() {
        super.loadDataOnResume();

        // Refresh stays disabled until the first page arrives, and only a resume without data
        // starts a load, so returning to the screen later keeps the list as it is.
        mSwipeRefreshLayout.setEnabled(mData != null);
        if (mData == null) {
            mViewStateSwitcher.switchToLoading(false);
            getPresenter().loadData(true);
        }
    }

    private void loadData(boolean isPullToRefresh, boolean isOriginal) {
        mViewStateSwitcher.switchToLoading(isOriginal);
        getPresenter().loadData(isPullToRefresh);
    }

    /**
     * Called after each successful page with the presenter's model, which holds every page loaded
     * so far. A null model shows the error screen. Otherwise the adapter is created once and
     * afterwards only told that everything changed, since rows are read straight from mData.
     */
    public void onDataLoaded(GuestVisitDataModel data) {
        mData = data;
        mSwipeRefreshLayout.setEnabled(mData != null);
        mSwipeRefreshLayout.setRefreshing(false);

        if (mData == null) {
            mViewStateSwitcher.switchToError(true);
        } else {
            if (mAdapter == null) {
                mAdapter = new HistoryAdapter();
                mRecyclerView.setAdapter(mAdapter);
            } else {
                mAdapter.notifyDataSetChanged();
            }
            mViewStateSwitcher.switchToMain(true);
        }
    }

    /**
     * Once a list is showing, a failed request leaves it in place and only the footer changes,
     * through updateFooterState; with no data yet the whole screen switches to the error view and
     * refresh is disabled.
     */
    @Override
    public void onError(Throwable throwable) {
        super.onError(throwable);
        mSwipeRefreshLayout.setRefreshing(false);
        if (mData == null) {
            mSwipeRefreshLayout.setEnabled(false);
            mViewStateSwitcher.switchToError(true);
        }
    }

    /**
     * Redraws only the footer, the last adapter position: with 20 visits the count is 21 and
     * position 20 is rebound. Nothing happens while the history is empty.
     */
    public void updateFooterState() {
        if (mAdapter != null && mData != null && mData.getHistorySize() > 0) {
            mAdapter.notifyItemChanged(mAdapter.getItemCount() - 1);
        }
    }

    /**
     * One row per visit plus one footer row after them; with no data the count is zero, so no rows
     * are bound at all.
     */
    private class HistoryAdapter extends RecyclerView.Adapter {
        @Override
        public int getItemCount() {
            return mData == null ? 0 : mData.getHistorySize() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 is a visit row and type 1 the footer; RecyclerView does not ask for types
            // when the count is zero, so mData is set here.
            return position >= mData.getHistorySize() ? 1 : 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return viewType == 0 ? new VisitViewHolder(LayoutInflater.from(viewGroup.getContext()).
                    inflate(R.layout.item_guest_visit_history, viewGroup, false)) :
                    new FooterViewHolder(LayoutInflater.from(viewGroup.getContext()).
                            inflate(R.layout.item_list_footer_template, viewGroup, false));
        }

        /**
         * Binding any of the last four rows asks for the next page, e.g. with 21 rows, positions
         * 17 to 20. Only loading state 1 allows this, and the presenter drops calls while a
         * request is running.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
            ((SimpleRecyclerViewHolder) vh).applyData(position);

            // Load the next page when close to the end of the list
            if (position > getItemCount() - 5 && getPresenter().getLoadingState() == 1)
                getPresenter().loadData(false);
        }
    }

    /**
     * Footer row whose look follows the presenter's loading state; its retry asks for the next
     * page rather than a full reload.
     */
    class FooterViewHolder extends SimpleFooterRecyclerViewHolder {
        FooterViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onRetry() {
            // The footer exists only when data is loaded, so the presenter takes its next-page
            // path here.
            getPresenter().loadData(false);
        }

        @Override
        public void applyData(int position) {
            if (mData == null) {
                onComplete();
                return;
            }

            // State 3 is set after a short final page and shows completion; 0 is set while a
            // request runs and 1 after a full page, and both show loading; 2 is set on a failed
            // request and shows the retry view.
            int loadingState = getPresenter().getLoadingState();
            if (loadingState == 3) {
                onComplete();
            } else if (loadingState == 0) {
                onLoading();
            } else if (loadingState == 1) {
                onLoading();
            } else if (loadingState == 2) {
                onLoadFailed();
            }
        }
    }

    /**
     * Binds one visit's guest name and date from mData at the row's adapter position.
     */
    class VisitViewHolder extends SimpleRecyclerViewHolder {
        @BindView(R.id.title)
        TextView title;
        @BindView(R.id.visitDate)
        TextView visitDate;
        @BindView(R.id.divider)
        View divider;

        VisitViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void applyData(int position) {
            if (position == mData.getHistorySize()) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);

                title.setText(getString(R.string.guest_name_template, mData.getHistory().get(position).
                        getGuestName()));
                visitDate.setText(TimeUtils.getFullDateTimeDateFirst(mData.getHistory().
                        get(position).getVisitDate()));
            }
        }
    }
}
