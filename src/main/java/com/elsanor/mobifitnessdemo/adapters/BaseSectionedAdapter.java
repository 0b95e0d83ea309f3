/*
 * Generic RecyclerView adapter that shows a list of sections, each with a header and items, and
 * builds its holders through three supplied factories. Every bind looks its section up again in
 * the current list, which is why setSections and addSection refresh the whole adapter with
 * notifyDataSetChanged. Item holders report clicks with the data they were last bound to.
 */
package com.elsanor.mobifitnessdemo.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.truizlop.sectionedrecyclerview.SectionedRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class BaseSectionedAdapter<H, I, F> extends SectionedRecyclerViewAdapter<
        BaseSectionedAdapter.BaseViewHolder<H>,
        BaseSectionedAdapter.BaseViewHolder<I>,
        BaseSectionedAdapter.BaseViewHolder<F>> {
    public interface SectionItem<H, I, F> {
        H getHeader();

        F getFooter();

        List<I> getItems();
    }

    private ViewHolderFactory<H> headerFactory;
    private ViewHolderFactory<I> itemFactory;
    private ViewHolderFactory<F> footerFactory;
    private OnItemClickListener<I> onItemClickListener;
    /**
     * Starts empty and is never null, because setSections swaps a null argument for a new empty
     * list.
     */
    private List<SectionItem<H, I, F>> sections = new ArrayList<>();

    public BaseSectionedAdapter(ViewHolderFactory<H> headerFactory, ViewHolderFactory<I> itemFactory, ViewHolderFactory<F> footerFactory) {
        this.headerFactory = headerFactory;
        this.itemFactory = itemFactory;
        this.footerFactory = footerFactory;
    }

    @Override
    protected int getSectionCount() {
        return sections.size();
    }

    @Override
    protected int getItemCountForSection(int section) {
        return getSectionItem(section).getItems().size();
    }

    /**
     * Because this always returns false, footers are not shown.
     */
    @Override
    protected boolean hasFooterInSection(int section) {
        return false;
    }

    @Override
    protected BaseViewHolder<H> onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType) {
        return headerFactory.createHolder(parent, viewType);
    }

    @Override
    protected BaseViewHolder<F> onCreateSectionFooterViewHolder(ViewGroup parent, int viewType) {
        return footerFactory.createHolder(parent, viewType);
    }

    @Override
    protected BaseViewHolder<I> onCreateItemViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder<I> holder = itemFactory.createHolder(parent, viewType);
        // The listener is read at click time, so a listener set after the holders are created
        // still applies. The holder's current data is passed, and that data follows each rebind as
        // the holder is recycled.
        holder.itemView.setOnClickListener(view -> {
            if (onItemClickListener != null)
                onItemClickListener.onItemClicked(holder.getData());
        });
        return holder;
    }

    @Override
    protected void onBindSectionHeaderViewHolder(BaseViewHolder<H> holder, int section) {
        holder.setData(getSectionItem(section).getHeader());
    }

    @Override
    protected void onBindSectionFooterViewHolder(BaseViewHolder<F> holder, int section) {
        holder.setData(getSectionItem(section).getFooter());
    }

    @Override
    protected void onBindItemViewHolder(BaseViewHolder<I> holder, int section, int position) {
        holder.setData(getSectionItem(section).getItems().get(position));
    }

    public SectionItem<H, I, F> getSectionItem(int position) {
        // An index outside the list throws, and every bind and count goes through this lookup.
        return sections.get(position);
    }

    public void setOnItemClickListener(OnItemClickListener<I> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setSections(List<SectionItem<H, I, F>> sections) {
        // The given list is kept by reference rather than copied, so a later change to it by the
        // caller is not announced to the adapter.
        this.sections = sections == null ? new ArrayList<>() : sections;
        notifyDataSetChanged();
    }

    public void addSection(SectionItem<H, I, F> section) {
        // After setSections, this adds to the caller's own list.
        this.sections.add(section);
        notifyDataSetChanged();
    }

    public interface ViewHolderFactory<M> {
        BaseViewHolder<M> createHolder(ViewGroup parent, int viewType);
    }

    public static class BaseViewHolder<M> extends RecyclerView.ViewHolder {
        private M data;

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        public M getData() {
            return data;
        }

        public void setData(M data) {
            this.data = data;
            // setData always calls refreshData, which does nothing here, and a subclass can
            // override it to draw the new data.
            refreshData();
        }

        public void refreshData() {

        }
    }

    public interface OnItemClickListener<I> {
        void onItemClicked(I data);
    }
}
