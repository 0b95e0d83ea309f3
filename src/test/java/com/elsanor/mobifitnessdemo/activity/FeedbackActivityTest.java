/*
 * Drives the feedback screen under Robolectric for a logged-in member and checks the form it
 * submits, read back through formsSent(). Each sending test fills the message field, presses the
 * send menu item, and waits for the activity to finish before it reads the first sent form's JSON.
 * That body carries the topic name, the message, the card number and any uploaded image path. An
 * empty message is checked through the latest toast and an empty form list. A franchise whose
 * feedbackTopics setting is empty is checked to hide the topic spinner and still send.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.elsanor.mobifitnessdemo.MoneyFormsTestSupport;
import com.elsanor.mobifitnessdemo.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FeedbackActivityTest extends MoneyFormsTestSupport {

    /**
     * Builds and fully sets up the activity, then selects topic index 1. The wait comes first
     * because setSelection has nothing to select before the spinner has an adapter. The first test
     * relies on index 1 being the Trainers topic.
     */
    private static FeedbackActivity open() {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class)).setup().get();
        waitFor(() -> ((Spinner) activity.findViewById(R.id.spinner)).getAdapter() != null);
        ((Spinner) activity.findViewById(R.id.spinner)).setSelection(1);
        return activity;
    }

    @Test
    public void feedbackIsSentWithItsTopicAndMessage() {
        logIn("1000001", "anna2018", 1);
        FeedbackActivity activity = open();
        ((EditText) activity.findViewById(R.id.message)).setText("The sauna was cold");
        // Sending is a menu action, so it goes through the shadow's clickMenuItem rather than a
        // view click.
        shadowOf(activity).clickMenuItem(R.id.menu_send);
        // The activity finishing is the cue that submission has completed; the sent forms are read
        // only after it.
        waitFor(activity::isFinishing);
        JsonObject form = formsSent().get(0).getAsJsonObject();
        assertEquals("feedback", form.get("form").getAsString());
        JsonObject body = form.getAsJsonObject("body");
        assertEquals("Trainers", body.get("topicname").getAsString());
        // startsWith rather than equals, so the check still holds if text follows what was typed.
        assertTrue(body.get("message").getAsString().startsWith("The sauna was cold"));
        // The card field must match the number used in logIn above.
        assertEquals("1000001", body.get("card").getAsString());
    }

    @Test
    public void attachedPhotoIsUploadedWithTheForm() throws Exception {
        logIn("1000001", "anna2018", 1);
        FeedbackActivity activity = open();
        ((EditText) activity.findViewById(R.id.message)).setText("See the broken locker");
        // The attach tap starts a picker activity. The test answers it with receiveResult and a
        // file Uri, so no real picker runs.
        activity.findViewById(R.id.attachFileView).performClick();
        // Writes a real 8x8 ARGB PNG to a temporary file so the app has image data it can decode
        // and upload.
        java.io.File photo = java.io.File.createTempFile("locker", ".png");
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), android.app.Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(photo)));
        shadowOf(activity).clickMenuItem(R.id.menu_send);
        waitFor(activity::isFinishing);
        // The image field holding an uploads path shows that the photo was uploaded and its server
        // path was put into the form.
        assertTrue(formsSent().get(0).getAsJsonObject().getAsJsonObject("body").get("image").getAsString()
                .contains("/stub/uploads/"));
    }

    @Test
    public void emptyMessageIsRefused() {
        logIn("1000001", "anna2018", 1);
        FeedbackActivity activity = open();
        shadowOf(activity).clickMenuItem(R.id.menu_send);
        // Refusal does not finish the activity, so the test idles for a fixed span before checking
        // the toast and that no form went out.
        idle(1000);
        assertEquals(activity.getString(R.string.feedback_message_is_required), ShadowToast.getTextOfLatestToast());
        assertEquals(0, formsSent().size());
    }

    @Test
    public void feedbackIsSentWhenTheFranchiseHasNoTopics() {
        // Set before logging in and opening the screen, so the screen is built from a topic list
        // with zero entries.
        StubServer.setFranchiseSetting("feedbackTopics", new ArrayList<>());
        logIn("1000001", "anna2018", 1);
        // Built directly instead of through open(), because open() selects index 1 on a spinner
        // that is hidden here.
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class)).setup().get();
        waitFor(() -> activity.findViewById(R.id.spinner).getVisibility() == View.GONE);
        ((EditText) activity.findViewById(R.id.message)).setText("The sauna was cold");
        shadowOf(activity).clickMenuItem(R.id.menu_send);
        waitFor(activity::isFinishing);
        assertTrue(formsSent().get(0).getAsJsonObject().getAsJsonObject("body").get("message").getAsString()
                .startsWith("The sauna was cold"));
    }
}
