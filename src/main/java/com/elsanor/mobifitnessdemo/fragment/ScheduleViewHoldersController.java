/*
 * Tracks added schedule rows. When one row reveals its action buttons, every other row is told to
 * hide theirs, so only the revealing row stays open. Rows are never removed from the list.
 */
package com.elsanor.mobifitnessdemo.fragment;

import java.util.ArrayList;
import java.util.List;

public class ScheduleViewHoldersController implements ScheduleViewHolderListener {

    private final List<ScheduleViewHolder> mViewHolders = new ArrayList<>();

    public void addViewHolder(ScheduleViewHolder viewHolder) {
        mViewHolders.add(viewHolder);
    }

    @Override
    public void onActionButtonsRevealed(ScheduleViewHolder revealedViewHolder) {
        for (ScheduleViewHolder viewHolder : mViewHolders) {
            if (viewHolder != revealedViewHolder) {
                viewHolder.hideActionButtons();
            }
        }
    }
}
