package com.elsanor.mobifitnessdemo.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

/**
 * Base dialog made by a {@link BaseDialogBuilder}. The builder's message, button texts and request
 * code travel in the arguments, so they survive recreation. Results go to a listener of type L:
 * the target fragment if it is one, else the host activity if it is one.
 */
public abstract class BaseDialogFragment<L> extends StyledAlertDialogFragment {

    private static final String PARAM_MESSAGE = "PARAM_MESSAGE";
    private static final String PARAM_POSITIVE_BUTTON_TEXT = "PARAM_POSITIVE_BUTTON_TEXT";
    private static final String PARAM_NEGATIVE_BUTTON_TEXT = "PARAM_NEGATIVE_BUTTON_TEXT";
    private static final String PARAM_REQUEST_CODE = "PARAM_REQUEST_CODE";

    /**
     * A plain message dialog with the builder's buttons.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return buildDialog().create();
    }

    /**
     * A builder holding what the arguments give: message, positive and negative button. Arguments
     * not made by a BaseDialogBuilder (e.g. FreezeDialogFragment.newInstance) give an empty one.
     */
    protected AlertDialog.Builder buildDialog() {
        AlertDialog.Builder builder = newDialogBuilderInstance();
        Bundle args = getArguments();
        String message = args.getString(PARAM_MESSAGE);
        if (message != null) {
            builder.setMessage(message);
        }
        String positiveButtonText = args.getString(PARAM_POSITIVE_BUTTON_TEXT);
        if (positiveButtonText != null) {
            builder.setPositiveButton(positiveButtonText, (dialog, which) -> onPositiveButtonClicked());
        }
        String negativeButtonText = args.getString(PARAM_NEGATIVE_BUTTON_TEXT);
        if (negativeButtonText != null) {
            builder.setNegativeButton(negativeButtonText, (dialog, which) -> onNegativeButtonClicked());
        }
        return builder;
    }

    protected AlertDialog.Builder newDialogBuilderInstance() {
        return new AlertDialog.Builder(getActivity());
    }

    /**
     * Subclasses that report to a listener return its type; the others keep null and never ask
     * for a listener.
     */
    protected Class<L> getListenerClass() {
        return null;
    }

    /**
     * The target fragment if it implements the listener type, else the host activity if it does,
     * else null.
     */
    protected L getListener() {
        Class<L> listenerClass = getListenerClass();
        Fragment targetFragment = getTargetFragment();
        if (listenerClass.isInstance(targetFragment)) {
            return listenerClass.cast(targetFragment);
        }
        if (listenerClass.isInstance(getActivity())) {
            return listenerClass.cast(getActivity());
        }
        return null;
    }

    protected int getRequestCode() {
        return getArguments().getInt(PARAM_REQUEST_CODE);
    }

    /**
     * Called by the positive button; the dialog closes after it.
     */
    protected void onPositiveButtonClicked() {
    }

    /**
     * Called by the negative button; the dialog closes after it.
     */
    protected void onNegativeButtonClicked() {
    }

    /**
     * Collects the dialog parameters in {@link #args}; the setters return the concrete builder, so
     * a chain can end with the subclass's own build().
     */
    public static class BaseDialogBuilder<B extends BaseDialogBuilder<B>> {

        protected final Bundle args = new Bundle();
        private final Context mContext;
        private Fragment mTargetFragment;
        private boolean mCancelable = true;

        public BaseDialogBuilder(Context context) {
            mContext = context;
        }

        public B setMessage(String message) {
            args.putString(PARAM_MESSAGE, message);
            return self();
        }

        public B setMessage(int messageId) {
            return setMessage(mContext.getString(messageId));
        }

        public B setPositiveButtonText(int textId) {
            args.putString(PARAM_POSITIVE_BUTTON_TEXT, mContext.getString(textId));
            return self();
        }

        public B setNegativeButtonText(int textId) {
            args.putString(PARAM_NEGATIVE_BUTTON_TEXT, mContext.getString(textId));
            return self();
        }

        public B setRequestCode(int requestCode) {
            args.putInt(PARAM_REQUEST_CODE, requestCode);
            return self();
        }

        /**
         * The fragment that gets the result instead of the host activity; the dialog must be shown
         * with that fragment's FragmentManager.
         */
        public B setTargetFragment(Fragment targetFragment) {
            mTargetFragment = targetFragment;
            return self();
        }

        public B setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return self();
        }

        protected <F extends BaseDialogFragment> F build(Class<F> fragmentClass) {
            F fragment = fragmentClass.cast(Fragment.instantiate(mContext, fragmentClass.getName(), args));
            fragment.setCancelable(mCancelable);
            if (mTargetFragment != null) {
                fragment.setTargetFragment(mTargetFragment, args.getInt(PARAM_REQUEST_CODE));
            }
            return fragment;
        }

        @SuppressWarnings("unchecked")
        private B self() {
            return (B) this;
        }
    }
}
