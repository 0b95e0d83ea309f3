/*
 * Books a paid class for a user with no covering membership. The test opens the schedule item,
 * presses reserve, and drives ReserveDialogFragment through SKU choice, debit, top-up and the
 * payment WebView in PaymoFragmentDialog. payThroughPage plays that page twice. The first time it
 * lands on the fail URL and expects the SKU list back with the class still unbooked. The second
 * time it marks the transaction paid in the stub billing and follows the page's redirect, after
 * which finishing books the class. paymo finds the payment fragment, follow reads a redirect
 * target, and texts gathers a view tree's texts for matching.
 */
package com.elsanor.mobifitnessdemo.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.TimetableAppTest;
import com.elsanor.mobifitnessdemo.activity.ScheduleItemActivity;
import com.elsanor.mobifitnessdemo.api.services.ScheduleService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.BillingTestHooks;
import stubserver.StubServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReserveDialogFragmentTest extends TimetableAppTest {

    @Test
    public void paidClassAsksForMembershipDebitsAndIsBookedOnlyWhenPaymentGoesThrough() throws Exception {
        startLoggedIn("79004445566", "ivan2018");
        // The returned id names the class whose reserved state is later read straight from the
        // database.
        String id = nextClassId("c1h", "+03:00", 1, 3, 5, 7);
        ScheduleItemActivity screen = Robolectric.buildActivity(ScheduleItemActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ScheduleItemActivity.class)
                        .putExtras(ScheduleItemActivity.getIntentExtras(id, 1L))).setup().get();
        String reserve = screen.getString(R.string.schedule_item_reserve);
        // The reserve label appears only after the item loads, so the screen's gathered texts are
        // polled for it.
        waitWithClock(() -> texts(screen).contains(reserve));
        clickText(screen, reserve);
        // The dialog is looked up by a fragment tag equal to the class's simple name.
        waitWithClock(() -> screen.getSupportFragmentManager().findFragmentByTag(ReserveDialogFragment.class.getSimpleName()) != null);
        Dialog dialog = ((ReserveDialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag(ReserveDialogFragment.class.getSimpleName())).getDialog();

        // unpaid: the payment page offers only to cancel
        payThroughPage(screen, dialog, false);
        waitWithClock(() -> dialog.findViewById(R.id.dialog_reserve_sku_list).isShown());
        // The database is read directly to show that the unpaid attempt left the class free.
        assertFalse(ScheduleService.getInstance().getItemFromDbSync(id).isReserved());

        // paid by the billing switch of the tests: the page goes on to success and the class is booked
        payThroughPage(screen, dialog, true);
        waitWithClock(() -> dialog.findViewById(R.id.dialog_reserve_finish).isShown());
        dialog.findViewById(R.id.dialog_reserve_finish).performClick();
        waitWithClock(() -> ScheduleService.getInstance().getItemFromDbSync(id).isReserved());
        // The screen then shows the reserved message as well as the stored state.
        assertTrue(texts(screen).contains(screen.getString(R.string.pre_entry_message_reserved)));
    }

    /** Picks the Reformer 1-class SKU, agrees to debit and to top up, and plays the payment page's WebView. */
    private static void payThroughPage(ScheduleItemActivity screen, Dialog dialog, boolean paid) throws Exception {
        ExpandableListView skus = dialog.findViewById(R.id.dialog_reserve_sku_list);
        // The shadow list creates its child views only through populateItems, so rows can be
        // searched only after the adapter is filled.
        waitWithClock(() -> skus.isShown() && skus.getAdapter() != null && skus.getAdapter().getCount() > 1);
        shadowOf(skus).populateItems();
        View select = null;
        // Rows without a select action are skipped, and the loop stops at the first row whose
        // texts include the Reformer SKU.
        for (int i = 0; i < skus.getChildCount() && select == null; i++) {
            View row = skus.getChildAt(i);
            if (row.findViewById(R.id.shop_item_action_select) != null && String.valueOf(texts(row)).contains("Reformer, 1 class")) {
                select = row.findViewById(R.id.shop_item_action_select);
            }
        }
        select.performClick();
        waitWithClock(() -> dialog.findViewById(R.id.purchaseButton).isShown());
        dialog.findViewById(R.id.purchaseButton).performClick();
        waitWithClock(() -> dialog.findViewById(R.id.dialog_reserve_continue).isShown());
        dialog.findViewById(R.id.dialog_reserve_continue).performClick();   // debit for the SKU
        // The second continue is clicked only when the question text is set and no payment
        // fragment exists yet, which keeps the debit step from being clicked twice.
        waitWithClock(() -> dialog.findViewById(R.id.dialog_reserve_continue).isShown()
                && ((android.widget.TextView) dialog.findViewById(R.id.dialog_reserve_question)).getText().length() > 0
                && paymo(screen) == null);
        dialog.findViewById(R.id.dialog_reserve_continue).performClick();   // top up the debt
        waitWithClock(() -> paymo(screen) != null && paymo(screen).getView() != null);
        WebView web = (WebView) paymo(screen).getView();
        // The payment page address is the URL the WebView shadow last recorded as loaded.
        String link = shadowOf(web).getLastLoadedUrl();
        // The stub's latest transaction is marked paid before the page is followed, so its
        // redirect leads onward to success.
        if (paid) BillingTestHooks.setPaid(StubServer.lastTransactionId());
        // unpaid, the page only offers its Cancel link
        String landed = paid ? follow(link) : link + "/mobifitness/fail";
        // The WebView's client is told the page finished at the landed URL, and that URL decides
        // whether the dialog moves on or returns to the SKU list.
        shadowOf(web).getWebViewClient().onPageFinished(web, landed);
    }

    private static Fragment paymo(ScheduleItemActivity screen) {
        // Returns the first PaymoFragmentDialog attached to the screen, or null while there is
        // none.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) if (f instanceof PaymoFragmentDialog) return f;
        return null;
    }

    /** Where the payment page leads when loaded: its redirect, if any. */
    private static String follow(String link) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(link).openConnection();
        // Redirects are not followed, so the Location header of the first response is read; if it
        // is absent, the link itself is returned.
        c.setInstanceFollowRedirects(false);
        String location = c.getHeaderField("Location");
        c.disconnect();
        return location != null ? location : link;
    }

    private static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        // Depth-first: a view's own text comes before its children's, and each text ends in a
        // newline, so contains checks work across the whole tree.
        if (view instanceof android.widget.TextView) sb.append(((android.widget.TextView) view).getText()).append('\n');
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) sb.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }
}
