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
import android.widget.ImageView;
import android.widget.TextView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.mvp.view.model.DepositDetailsDataModel;
import com.elsanor.mobifitnessdemo.settings.AccountDeposit;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.Utils;
import com.elsanor.mobifitnessdemo.utils.ViewStateSwitcher;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;
import com.elsanor.mobifitnessdemo.views.SimpleFooterRecyclerViewHolder;

/**
 * One account deposit: its title and balance, then its operations grouped by day, paged through
 * the presenter with a footer row that shows the paging state.
 */
public class DepositDetailsActivity extends BaseMvpActivity<DepositDetailsPresenter> {
    private static final int TYPE_DAY = 0;
    private static final int TYPE_RECORD = 1;
    private static final int TYPE_BALANCE = 2;
    private static final int TYPE_FOOTER = 3;

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ViewStateSwitcher mViewStateSwitcher;
    private final HistoryAdapter mAdapter = new HistoryAdapter();
    private DepositDetailsDataModel mData;

    public static Intent createIntent(Context context, AccountDeposit deposit) {
        return new Intent(context, DepositDetailsActivity.class)
                .putExtra("EXTRA_ID", deposit.getId())
                .putExtra("EXTRA_TITLE", deposit.getName())
                .putExtra("EXTRA_BALANCE", deposit.getBalance());
    }

    @Override
    protected DepositDetailsPresenter createPresenter() {
        Intent intent = getIntent();
        return new DepositDetailsPresenter(intent.getStringExtra("EXTRA_ID"),
                intent.getStringExtra("EXTRA_TITLE"), intent.getStringExtra("EXTRA_BALANCE"));
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_recycler_view, "none", false);
        setTitle(getIntent().getStringExtra("EXTRA_TITLE"));
        mRecyclerView = findViewById(R.id.list);
        mSwipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);

        mViewStateSwitcher = ViewStateSwitcher.createStandardSwitcher(getActivity(), mSwipeRefreshLayout, true);
        ViewStateSwitcher.addStandardErrorView(mViewStateSwitcher, () -> {
            mViewStateSwitcher.switchToLoading(true);
            getPresenter().loadData(true);
        });
        mSwipeRefreshLayout.setOnRefreshListener(() -> getPresenter().loadData(true));
    }

    @Override
    protected void loadDataOnResume() {
        super.loadDataOnResume();
        mSwipeRefreshLayout.setEnabled(mData != null);
        if (mData == null) {
            mViewStateSwitcher.switchToLoading(false);
            getPresenter().loadData(true);
        }
    }

    public void onDataLoaded(DepositDetailsDataModel data) {
        mData = data;
        mSwipeRefreshLayout.setEnabled(true);
        mSwipeRefreshLayout.setRefreshing(false);
        mAdapter.notifyDataSetChanged();
        mViewStateSwitcher.switchToMain(true);
    }

    @Override
    public void onError(Throwable throwable) {
        super.onError(throwable);
        mSwipeRefreshLayout.setRefreshing(false);
        if (mData == null) {
            mSwipeRefreshLayout.setEnabled(false);
            mViewStateSwitcher.switchToError(true);
        }
    }

    public void updateFooterState() {
        if (mData != null) {
            mAdapter.notifyItemChanged(mAdapter.getItemCount() - 1);
        }
    }

    private class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            // The balance row, the history rows and the footer.
            return mData == null ? 0 : mData.getHistorySize() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? TYPE_BALANCE : position > mData.getHistorySize() ? TYPE_FOOTER
                    : mData.getHistory().get(position - 1).getType() == 0 ? TYPE_DAY : TYPE_RECORD;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (viewType == TYPE_FOOTER) {
                return new FooterViewHolder(inflater.inflate(R.layout.item_list_footer_template, parent, false));
            }
            View view = inflater.inflate(viewType == TYPE_DAY ? R.layout.item_subheader_v3
                    : R.layout.item_icon_text_desc_v3, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        /**
         * Binding one of the last four rows asks for the next page while more pages remain.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int type = getItemViewType(position);
            View view = holder.itemView;
            if (type == TYPE_FOOTER) {
                ((FooterViewHolder) holder).applyData(position);
            } else if (type == TYPE_DAY) {
                ((TextView) view).setText(mData.getHistory().get(position - 1).getTime());
            } else if (type == TYPE_BALANCE) {
                bindRow(view, R.drawable.ic_credit_card_grey600_24dp, mData.getTitle(),
                        Utils.getHumanReadablePrice(mData.getBalance()));
            } else {
                DepositDetailsDataModel.HistoryItem item = mData.getHistory().get(position - 1);
                bindRow(view, 0, item.getTitle(), getString(R.string.deposit_history_record_template,
                        item.getTime(), Utils.getHumanReadablePrice(item.getCost())));
            }

            if (position > getItemCount() - 5 && getPresenter().getLoadingState() == 1)
                getPresenter().loadData(false);
        }

        private void bindRow(View view, int iconRes, String text, String desc) {
            ImageView icon = view.findViewById(R.id.icon);
            icon.setImageDrawable(iconRes == 0 ? null
                    : ViewUtils.getTintedDrawable(view.getContext(), iconRes, Prefs.getColorSettings().getIconColor()));
            ((TextView) view.findViewById(R.id.text)).setText(text);
            ((TextView) view.findViewById(R.id.desc)).setText(desc);
        }
    }

    class FooterViewHolder extends SimpleFooterRecyclerViewHolder {
        FooterViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onRetry() {
            super.onRetry();
            getPresenter().loadData(false);
        }

        @Override
        public void applyData(int position) {
            int loadingState = getPresenter().getLoadingState();
            if (loadingState == 3) {
                onComplete();
            } else if (loadingState == 2) {
                onLoadFailed();
            } else {
                onLoading();
            }
        }
    }
}
