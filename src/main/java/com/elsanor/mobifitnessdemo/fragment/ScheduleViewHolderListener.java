/*
 * Notified with the row that has just revealed its action buttons.
 */
package com.elsanor.mobifitnessdemo.fragment;

public interface ScheduleViewHolderListener {
    void onActionButtonsRevealed(ScheduleViewHolder revealedViewHolder);
}
