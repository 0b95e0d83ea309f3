package com.elsanor.mobifitnessdemo.dialogs;

import android.content.Context;
import android.text.InputType;

/**
 * Prompt for the amount to replenish the balance with: the field takes a decimal number, and the
 * typed text reaches PromptDialogListener.onPromptDialogPositive.
 */
public class ReplenishmentDialogFragment extends PromptDialogFragment {

    public static class ReplenishmentDialogBuilder extends BaseDialogBuilder<ReplenishmentDialogBuilder> {

        public ReplenishmentDialogBuilder(Context context) {
            super(context);
            args.putInt(PARAM_INPUT_TYPE, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }

        public ReplenishmentDialogFragment build() {
            return build(ReplenishmentDialogFragment.class);
        }
    }
}
