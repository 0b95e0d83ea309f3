/*
 * Offers to phone a club for a pre-entry schedule item and can open the rate dialog once closed.
 * The item overload filters by the pre-entry rules and hands the club phone to the phone overload.
 * That overload writes the phone and the rate flag into the builder's args. The button and dismiss
 * handlers read both back through getArguments().
 */
package com.elsanor.mobifitnessdemo.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.database.ScheduleItem;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettingsService;
import com.elsanor.mobifitnessdemo.utils.SpellingResHelper;
import com.elsanor.mobifitnessdemo.utils.Utils;

import org.joda.time.DateTime;

public class CallForPreEntryDialog extends BaseDialogFragment {
    private static final String PARAM_PHONE = "PARAM_PHONE";
    private static final String PARAM_SHOW_RATE_DIALOG_ON_DISMISS = "PARAM_SHOW_RATE_DIALOG_ON_DISMISS";

    public static void showDialog(FragmentActivity activity, ScheduleItem item, boolean showRateDialogOnDismiss) {
        if (!shouldShowDialog(item)) return;
        CallForPreEntryDialog.showDialog(activity, item.getClub().getPhone(), showRateDialogOnDismiss);
    }

    /**
     * True only when all checks pass. Example: with start 10:00 and a time-limited end of 12:00,
     * this gives true at 11:00 and false at 12:30; without a time limit the end is never checked.
     * Franchise settings must already be in the cache.
     */
    private static boolean shouldShowDialog(ScheduleItem item) {
        DateTime now = new DateTime();
        return FranchiseSettingsService.getInstance().getFranchiseSettingsFromCache().getFranchise().isPreEntryEnabled()
                && item.isPreEntry()
                && item.isSubscribed()
                && now.isAfter(item.getPreEntryRealStartDate())
                && (!item.isPreEntryTimeLimited() || now.isBefore(item.getPreEntryRealEndDate()));
    }

    public static void showDialog(FragmentActivity activity, String phone, boolean showRateDialogOnDismiss) {
        new CallForPreEntryDialogBuilder(activity)
                .setPhone(phone)
                .setShowRateDialogOnDismiss(showRateDialogOnDismiss)
                .setMessage(SpellingResHelper.getString(R.string.schedule_pre_entry_call))
                .setPositiveButtonText(R.string.schedule_pre_entry_call_button)
                .setNegativeButtonText(R.string.cancel)
                .build(CallForPreEntryDialog.class)
                .show(activity.getSupportFragmentManager(), null);
    }

    public static class CallForPreEntryDialogBuilder extends BaseDialogBuilder<CallForPreEntryDialogBuilder> {

        public CallForPreEntryDialogBuilder(Context context) {
            super(context);
        }

        public CallForPreEntryDialogBuilder setPhone(String phone) {
            args.putString(PARAM_PHONE, phone);
            return this;
        }

        public CallForPreEntryDialogBuilder setShowRateDialogOnDismiss(boolean isShow) {
            args.putBoolean(PARAM_SHOW_RATE_DIALOG_ON_DISMISS, isShow);
            return this;
        }

        /**
         * Same as build(Class) with this dialog class, returning the concrete type without a cast.
         */
        public CallForPreEntryDialog build() {
            return build(CallForPreEntryDialog.class);
        }
    }

    @Override
    protected void onPositiveButtonClicked() {
        // Runs the base handling first, then opens the dialer with the stored phone.
        super.onPositiveButtonClicked();
        Utils.launchTelephoneActivity(getActivity(), getArguments().getString(PARAM_PHONE));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal, whether after calling or cancelling; a missing flag reads as
        // false.
        if (getArguments().getBoolean(PARAM_SHOW_RATE_DIALOG_ON_DISMISS)) {
            RateDialog.showDialog(getActivity());
        }
    }
}
