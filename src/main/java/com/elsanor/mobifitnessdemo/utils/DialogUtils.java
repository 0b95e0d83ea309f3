/*
 * Shows a single alert dialog with an OK button. The message depends on whether profile editing is
 * enabled in Config.
 */
package com.elsanor.mobifitnessdemo.utils;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.dialogs.AlertDialogFragment;

public class DialogUtils {

    public static void showCardEditHelpDialog(final Context context, final FragmentManager fragmentManager) {
        new AlertDialogFragment.AlertDialogBuilder(context)
                .setMessage(Config.isProfileEditEnabled() ? R.string.card_number_help : R.string.card_number_is_empty)
                .setPositiveButtonText(R.string.ok)
                .build()
                .show(fragmentManager, null);
    }
}
