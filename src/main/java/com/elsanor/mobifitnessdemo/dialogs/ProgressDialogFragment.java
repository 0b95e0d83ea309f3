package com.elsanor.mobifitnessdemo.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.elsanor.mobifitnessdemo.R;

/**
 * Non-cancelable spinner dialog with a message, shown while a request runs. Without a message it
 * shows message_please_wait.
 */
public class ProgressDialogFragment extends DialogFragment {

    private static final String PARAM_MESSAGE = "PARAM_MESSAGE";

    public static ProgressDialogFragment newInstance() {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        fragment.setArguments(new Bundle());
        fragment.setCancelable(false);
        return fragment;
    }

    public static ProgressDialogFragment newInstance(String message) {
        ProgressDialogFragment fragment = newInstance();
        fragment.getArguments().putString(PARAM_MESSAGE, message);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setMessage(getMessage());
        return dialog;
    }

    /**
     * The message is kept in the arguments too: a dialog found by its tag may not have created
     * its Dialog yet, and then shows the new message when it does.
     */
    public void updateMessage(String message) {
        getArguments().putString(PARAM_MESSAGE, message);
        ProgressDialog dialog = (ProgressDialog) getDialog();
        if (dialog != null) {
            dialog.setMessage(getMessage());
        }
    }

    private String getMessage() {
        String message = getArguments().getString(PARAM_MESSAGE);
        return message != null ? message : getString(R.string.message_please_wait);
    }
}
