/*
 * Shows a date picker inside an alert dialog and reports the chosen date back to the host activity
 * through OnDatePickerResultListener. The factory methods put the dialog id, an optional title,
 * the starting year, month and day, and optional min and max bounds in millis into the arguments.
 * onCreateDialog inflates the picker, and configureDatePicker applies those values to it. Months
 * enter and leave this class 1-based, as Joda counts them, and are shifted to the picker's 0-based
 * months and back. The dialog id lets one activity tell several pickers apart in its callback.
 */
package com.elsanor.mobifitnessdemo.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;

import com.elsanor.mobifitnessdemo.R;

import org.joda.time.DateTime;

/**
 * Dialog with a system date picker.
 */

public class DatePickerDialogFragment extends StyledAlertDialogFragment implements DialogInterface.OnClickListener {

    /**
     * Argument keys; the title and both bounds are optional, so readers check them with
     * hasArgument before use.
     */
    private static final String PARAM_DIALOG_ID = "PARAM_DIALOG_ID";
    private static final String PARAM_TITLE = "PARAM_TITLE";
    private static final String PARAM_YEAR = "PARAM_YEAR";
    private static final String PARAM_MONTH = "PARAM_MONTH";
    private static final String PARAM_DAY_OF_MONTH = "PARAM_DAY_OF_MONTH";
    private static final String PARAM_FROM_MIN = "PARAM_FROM_MIN";
    private static final String PARAM_TO_MAX = "PARAM_TO_MAX";

    /**
     * Month is 1-based, e.g. 3 for March.
     */
    public interface OnDatePickerResultListener {
        void onDatePickerResult(int dialogId, int year, int month, int dayOfMonth);
    }

    private DatePicker datePicker;

    public static DatePickerDialogFragment newInstance(int dialogId, int year, int month, int dayOfMonth) {
        Bundle bundle = new Bundle();
        bundle.putInt(PARAM_DIALOG_ID, dialogId);
        bundle.putInt(PARAM_YEAR, year);
        bundle.putInt(PARAM_MONTH, month);
        bundle.putInt(PARAM_DAY_OF_MONTH, dayOfMonth);

        DatePickerDialogFragment fragment = new DatePickerDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public static DatePickerDialogFragment newInstance(int dialogId, String title, int year, int month, int day) {
        Bundle bundle = new Bundle();
        bundle.putInt(PARAM_DIALOG_ID, dialogId);
        bundle.putString(PARAM_TITLE, title);
        bundle.putInt(PARAM_YEAR, year);
        bundle.putInt(PARAM_MONTH, month);
        bundle.putInt(PARAM_DAY_OF_MONTH, day);

        DatePickerDialogFragment fragment = new DatePickerDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public static DatePickerDialogFragment newInstance(int dialogId, String title, int year, int month, int day, DateTime from, DateTime to) {
        Bundle bundle = new Bundle();
        bundle.putInt(PARAM_DIALOG_ID, dialogId);
        bundle.putString(PARAM_TITLE, title);
        bundle.putInt(PARAM_YEAR, year);
        bundle.putInt(PARAM_MONTH, month);
        bundle.putInt(PARAM_DAY_OF_MONTH, day);
        // A null bound is not stored, leaving the picker open on that side.
        if(from != null) {
            bundle.putLong(PARAM_FROM_MIN, from.getMillis());
        }
        if(to != null) {
            bundle.putLong(PARAM_TO_MAX, to.getMillis());
        }

        DatePickerDialogFragment fragment = new DatePickerDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(builder.getContext());

        View view = inflater.inflate(R.layout.dialog_date_picker, null);
        datePicker = (DatePicker) view.findViewById(R.id.datePicker);

        configureDatePicker();

        if (hasArgument(PARAM_TITLE)) {
            builder.setTitle(getArguments().getString(PARAM_TITLE));
        }

        builder.setView(view)
                .setPositiveButton(R.string.save, this)
                .setNegativeButton(R.string.cancel, this);

        return builder.create();
    }

    /**
     * Returns false when the fragment was created without arguments.
     */
    private boolean hasArgument(String argument) {
        return getArguments() != null && getArguments().containsKey(argument);
    }

    private void configureDatePicker() {
        if (datePicker == null || getArguments() == null) {
            return;
        }

        DateTime now = DateTime.now();

        // Any missing starting value falls back to that part of today's date, with the month
        // already 1-based.
        int year = hasArgument(PARAM_YEAR) ? getArguments().getInt(PARAM_YEAR) : now.getYear();
        int month = hasArgument(PARAM_MONTH) ? getArguments().getInt(PARAM_MONTH) : now.getMonthOfYear();
        int dayOfMonth = hasArgument(PARAM_DAY_OF_MONTH) ? getArguments().getInt(PARAM_DAY_OF_MONTH) : now.getDayOfMonth();
        long nowMillis = now.getMillis();

        // DatePicker months are zero-based
        datePicker.updateDate(year, month - 1, dayOfMonth);

        // A lower bound at or after now moves to one second before now so that today stays
        // selectable, e.g. a bound of tomorrow becomes now minus 1000 ms.
        if (hasArgument(PARAM_FROM_MIN)) {
            long fromMin = getArguments().getLong(PARAM_FROM_MIN);
            if(fromMin >= nowMillis) {
                fromMin = nowMillis - 1000;
            }
            datePicker.setMinDate(fromMin);
        }

        // Same rule for the upper bound: one at or before now becomes now plus one second, so
        // today is never excluded.
        if (hasArgument(PARAM_TO_MAX)) {
            long toMax = getArguments().getLong(PARAM_TO_MAX);
            if(toMax <= nowMillis) {
                toMax = nowMillis + 1000;
            }
            datePicker.setMaxDate(toMax);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Only the Save button reports a result; Cancel just closes the dialog.
        if (i == DialogInterface.BUTTON_POSITIVE) {
            // The host activity must implement the listener or this cast throws; a detached
            // fragment has no activity and returns quietly.
            OnDatePickerResultListener listener = (OnDatePickerResultListener) getActivity();
            if (listener == null || getArguments() == null) {
                return;
            }
            int dialogId = getArguments().getInt(PARAM_DIALOG_ID);
            // Adds 1 to the picker's 0-based month, e.g. 0 for January becomes 1.
            listener.onDatePickerResult(dialogId, datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth());
        }
    }
}
