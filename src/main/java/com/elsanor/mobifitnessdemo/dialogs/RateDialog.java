package com.elsanor.mobifitnessdemo.dialogs;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.utils.Prefs;

/**
 * Asks the user to rate the app in the store. Either answer sets pref_rate_dialog_show_later, so
 * the dialog is not offered again until BaseActivity clears the flag for a new app version.
 * Cancelling with back leaves the flag, and the dialog is offered next time.
 */
public class RateDialog extends BaseDialogFragment {

    public static void showDialog(FragmentActivity activity) {
        if (Prefs.getBoolean(R.string.pref_rate_dialog_show_later)) return;
        new RateDialogBuilder(activity)
                .setMessage(R.string.rate_dialog_message)
                .setPositiveButtonText(R.string.rate_dialog_rate)
                .setNegativeButtonText(R.string.rate_dialog_later)
                .build(RateDialog.class)
                .show(activity.getSupportFragmentManager(), null);
    }

    @Override
    protected void onPositiveButtonClicked() {
        Prefs.putBoolean(R.string.pref_rate_dialog_show_later, true);
        try {
            startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + getActivity().getPackageName())));
        } catch (ActivityNotFoundException ignored) {
        }
    }

    @Override
    protected void onNegativeButtonClicked() {
        Prefs.putBoolean(R.string.pref_rate_dialog_show_later, true);
    }

    private static class RateDialogBuilder extends BaseDialogBuilder<RateDialogBuilder> {

        RateDialogBuilder(Context context) {
            super(context);
        }
    }
}
