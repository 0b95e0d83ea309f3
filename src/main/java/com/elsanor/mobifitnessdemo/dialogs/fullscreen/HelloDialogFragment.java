/*
 * Shows a full-screen greeting with one continue button and a title filled from a string template
 * with the app name. onCreateDialog puts the view from createView into a plain Dialog. Tapping
 * continue passes this fragment's request code to the listener found by getListener, if there is
 * one, and then always dismisses.
 */
package com.elsanor.mobifitnessdemo.dialogs.fullscreen;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.dialogs.BaseDialogFragment;
import com.elsanor.mobifitnessdemo.utils.SpellingResHelper;

public class HelloDialogFragment extends BaseDialogFragment<HelloDialogFragment.HelloDialogListener> {
    @Override
    protected AlertDialog.Builder newDialogBuilderInstance() {
        // Same full-screen style as the Dialog built in onCreateDialog.
        return new AlertDialog.Builder(getActivity(), R.style.AppTheme_AlertDialog_FullScreen);
    }

    @Override
    protected Class<HelloDialogListener> getListenerClass() {
        return HelloDialogListener.class;
    }

    public interface HelloDialogListener {
        /**
         * Gets the request code, so a listener serving several of these dialogs can tell which one
         * was continued.
         */
        void onHelloDialogContinue(int requestCode);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.AppTheme_AlertDialog_FullScreen);

        dialog.setContentView(createView());

        return dialog;
    }

    protected View createView() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // No parent is given because the inflated view becomes the whole dialog content through
        // setContentView.
        View v = inflater.inflate(R.layout.dialog_hello, null);
        ((TextView) v.findViewById(R.id.hello_title)).setText(SpellingResHelper.getString(R.string.hello_dialog_title_template, getString(R.string.app_name)));
        v.findViewById(R.id.hello_continue).setOnClickListener(view -> {
            HelloDialogListener listener = getListener();
            if (listener != null) {
                listener.onHelloDialogContinue(getRequestCode());
            }
            dismiss();
        });
        return v;
    }

    @SuppressWarnings("unused")
    public static class HelloDialogBuilder extends BaseDialogBuilder<HelloDialogBuilder> {

        public HelloDialogBuilder(Context context) {
            super(context);
        }

        public HelloDialogFragment build() {
            return build(HelloDialogFragment.class);
        }
    }
}
