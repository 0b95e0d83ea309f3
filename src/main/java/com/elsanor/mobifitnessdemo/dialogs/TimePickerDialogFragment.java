/*
 * Shows a TimePicker preset to the hour and minute passed to newInstance(), using the device's 12-
 * or 24-hour display. Save reports the dialog id and the chosen hour and minute to the hosting
 * activity, which must implement OnTimePickerResultListener. Cancel closes the dialog without a
 * callback. The fragment acts as the click listener for both buttons, and onClick() reads the
 * picker that onCreateDialog() stored in the timePicker field.
 */
package com.elsanor.mobifitnessdemo.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TimePicker;

import com.elsanor.mobifitnessdemo.R;

public class TimePickerDialogFragment extends StyledAlertDialogFragment implements DialogInterface.OnClickListener {
    private static final String PARAM_DIALOG_ID = "PARAM_DIALOG_ID";
    private static final String PARAM_HOUR = "PARAM_HOUR";
    private static final String PARAM_MINUTE = "PARAM_MINUTE";
    /**
     * Assigned in onCreateDialog() and read only when Save is clicked.
     */
    private TimePicker timePicker;

    public interface OnTimePickerResultListener {
        void onTimePickerResult(int dialogId, int hour, int minute);
    }

    public static TimePickerDialogFragment newInstance(int dialogId, int hour, int minutes) {

        Bundle args = new Bundle();
        args.putInt(PARAM_DIALOG_ID, dialogId);
        args.putInt(PARAM_HOUR, hour);
        args.putInt(PARAM_MINUTE, minutes);
        TimePickerDialogFragment fragment = new TimePickerDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());


        // Inflating with the builder's context applies the dialog theme; the layout has no parent
        // because the AlertDialog hosts it.
        View inflate = LayoutInflater.from(builder.getContext()).inflate(R.layout.dialog_time_picker,null);
        timePicker = (TimePicker) inflate.findViewById(R.id.timePicker);
        // This setting affects only the display; the hour is still set and read in the 0–23 range.
        timePicker.setIs24HourView(DateFormat.is24HourFormat(getActivity()));
        timePicker.setCurrentHour(getArguments().getInt(PARAM_HOUR));
        timePicker.setCurrentMinute(getArguments().getInt(PARAM_MINUTE));

        builder.setView(inflate).setPositiveButton(R.string.save, TimePickerDialogFragment.this).setNegativeButton(R.string.cancel,
                TimePickerDialogFragment.this);



        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

        // Only the positive button is handled; the negative button falls through, and the
        // AlertDialog dismisses itself.
        switch (i) {
            case Dialog.BUTTON_POSITIVE:
                OnTimePickerResultListener listener = (OnTimePickerResultListener) getActivity();
                // No result is sent if the fragment has no activity, for example after it is
                // detached, or if it has no arguments.
                if (listener == null || getArguments() == null) return;
                listener.onTimePickerResult(getArguments().getInt(PARAM_DIALOG_ID), timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                break;
        }
    }
}
