package com.elsanor.mobifitnessdemo.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.elsanor.mobifitnessdemo.MoneyFormsTestSupport;
import com.elsanor.mobifitnessdemo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class DebtManagementActivityTest extends MoneyFormsTestSupport {

    private static DebtManagementActivity open() {
        DebtManagementActivity activity = Robolectric.buildActivity(DebtManagementActivity.class,
                DebtManagementActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        waitUntil(() -> ((RecyclerView) activity.findViewById(R.id.list)).getChildCount() > 0);
        return activity;
    }

    /** The row of the debt list that shows this text. */
    private static View row(DebtManagementActivity activity, String text) {
        RecyclerView list = activity.findViewById(R.id.list);
        View v = findText(list, text);
        assertNotNull(text, v);
        while (v.getParent() != list) v = (View) v.getParent();
        return v;
    }

    @Test
    public void selectedDebtIsPaidFromItsDeposit() {
        logIn("1000001", "anna2018", 1);
        DebtManagementActivity activity = open();
        row(activity, "Towel rental").findViewById(R.id.checkbox).performClick();
        activity.findViewById(R.id.summary_action).performClick();
        waitUntil(activity::isFinishing);
        assertNull(item("u1", "debts", "d1"));
        assertEquals(1350, item("u1", "deposits", "u1-regular").get("balance").getAsDouble(), 0.001);
    }

    @Test
    public void debtBeyondTheBalanceCannotBeSelected() {
        logIn("1000002", "ivan2018", 1);
        DebtManagementActivity activity = open();
        View box = row(activity, "Locker rental").findViewById(R.id.checkbox);
        box.performClick();
        assertFalse(activity.findViewById(R.id.summary_action).isEnabled());
        assertNotNull(item("u2", "debts", "d3"));
    }

    @Test
    public void unpaidTopUpIsCancelledAndBooksNothing() throws Exception {
        logIn("1000002", "ivan2018", 1);
        DebtManagementActivity activity = open();
        activity.findViewById(R.id.debt_deposit_replenish).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.text)).setText("300");
        pressPositive();
        payInBrowser(activity, false);
        waitUntil(() -> shows(activity, R.string.purchase_snackbar_failure));
        assertEquals(0, item("u2", "deposits", "u2-regular").get("balance").getAsDouble(), 0.001);
    }

    @Test
    public void debtIsDebitedAgainOnceThePaymentGoesThrough() throws Exception {
        logIn("1000002", "ivan2018", 2);
        DebtManagementActivity activity = open();
        row(activity, "Locker rental").findViewById(R.id.purchase).performClick();
        payInBrowser(activity, true);
        waitUntil(() -> item("u2", "debts", "d3") == null);
        assertNotNull(item("u2", "debts", "d2"));
        assertEquals(0, item("u2", "deposits", "u2-regular").get("balance").getAsDouble(), 0.001);
    }
}
