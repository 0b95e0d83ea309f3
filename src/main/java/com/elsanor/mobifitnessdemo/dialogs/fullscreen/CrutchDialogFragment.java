/*
 * Shows a full-screen dialog whose two buttons report the user's choice to a CrutchDialogListener
 * as pay now or pay later, while cancelling the dialog reports onCrutchCancel. onCreateDialog
 * wraps the view from createView in a plain Dialog. Each button handler fetches the listener
 * through getListener, calls it only if one is found, and then dismisses. Cancellation arrives
 * through onCancel, the only place here that calls onCrutchCancel.
 */
package com.elsanor.mobifitnessdemo.dialogs.fullscreen;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.dialogs.BaseDialogFragment;

public class CrutchDialogFragment extends BaseDialogFragment<CrutchDialogFragment.CrutchDialogListener> {
    @Override
    protected AlertDialog.Builder newDialogBuilderInstance() {
        // Supplies the base class with a builder in the same full-screen style that onCreateDialog
        // gives its Dialog.
        return new AlertDialog.Builder(getActivity(), R.style.AppTheme_AlertDialog_FullScreen);
    }

    @Override
    protected Class<CrutchDialogListener> getListenerClass() {
        return CrutchDialogListener.class;
    }

    public interface CrutchDialogListener {
        void onCrutchCancel();

        void onCrutchPayNow();

        void onCrutchPayLater();
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.AppTheme_AlertDialog_FullScreen);

        dialog.setContentView(createView());

        return dialog;
    }

    protected View createView() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated with no parent because the dialog becomes its container through setContentView.
        View v = inflater.inflate(R.layout.crutch_dialog_devpark_reserve, null);
        v.findViewById(R.id.crutch_reserve_to_shop).setOnClickListener(view -> {
            CrutchDialogListener listener = getListener();
            if (listener != null) {
                listener.onCrutchPayNow();
            }
            // Dismiss runs whether or not a listener was found, so a tap always closes the dialog.
            dismiss();
        });
        v.findViewById(R.id.crutch_reserve_pay_later).setOnClickListener(view -> {
            CrutchDialogListener listener = getListener();
            if (listener != null) {
                listener.onCrutchPayLater();
            }
            dismiss();
        });
        return v;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        CrutchDialogListener listener = getListener();
        if (listener != null) listener.onCrutchCancel();
        // The listener hears of the cancel before the base class handles it.
        super.onCancel(dialog);
    }

    @SuppressWarnings("unused")
    public static class CrutchDialogBuilder extends BaseDialogBuilder<CrutchDialogBuilder> {

        public CrutchDialogBuilder(Context context) {
            super(context);
        }

        public CrutchDialogFragment build() {
            return build(CrutchDialogFragment.class);
        }
    }
}
