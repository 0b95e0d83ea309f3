package com.elsanor.mobifitnessdemo.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.elsanor.mobifitnessdemo.R;

/**
 * Message dialog with a text field. The positive button hands the typed text to the
 * PromptDialogListener; the negative one just closes the dialog.
 */
public class PromptDialogFragment extends BaseDialogFragment<PromptDialogFragment.PromptDialogListener> {

    /**
     * InputType of the field; plain text when absent.
     */
    protected static final String PARAM_INPUT_TYPE = "PARAM_INPUT_TYPE";

    private EditText mEditText;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = buildDialog();
        @SuppressLint("InflateParams")
        View dialogView = LayoutInflater.from(builder.getContext()).inflate(R.layout.dialog_prompt_content, null);
        mEditText = (EditText) dialogView.findViewById(R.id.text);
        mEditText.setInputType(getArguments().getInt(PARAM_INPUT_TYPE, InputType.TYPE_CLASS_TEXT));
        builder.setView(dialogView);
        return builder.create();
    }

    @Override
    protected Class<PromptDialogListener> getListenerClass() {
        return PromptDialogListener.class;
    }

    /**
     * No builder sets additional data, so it is passed as null.
     */
    @Override
    protected void onPositiveButtonClicked() {
        PromptDialogListener listener = getListener();
        if (listener != null) {
            listener.onPromptDialogPositive(getRequestCode(), mEditText.getText().toString(), null);
        }
    }

    public interface PromptDialogListener {
        void onPromptDialogPositive(int requestCode, String response, Bundle additionalData);
    }
}
