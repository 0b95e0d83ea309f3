package com.elsanor.mobifitnessdemo.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

/**
 * RecyclerView holder whose views are bound with ButterKnife in the constructor, so subclasses can
 * use their fields right after super(itemView). The adapter fills a row through applyData.
 */
public class SimpleRecyclerViewHolder extends RecyclerView.ViewHolder {

    public SimpleRecyclerViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    /**
     * Shows the data of the given adapter position. Holders with nothing to show, such as
     * footers, keep this empty.
     */
    public void applyData(int position) {
    }
}
