package com.elsanor.mobifitnessdemo.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.activity.BaseMvpFragment;
import com.elsanor.mobifitnessdemo.adapters.BaseSectionedAdapter;
import com.elsanor.mobifitnessdemo.views.AppTextView;

import java.util.List;

public abstract class BaseSectionedListFragment<H, I, F> extends BaseMvpFragment<BaseMasterListPresenter<I>> {

    @BindView(R.id.list) RecyclerView mListView;
    @BindView(R.id.swipeRefreshLayout) SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.emptyText) View emptyText;

    private BaseSectionedAdapter<H, I, F> adapter;

    @Override
    protected BaseMasterListPresenter<I> createPresenter() {
        return new BaseMasterListPresenter<>();
    }


    /**
     * Bound to the host context while attached and null after onDetach.
     */
    protected OnFragmentListener<I> mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The cast checks only the interface; the item type parameter is not verified.
            mListener = (OnFragmentListener<I>) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement OnFragmentListener for use fragment");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Data is requested only when the adapter holds nothing; a swipe forces a reload.
        if (isAdapterEmpty()) {
            loadData(false);
        }
    }

    protected boolean isAdapterEmpty() {
        return adapter.getItemCount() == 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_base_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter = createItemsAdapter();
        // The click callback is wired here, not in the subclass, and is dropped when no host is
        // attached.
        adapter.setOnItemClickListener(item -> {
            if (isListenerExists()) {
                mListener.onFragmentItemSelected(item);
            }
        });

        mListView.setAdapter(adapter);

        // The adapter is set before the layout manager. A subclass overriding initListView still
        // finds the adapter attached.
        initListView();

        mRefreshLayout.setOnRefreshListener(() -> onRefresh());
    }

    protected BaseSectionedAdapter<H, I, F> createItemsAdapter() {
        // Method references pass the three holder builders as factories, so subclasses override
        // those methods instead of this one.
        return new BaseSectionedAdapter<>(
                this::getHeaderViewHolder,
                this::getItemViewHolder,
                this::getFooterViewHolder
        );
    }


    abstract protected BaseSectionedAdapter.BaseViewHolder<I> getItemViewHolder(ViewGroup parent, int viewType);

    protected BaseSectionedAdapter.BaseViewHolder<H> getHeaderViewHolder(ViewGroup parent, int viewType) {
        // Plain wrap-content text view; binding the header value to it is left to
        // BaseSectionedAdapter.BaseViewHolder.
        AppTextView view = new AppTextView(parent.getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new BaseSectionedAdapter.BaseViewHolder<>(view);
    }

    protected BaseSectionedAdapter.BaseViewHolder<F> getFooterViewHolder(ViewGroup parent, int viewType) {
        AppTextView view = new AppTextView(parent.getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new BaseSectionedAdapter.BaseViewHolder<>(view);
    }

    protected void initListView() {
        mListView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    }

    protected boolean isListenerExists() {
        return mListener != null;
    }

    protected OnFragmentListener<I> getListener() {
        return mListener;
    }

    private void onRefresh() {
        loadData(true);
    }

    private void loadData(boolean forceRefresh) {
        // The indicator stays on until setData or setLoading(false) is called, even if no host is
        // attached.
        setLoading(true);
        if (isListenerExists()) {
            emptyText.setVisibility(View.GONE);
            getListener().onFragmentNeedData(forceRefresh, getMasterTag());
        }
    }

    protected String getMasterTag() {
        return getClass().getName();
    }

    public void setData(List<? extends BaseSectionedAdapter.SectionItem<H, I, F>> data) {
        setLoading(false);
        applyDataToAdapter(data);
        // Null or an empty section list shows the empty text.
        boolean isDataEmpty = data == null || data.isEmpty();
        emptyText.setVisibility(isDataEmpty ? View.VISIBLE : View.GONE);
    }

    protected void applyDataToAdapter(List<? extends BaseSectionedAdapter.SectionItem<H, I, F>> data) {
        // The double cast turns the wildcard list into the adapter's exact element type. The same
        // list object is handed on, unchecked.
        adapter.setSections((List<BaseSectionedAdapter.SectionItem<H, I, F>>) (List) data);
    }

    public void setLoading(boolean loading) {
        mRefreshLayout.setRefreshing(loading);
    }

    public interface OnFragmentListener<M> {

        void onFragmentNeedData(boolean forceReload, String tag);

        void onFragmentItemSelected(M item);
    }
}
