/*
 * Drives the debt screen against the stub server's stored users, debts and deposits. open builds
 * the screen and waits for its first rows. row climbs from a view showing a text to the list's
 * direct child, so that row's checkbox or purchase button can be tapped. balance and item read the
 * server's records afterwards. The tests cover paying a selected debt from its deposit, a debt
 * larger than the balance, a cancelled and a completed browser payment, the profile's top-up path,
 * and a user without a full name.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.elsanor.mobifitnessdemo.MoneyFormsTestSupport;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.activity.v3.ProfileActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class DebtManagementActivityTest extends MoneyFormsTestSupport {

    private static DebtManagementActivity open() {
        DebtManagementActivity activity = Robolectric.buildActivity(DebtManagementActivity.class,
                DebtManagementActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        // The list fills asynchronously; returning only after it has child views lets callers look
        // up rows at once.
        waitFor(() -> ((RecyclerView) activity.findViewById(R.id.list)).getChildCount() > 0);
        return activity;
    }

    /** The row of the debt list that shows this text. */
    private static View row(DebtManagementActivity activity, String text) {
        RecyclerView list = activity.findViewById(R.id.list);
        View v = findText(list, text);
        // Fails with the text as the message if no view shows it, instead of a null pointer in the
        // parent walk below.
        assertNotNull(text, v);
        while (v.getParent() != list) v = (View) v.getParent();
        return v;
    }

    /**
     * Reads a deposit's balance from the stub server's records for that user, under its deposits
     * collection.
     */
    private static double balance(String user, String deposit) {
        return item(user, "deposits", deposit).get("balance").getAsDouble();
    }

    @Test
    public void selectedDebtIsPaidFromItsDeposit() {
        logIn("1000001", "anna2018", 1);
        DebtManagementActivity activity = open();
        row(activity, "Towel rental").findViewById(R.id.checkbox).performClick();
        // Lets the selection reach the summary bar before its action is tapped.
        idle(500);
        activity.findViewById(R.id.summary_action).performClick();
        waitFor(activity::isFinishing);
        assertNull(item("u1", "debts", "d1"));
        // The paid debt d1 is gone from the server, and its cost has come out of u1-regular,
        // leaving 1350.
        assertEquals(1350, balance("u1", "u1-regular"), 0.001);
    }

    @Test
    public void debtBeyondTheBalanceCannotBeSelected() {
        logIn("1000004", "maria2018", 1);
        DebtManagementActivity activity = open();
        row(activity, "Locker rental").findViewById(R.id.checkbox).performClick();
        idle(500);
        // The locker debt costs more than the account's deposit holds, so selecting it leaves the
        // pay action disabled.
        assertFalse(activity.findViewById(R.id.summary_action).isEnabled());
    }

    @Test
    public void unpaidTopUpIsCancelledAndBooksNothing() throws Exception {
        logIn("1000004", "maria2018", 1);
        DebtManagementActivity activity = open();
        activity.findViewById(R.id.debt_deposit_replenish).performClick();
        // The replenish button asks for the amount in a dialog; the test waits until the dialog
        // shows before typing 300.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.text)).setText("300");
        pressPositive();
        // The browser payment is not completed, so the top-up must fail, the balance must stay at
        // 100, and debt d4 must remain.
        payInBrowser(activity, false);
        waitFor(() -> shows(activity, R.string.purchase_snackbar_failure));
        assertEquals(100, balance("u4", "u4-regular"), 0.001);
        assertNotNull(item("u4", "debts", "d4"));
    }

    @Test
    public void debtIsDebitedAgainOnceThePaymentGoesThrough() throws Exception {
        logIn("1000004", "maria2018", 2);
        DebtManagementActivity activity = open();
        row(activity, "Locker rental").findViewById(R.id.purchase).performClick();
        // This time the browser payment goes through.
        payInBrowser(activity, true);
        // The debt leaves the server only once the payment has been processed, so the test polls
        // for it; the deposit then ends at 0.
        waitFor(() -> item("u4", "debts", "d4") == null);
        assertEquals(0, balance("u4", "u4-regular"), 0.001);
    }

    /** Taps the v3 profile's "Top up" row once the profile has loaded. */
    private static void tapTopUp(ProfileActivity profile) {
        // The profile list loads asynchronously; the tap goes to the Top up text's parent view as
        // the row.
        waitFor(() -> findText(profile.findViewById(R.id.list), "Top up") != null);
        ((View) findText(profile.findViewById(R.id.list), "Top up").getParent()).performClick();
    }

    @Test
    public void profileTopUpOpensTheDebtsWithADebtAndThePaymentForTheAmountWithout() throws Exception {
        logIn("1000001", "anna2018", 1);
        // With a debt outstanding, Top up leads to the debt screen.
        tapTopUp(Robolectric.buildActivity(ProfileActivity.class).setup().get());
        DebtManagementActivity debts = followStartedActivity(DebtManagementActivity.class);
        waitFor(() -> ((RecyclerView) debts.findViewById(R.id.list)).getChildCount() > 0);
        row(debts, "Towel rental").findViewById(R.id.checkbox).performClick();
        idle(500);
        debts.findViewById(R.id.summary_action).performClick();
        waitFor(debts::isFinishing);
        // The debts screen closes while its "The debt is paid." snackbar shows, and its window goes
        // as on a phone; later snackbars still show.
        debts.getWindowManager().removeViewImmediate(debts.getWindow().getDecorView());
        // A fresh profile no longer has the debt paid above, so Top up now asks for an amount.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        tapTopUp(profile);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.text)).setText("abc");
        pressPositive();
        // A non-numeric amount is rejected with the invalid-input message; the dialog is then
        // opened again for a valid amount.
        waitFor(() -> shows(profile, R.string.error_invalid_input));
        tapTopUp(profile);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.text)).setText("500");
        pressPositive();
        payInBrowser(profile, true);
        // The 500 paid is added to the 1350 left after the towel debt was paid.
        waitFor(() -> balance("u1", "u1-regular") == 1350 + 500);
    }

    @Test
    public void paymentNeedsTheFirstAndLastName() {
        logIn("1000005", "nona2018", 2);
        DebtManagementActivity activity = open();
        row(activity, "Towel rental").findViewById(R.id.purchase).performClick();
        // Without a first and last name, the purchase stops at a snackbar, and no payment
        // transaction reaches the stub server.
        waitFor(() -> shows(activity, R.string.purchase_snackbar_fio_missing));
        assertNull(StubServer.lastTransactionId());
    }
}
