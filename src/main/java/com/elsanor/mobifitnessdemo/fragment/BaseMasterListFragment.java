/*
 * A reusable list screen: subclasses supply row view holders, and the fragment shows items of type
 * M in a vertical RecyclerView with a swipe-to-refresh layout and an empty-state view. The host
 * activity must implement OnMasterListener. The fragment asks the host for data through
 * onMasterNeedData, and the host answers by calling setData. The request goes out on resume when
 * the list is empty, or on a swipe with a forced reload. BaseRecyclerAdapter keeps its own list of
 * items and builds each row through the subclass's ViewHolderFactory. BaseViewHolder keeps the
 * bound item and passes row clicks to an optional listener.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.activity.BaseMvpFragment;
import com.elsanor.mobifitnessdemo.views.SimpleRecyclerViewHolder;
import com.elsanor.mobifitnessdemo.views.VerticalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseMasterListFragment<M> extends BaseMvpFragment<BaseMasterListPresenter<M>> {

    @BindView(R.id.list) RecyclerView mListView;
    @BindView(R.id.swipeRefreshLayout) SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.emptyText) View emptyText;

    /**
     * Created in onViewCreated by initAdapter. Methods that read it, such as isAdapterEmpty in
     * onResume, depend on the view having been created first.
     */
    private BaseRecyclerAdapter<M> adapter;

    @Override
    protected BaseMasterListPresenter<M> createPresenter() {
        return new BaseMasterListPresenter<>();
    }


    /**
     * Taken from the host context in onAttach and cleared in onDetach. Callers check
     * isListenerExists before using it.
     */
    protected OnMasterListener<M> mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Only the interface is checked at runtime; the generic item type is unchecked. A host
            // that does not implement the interface gets a ClassCastException with an explanatory
            // message.
            mListener = (OnMasterListener<M>) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement OnMasterListener for use fragment");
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

        // A non-forced load runs only while the adapter is empty. Resuming a screen that already
        // shows rows does not request data again.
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

        initAdapter();
        initListView();
        mRefreshLayout.setOnRefreshListener(this::onRefresh);
    }

    protected void initAdapter() {
        // The factory comes from the subclass, so each concrete list decides how its rows are
        // inflated.
        ViewHolderFactory<BaseViewHolder<M>> factory = createViewHolderFactory();
        adapter = new BaseRecyclerAdapter<>(factory);
    }

    protected void initListView() {
        if (mListView == null) return;
        mListView.setLayoutManager(getRecyclerLayoutManager());
        mListView.setAdapter(adapter);
        // Runs once per view creation on a freshly inflated RecyclerView, so decorations are not
        // stacked.
        for (RecyclerView.ItemDecoration itemDecoration : getItemDecorations()) {
            mListView.addItemDecoration(itemDecoration);
        }
    }

    protected RecyclerView.LayoutManager getRecyclerLayoutManager() {
        return new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
    }

    protected List<RecyclerView.ItemDecoration> getItemDecorations() {
        // The default is a single divider drawable between rows; subclasses can override to return
        // more decorations or none.
        Drawable divider = ContextCompat.getDrawable(getContext(), R.drawable.vertical_divider);
        VerticalDividerItemDecoration itemDecorationDivider = new VerticalDividerItemDecoration(divider);
        List<RecyclerView.ItemDecoration> result = new ArrayList<>();
        result.add(itemDecorationDivider);
        return result;
    }

    protected boolean isListenerExists() {
        return mListener != null;
    }

    protected OnMasterListener<M> getListener() {
        return mListener;
    }

    /**
     * Called by the swipe gesture; it always asks the host for a forced reload.
     */
    public void onRefresh() {
        loadData(true);
    }

    private void loadData(boolean forceRefresh) {
        // The indicator turns on before the listener check. Only setData or setLoading(false)
        // turns it off again.
        setLoading(true);
        if (isListenerExists()) {
            emptyText.setVisibility(View.GONE);
            // The host is expected to answer by calling setData on this fragment, using the tag to
            // tell requesters apart.
            getListener().onMasterNeedData(forceRefresh, getMasterTag());
        }
    }

    protected String getMasterTag() {
        // Defaults to the concrete class name, so two instances of the same subclass share a tag
        // unless this is overridden.
        return getClass().getName();
    }

    public void setData(List<M> data) {
        setLoading(false);
        applyDataToAdapter(data);
        // Both null and an empty list show the empty text. Any other list hides it.
        boolean isDataEmpty = data == null || data.isEmpty();
        emptyText.setVisibility(isDataEmpty ? View.VISIBLE : View.GONE);
    }

    protected void applyDataToAdapter(List<M> data) {
        adapter.setData(data);
    }

    public void setLoading(boolean loading) {
        mRefreshLayout.setRefreshing(loading);
    }

    protected abstract ViewHolderFactory<BaseViewHolder<M>> createViewHolderFactory();

    public interface OnMasterListener<M> {

        void onMasterNeedData(boolean forceReload, String tag);
        void onMasterItemSelected(M item);
    }

    public interface OnViewHolderClickListener<M> {
        void onItemClicked(M item);
    }

    public static abstract class BaseViewHolder<M> extends SimpleRecyclerViewHolder {

        /**
         * Null until the adapter binds a position. A click before binding passes null to the
         * listener.
         */
        private M item;
        private OnViewHolderClickListener<M> listener;

        public BaseViewHolder(View itemView) {
            super(itemView);

            // The click handler is installed once, when the holder is built; rebinding only swaps
            // the item it reports.
            initView();
        }

        protected void initView() {
            itemView.setOnClickListener(v -> {
                // Clicks are dropped while no listener has been set.
                if (listener != null) {
                    listener.onItemClicked(item);
                }
            });
        }


        protected abstract void refreshData();


        public M getItem() {
            return item;
        }

        public void setItem(M item) {
            this.item = item;
            // Every bind calls refreshData, after the new item is stored, so subclasses read
            // getItem() inside it.
            refreshData();
        }

        public void setListener(OnViewHolderClickListener<M> listener) {
            this.listener = listener;
        }
    }

    public interface ViewHolderFactory<VH> {
        VH createViewHolder(ViewGroup parent, int viewType);
    }

    public static class BaseRecyclerAdapter<M> extends RecyclerView.Adapter<BaseViewHolder<M>> {

        private ViewHolderFactory<BaseViewHolder<M>> viewHolderFactory;
        /**
         * Always a non-null ArrayList owned by the adapter. Incoming lists are copied into it, not
         * kept.
         */
        private List<M> items;

        public BaseRecyclerAdapter(ViewHolderFactory<BaseViewHolder<M>> viewHolderFactory) {
            this.viewHolderFactory = viewHolderFactory;
            items = new ArrayList<>();
        }

        @Override
        public BaseViewHolder<M> onCreateViewHolder(ViewGroup parent, int viewType) {
            return viewHolderFactory.createViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(BaseViewHolder<M> holder, int position) {
            holder.setItem(getItem(position));
        }

        public M getItem(int position) {
            return items.get(position);
        }

        public int getPosition(M item) {
            // Returns -1 both when the list is empty and when the item is absent, using equals for
            // the lookup.
            return (items == null || items.isEmpty()) ? -1 : items.indexOf(item);
        }

        public List<M> getItems() {
            // Returns a copy, so callers cannot change the adapter's contents without a matching
            // notify call.
            return new ArrayList<>(items);
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        public void setData(List<M> data) {
            // Replaces everything. A null argument leaves the adapter empty, and the whole list is
            // redrawn through notifyDataSetChanged.
            items.clear();
            if (data != null) {
                items.addAll(data);
            }
            notifyDataSetChanged();
        }

        public void clear() {
            // For 5 items this calls rangeRemove(0, 5). On an empty adapter, position 0 is not
            // less than the count 0, so it returns without notifying.
            rangeRemove(0, getItemCount());
        }

        public void rangeRemove(int position, int itemCount) {
            // Only the start position and a positive count are checked here; the end of the range
            // is left to subList.
            boolean rangeIsWrong = position < 0 || position >= getItemCount() ||
                    itemCount <= 0;
            if (rangeIsWrong) return;
            items.subList(position, position + itemCount).clear();
            notifyItemRangeRemoved(position, itemCount);
        }

        public void setItem(M item, int position) {
            items.set(position, item);
            // A non-null payload marks this as a partial change, so RecyclerView's default
            // animator can rebind the existing holder instead of cross-fading a new one.
            notifyItemChanged(position, new Object());
        }

        public void add(List<M> data) {
            // Appending means inserting at the current item count.
            add(getItemCount(), data);
        }

        public void add(int position, List<M> newData) {
            // A position equal to the item count is allowed and appends. An empty list is skipped,
            // so no empty insert is announced.
            boolean incorrectPosition = position < 0 || position > getItemCount();
            if (incorrectPosition || newData.isEmpty()) return;

            items.addAll(position, newData);
            notifyItemRangeInserted(position, newData.size());
        }
    }
}
