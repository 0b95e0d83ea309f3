/*
 * Callbacks for a blocking form view. It receives its data as a ProfileRefillingViewModel, gets
 * date picker results, and starts a date pick by an int id. It clears errors and sets per-field
 * errors keyed by InfoId with a mandatory flag, then commits and finishes on success.
 */
package com.elsanor.mobifitnessdemo.mvp.view.impl;

import com.elsanor.mobifitnessdemo.dialogs.DatePickerDialogFragment;
import com.elsanor.mobifitnessdemo.mvp.view.core.BlockingView;
import com.elsanor.mobifitnessdemo.mvp.view.model.ProfileRefillingViewModel;
import com.elsanor.mobifitnessdemo.utils.info.InfoId;

public interface ProfileRefillingView extends DatePickerDialogFragment.OnDatePickerResultListener, BlockingView {
    void onPickDateClick(int id);

    void onCommit();

    void clearErrors();

    void setErrorMessage(InfoId infoId, String message, boolean isMandatory);

    void finishWithSuccess();

    void onDataLoaded(ProfileRefillingViewModel viewModel);
}
