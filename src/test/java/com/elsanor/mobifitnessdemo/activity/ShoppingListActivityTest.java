/*
 * Tests buying an item from the home club's store, paid from the member's deposit. buy() walks
 * through the store to the purchase button. Each test then accepts the confirmation dialogs and
 * checks the stub server's records: how many services with a given title the user has and the
 * deposit balance. The first test covers a deposit that holds enough money; the second covers a
 * shortfall that is paid in the browser.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;
import android.widget.ExpandableListView;

import com.elsanor.mobifitnessdemo.MoneyFormsTestSupport;
import com.elsanor.mobifitnessdemo.R;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class ShoppingListActivityTest extends MoneyFormsTestSupport {

    /** Opens the store of the home club, the nomenclature and the SKU's details, and presses buy. */
    private static ShoppingListActivity buy(String nomenclature, String sku) {
        ShoppingListActivity activity = Robolectric.buildActivity(ShoppingListActivity.class,
                ShoppingListActivity.getBasicIntent(RuntimeEnvironment.getApplication(), 1)).setup().get();
        ExpandableListView list = activity.findViewById(R.id.listView);
        waitFor(() -> findText(list, nomenclature) != null);
        // The nomenclature group is expanded with a list item click at its flat position and id,
        // the same path a tap on the row takes.
        View group = row(list, nomenclature);
        int position = list.getPositionForView(group);
        list.performItemClick(group, position, list.getItemIdAtPosition(position));
        waitFor(() -> findText(list, sku) != null);
        View item = row(list, sku);
        View select = item.findViewById(R.id.shop_item_action_select);
        (select.getVisibility() == View.VISIBLE ? select : item).performClick();
        waitFor(() -> activity.findViewById(R.id.purchaseButton) != null);
        activity.findViewById(R.id.purchaseButton).performClick();
        return activity;
    }

    private static View row(ExpandableListView list, String text) {
        View v = findText(list, text);
        assertNotNull(text, v);
        while (v.getParent() != list) v = (View) v.getParent();
        return v;
    }

    /**
     * Counts the user's services whose title matches exactly; duplicates count once each.
     */
    private static int count(String user, String title) {
        int n = 0;
        for (JsonElement e : user(user).getAsJsonArray("services")) {
            if (title.equals(e.getAsJsonObject().get("title").getAsString())) n++;
        }
        return n;
    }

    @Test
    public void skuIsDebitedFromTheDepositAfterConfirmation() {
        logIn("1000001", "anna2018", 1);
        buy("Towel service", "Towel, 10 visits");
        pressPositive();
        // Anna already has one towel service, so a successful purchase brings the count to 2.
        waitFor(() -> count("u1", "Towel service") == 2);
        // The deposit covers the price and ends at 1000 after the debit.
        assertEquals(1000, item("u1", "deposits", "u1-regular").get("balance").getAsDouble(), 0.001);
    }

    @Test
    public void missingSumIsPaidAndTheSkuDebitedAgain() throws Exception {
        logIn("1000004", "maria2018", 1);
        ShoppingListActivity activity = buy("Towel service", "Towel, 10 visits");
        // Maria's purchase needs two confirmations before the browser payment.
        pressPositive();
        pressPositive();
        payInBrowser(activity, true);
        waitFor(() -> count("u4", "Towel service") == 1);
        // The deposit ends at 0: the paid sum went in and the item's price was debited from it.
        assertEquals(0, item("u4", "deposits", "u4-regular").get("balance").getAsDouble(), 0.001);
    }
}
