package com.elsanor.mobifitnessdemo.dialogs;

import android.content.Context;
import android.os.Bundle;

/**
 * Message dialog with up to two buttons. Each button reports to the AlertDialogListener with the
 * request code and the params Bundle given to the builder.
 */
public class AlertDialogFragment extends BaseDialogFragment<AlertDialogFragment.AlertDialogListener> {

    private static final String PARAM_PARAMS = "PARAM_PARAMS";

    @Override
    protected Class<AlertDialogListener> getListenerClass() {
        return AlertDialogListener.class;
    }

    @Override
    protected void onPositiveButtonClicked() {
        AlertDialogListener listener = getListener();
        if (listener != null) {
            listener.onPositiveButtonClicked(getRequestCode(), getArguments().getBundle(PARAM_PARAMS));
        }
    }

    @Override
    protected void onNegativeButtonClicked() {
        AlertDialogListener listener = getListener();
        if (listener != null) {
            listener.onNegativeButtonClicked(getRequestCode(), getArguments().getBundle(PARAM_PARAMS));
        }
    }

    /**
     * params is null when the builder got none.
     */
    public interface AlertDialogListener {
        void onPositiveButtonClicked(int requestCode, Bundle params);

        void onNegativeButtonClicked(int requestCode, Bundle params);
    }

    public static class AlertDialogBuilder extends BaseDialogBuilder<AlertDialogBuilder> {

        public AlertDialogBuilder(Context context) {
            super(context);
        }

        public AlertDialogBuilder setParams(Bundle params) {
            args.putBundle(PARAM_PARAMS, params);
            return this;
        }

        public AlertDialogFragment build() {
            return build(AlertDialogFragment.class);
        }
    }
}
