/*
 * Drives the app without a device. A `screen` variable holds the current activity, and one loop
 * alternates between two steps: settling the main looper to pick up any activity the app started,
 * and spending one queued tap on the current screen. Activity starts are always followed before
 * the next tap is taken. A tap is never spent on a screen that is about to be replaced.
 */
package com.elsanor.mobifitnessdemo;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not a test: run by name). The host's part only: the launcher intent
 * starts the app as Android would, the main looper runs, each activity the app starts is created,
 * and the screen reached is printed with the texts it shows. -Dstart.taps="A|B" lets a person tap
 * the views showing those texts, one per screen, in order.
 */
@RunWith(AppTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Empty or blank entries are dropped and the rest trimmed, so " Clubs || Home " queues
        // just "Clubs" then "Home"; an unset property queues nothing.
        String taps = System.getProperty("start.taps", "");
        Deque<String> pending = new ArrayDeque<>();
        for (String tap : taps.split("\\|")) if (!tap.trim().isEmpty()) pending.add(tap.trim());

        // The launch intent resolves the app's launcher activity, whose component names the class
        // to build.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
        // Each pass either follows a new activity without using a tap, or uses one tap. The loop
        // ends when the taps run out or a text is not found, and any taps left are dropped.
        while (true) {
            // After a tap that starts nothing, this waits the full budget before the next tap is
            // tried on the same screen.
            Intent next = settle();
            if (next != null) {
                screen = Robolectric.buildActivity(activityClass(next), next).setup().get();
                continue;
            }
            if (pending.isEmpty()) break;
            String text = pending.poll();
            // Lets results posted from io threads reach the views before searching them.
            settleLooper();
            if (!tap(screen.getWindow().getDecorView(), text)) {
                System.out.println("[start] no view shows \"" + text + "\"");
                break;
            }
            System.out.println("[start] tapped \"" + text + "\"");
        }
        // Runs after the last tap as well, so the printed texts show its effect.
        settleLooper();
        System.out.println("[start] screen reached: " + screen.getClass().getName()
                + " \"" + screen.getTitle() + "\"");
        printTexts(screen.getWindow().getDecorView());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        // Relies on the intent naming an explicit component; the class is loaded by that name and
        // cast unchecked.
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    /** Runs the looper while the app works (its network calls run on io threads). */
    private static Intent settle() throws InterruptedException {
        // A wall-clock budget of 8 seconds, polled every 50 ms. getNextStartedActivity removes the
        // intent it returns, so each start is followed once.
        long end = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                System.out.println("[start] the app started " + next.getComponent().getClassName());
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /**
     * Twenty rounds of 50 ms give background work about one second to post back to the main
     * looper.
     */
    private static void settleLooper() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    /**
     * Searches depth-first for a shown TextView with exactly this text. When such a view has no
     * clickable ancestor and sits in no list, it gives false and the search goes on with later
     * siblings.
     */
    private static boolean tap(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            // Walks up from the text itself. The walk stops at the first parent that is not a
            // View, the top of the hierarchy.
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                // List rows are clicked as items at their position rather than through
                // performClick, since a row's click goes through the AdapterView.
                if (v.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) v.getParent();
                    int position = list.getPositionForView(v);
                    return list.performItemClick(v, position, list.getItemIdAtPosition(position));
                }
                if (v.isClickable()) return v.performClick();
            }
            return false;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (tap(group.getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * Hidden subtrees are skipped whole. A multi-line text prints as its lines, so "Ivan\nPetrov"
     * gives [Ivan, Petrov].
     */
    private static void printTexts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("[start]   " + Arrays.toString(((TextView) view).getText().toString().split("\n")));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
