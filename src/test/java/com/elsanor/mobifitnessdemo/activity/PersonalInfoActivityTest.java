/*
 * Exercises the personal info screen of a logged-in customer: editing the last name and the card
 * number and saving them, tapping the card row to open the barcode screen, and keeping edit mode
 * across a stop and restart. open logs in the customer of club 1 and waits for the scroll view to
 * show, which marks the loaded form. The tests then find fields by their shown text through
 * text(). Saved values are checked by awaiting account settings again, not by reading the screen
 * alone.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.elsanor.mobifitnessdemo.AccountTestSupport;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.settings.AccountSettingsService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PersonalInfoActivityTest extends AccountTestSupport {

    private static PersonalInfoActivity open() {
        loggedIn(1, "anna@example.com", "anna2018");
        PersonalInfoActivity info = Robolectric.buildActivity(PersonalInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PersonalInfoActivity.class)).setup().get();
        waitUntil(() -> info.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
        return info;
    }

    @Test
    public void editedNameIsSavedOnServer() {
        PersonalInfoActivity info = open();
        TextView lastName = text(info, "Petrova");
        // Fields are read-only until the edit menu item is clicked.
        assertFalse(lastName.isEnabled());
        shadowOf(info).clickMenuItem(R.id.menu_edit);
        assertTrue(lastName.isEnabled());
        lastName.setText("Volkova");
        shadowOf(info).clickMenuItem(R.id.menu_save);
        // After saving, the form is drawn anew, so a different and disabled TextView holding
        // "Volkova" shows that the save finished and edit mode ended.
        waitUntil(() -> text(info, "Volkova") != lastName && !text(info, "Volkova").isEnabled());
        // The last name is read back from settings awaited after the save, not from the text just
        // typed.
        assertEquals("Volkova", await(AccountSettingsService.getInstance().getAccountSettings()).getCustomer().getLastName());
    }

    @Test
    public void enteredCardNumberIsSavedOnServer() {
        PersonalInfoActivity info = open();
        shadowOf(info).clickMenuItem(R.id.menu_edit);
        TextView card = text(info, "1000001");
        assertTrue(card.isEnabled());
        card.setText("1000077");
        shadowOf(info).clickMenuItem(R.id.menu_save);
        waitUntil(() -> text(info, "1000077") != card && !text(info, "1000077").isEnabled());
        assertEquals("1000077", await(AccountSettingsService.getInstance().getAccountSettings()).getCustomer().getCard());
    }

    @Test
    public void cardRowShowsBarcode() {
        PersonalInfoActivity info = open();
        View number = text(info, "1000001");
        int[] xy = new int[2];
        number.getLocationInWindow(xy);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) { // a finger's tap on the row
            // A down event and then an up event, 5 pixels inside the number's top-left corner and
            // sent through the decor view, reach the row's touch handling as a tap would.
            info.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, xy[0] + 5, xy[1] + 5, 0));
        }
        BarCodeActivity barcode = followStartedActivity(BarCodeActivity.class);
        // The barcode screen shows the card number, a line break, then the full name.
        assertEquals("1000001\nPetrova Anna Sergeevna", ((TextView) barcode.findViewById(R.id.text)).getText().toString());
        // The barcode image is drawn asynchronously, so the test waits for a drawable.
        waitUntil(() -> ((android.widget.ImageView) barcode.findViewById(R.id.image)).getDrawable() != null);
    }

    @Test
    public void editsStayEditableAfterTheScreenResumes() {
        loggedIn(1, "anna@example.com", "anna2018");
        ActivityController<PersonalInfoActivity> controller = Robolectric.buildActivity(PersonalInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PersonalInfoActivity.class)).setup();
        PersonalInfoActivity info = controller.get();
        waitUntil(() -> info.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
        shadowOf(info).clickMenuItem(R.id.menu_edit);
        text(info, "Petrova").setText("Volkova");
        // After the full pause, stop, restart, start and resume, the form shows again and must
        // keep the typed last name editable.
        controller.pause().stop().restart().start().resume();
        waitUntil(() -> info.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
        // Idle time lets any work started on resume finish before edit mode is checked.
        idleFor(1500);
        assertTrue(text(info, "Volkova").isEnabled());
    }
}
