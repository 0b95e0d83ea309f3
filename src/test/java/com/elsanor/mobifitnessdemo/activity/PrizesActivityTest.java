/*
 * Checks prize redemption for the customer of club 1. The list filters prizes by club and marks
 * those the balance can't cover; a confirmed request spends the points on the server, and the list
 * then reloads and hides buttons the new balance no longer covers. row lays the list out and finds
 * a visible row by its title, because rows are read as laid-out child views.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elsanor.mobifitnessdemo.AppTest;
import com.elsanor.mobifitnessdemo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.LoyaltyTestHooks;

import static com.elsanor.mobifitnessdemo.LoyaltyTestSupport.ANNA;
import static com.elsanor.mobifitnessdemo.LoyaltyTestSupport.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class PrizesActivityTest extends AppTest {

    /** The shown row of the prize, after a layout pass of the list. */
    private static View row(ListView list, String title) {
        // Measuring at exactly 1080 by 4000 pixels and then laying out gives the list its child
        // rows; 4000 pixels is the height the three expected prizes must fit in.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.title)).getText().toString())) return row;
        }
        // Fails the test directly when no visible row carries the title.
        throw new AssertionError("no prize " + title);
    }

    @Test
    public void requestingAPrizeSendsTheFormAndSpendsItsPoints() {
        logIn(ANNA, "anna2018");
        PrizesActivity a = Robolectric.buildActivity(PrizesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PrizesActivity.class)).setup().get();
        ListView list = a.findViewById(R.id.listView);
        // club 1's prizes: two for every club and one for clubs 1 and 2, not club 3's gloves
        waitUntil(() -> list.getAdapter().getCount() == 3);
        View towel = row(list, "Gym towel");
        assertEquals(View.GONE, towel.findViewById(R.id.button).getVisibility());
        // The towel costs more than the balance, so it shows no button and a not-enough-points
        // text that contains 150.
        assertTrue(((TextView) towel.findViewById(R.id.notEnoughPoints)).getText().toString().contains("150"));

        View bottle = row(list, "Water bottle");
        assertEquals(View.VISIBLE, bottle.findViewById(R.id.button).getVisibility());
        bottle.findViewById(R.id.button).performClick();
        // A one-element array lets the waiting lambda hand the dialog out, since a lambda can't
        // assign a local variable.
        AlertDialog[] dialog = new AlertDialog[1];
        waitUntil(() -> {
            for (Fragment f : a.getSupportFragmentManager().getFragments()) {
                if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                    dialog[0] = (AlertDialog) ((DialogFragment) f).getDialog();
                }
            }
            return dialog[0] != null;
        });
        // Clicking the positive button confirms the request for the bottle.
        dialog[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The balance drops to 50 once the bottle's points are spent.
        waitUntil(() -> LoyaltyTestHooks.credits(ANNA) == 50);
        // the list is reloaded against the new balance
        waitUntil(() -> row(list, "Water bottle").findViewById(R.id.button).getVisibility() == View.GONE);
        // fail prints the whole history code string when it does not end with "out".
        if (!LoyaltyTestHooks.historyCodes(ANNA).endsWith("out")) fail(LoyaltyTestHooks.historyCodes(ANNA));
    }
}
