package com.elsanor.mobifitnessdemo;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.api.services.LoginService;
import com.elsanor.mobifitnessdemo.dialogs.PaymoFragmentDialog;
import com.elsanor.mobifitnessdemo.settings.AccountSettingsService;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettingsService;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Observable;
import stubserver.BillingTestHooks;
import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Base of the membership, money and form screens' tests: sign-in, dialogs, the payment page. */
public abstract class MoneyFormsTestSupport extends AppTest {

    /**
     * The app's snackbar queue is a process-wide singleton that waits for the shown one to hide; the
     * hiding is posted on the main looper, which Robolectric clears between tests, so let it run.
     */
    @After
    public void letSnackbarsHide() {
        idle(5000);
    }

    /** Runs the main looper until the observable gives its first value; its error fails the test. */
    @SuppressWarnings("unchecked")
    protected static <T> T await(Observable<T> observable) {
        AtomicReference<Object[]> box = new AtomicReference<>();
        observable.first().subscribe(v -> box.set(new Object[]{v}), e -> box.set(new Object[]{null, e}));
        waitUntil(() -> box.get() != null);
        if (box.get().length == 2) throw new AssertionError((Throwable) box.get()[1]);
        return (T) box.get()[0];
    }

    /** Lets the main looper's clock run on (view animations, delayed posts). */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** waitUntil, with the main looper's clock running on meanwhile. */
    protected static void waitFor(java.util.concurrent.Callable<Boolean> condition) {
        waitUntil(() -> {
            idle(200);
            return condition.call();
        });
    }

    /** What the splash loads before any screen: the franchise settings and the clubs. */
    protected static void loadFranchiseAndClubs() {
        await(FranchiseSettingsService.getInstance().getFranchiseSettings());
        await(ClubService.getInstance().getClubs());
    }

    /** The forms the server stored, newest last. */
    protected static com.google.gson.JsonArray formsSent() {
        return new JsonParser().parse(StubServer.formsSent()).getAsJsonArray();
    }

    /** What the splash and the card login do: franchise and clubs loaded, signed in by card, home club set. */
    protected static void logIn(String card, String password, long clubId) {
        loadFranchiseAndClubs();
        await(LoginService.getInstance().oldLogin(card, password, clubId));
        await(AccountSettingsService.getInstance().getAccountSettings());
    }

    /** The stand-in server's stored data of a user. */
    protected static JsonObject user(String id) {
        return new JsonParser().parse(StubServer.userData(id)).getAsJsonObject();
    }

    /** The item of the user's list (services, debts, deposits...) with this id. */
    protected static JsonObject item(String userId, String list, String id) {
        for (JsonElement e : user(userId).getAsJsonArray(list)) {
            if (id.equals(e.getAsJsonObject().get("id").getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    /** The view showing exactly this text under root (a list row's view, a snackbar...), or null. */
    protected static View findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    protected static boolean shows(Activity activity, int stringRes) {
        idle(100);
        return findText(activity.getWindow().getDecorView(), activity.getString(stringRes)) != null;
    }

    /** Waits for an alert dialog to show and presses its button (DialogInterface.BUTTON_*). */
    protected static void pressDialogButton(int which) {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(which).performClick();
        idle(500);
    }

    protected static void pressPositive() {
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Plays the customer in the payment dialog's browser: opens the link the dialog loads from the
     * payment stand-in; a paid payment redirects to its success page, an unpaid one is cancelled by
     * the page's own cancel link. The dialog's client is told the page it finished on.
     */
    protected static void payInBrowser(FragmentActivity activity, boolean paid) throws Exception {
        AtomicReference<WebView> web = new AtomicReference<>();
        waitFor(() -> {
            PaymoFragmentDialog d = (PaymoFragmentDialog) activity.getSupportFragmentManager()
                    .findFragmentByTag(PaymoFragmentDialog.class.getSimpleName());
            web.set(d == null ? null : (WebView) d.getView());
            return web.get() != null;
        });
        String link = shadowOf(web.get()).getLastLoadedUrl();
        if (paid) assertTrue(BillingTestHooks.setPaid(StubServer.lastTransactionId()));
        HttpURLConnection c = (HttpURLConnection) new URL(link).openConnection();
        String page;
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, StandardCharsets.UTF_8.name())) {
            page = s.useDelimiter("\\A").hasNext() ? s.next() : "";
        }
        String at = c.getURL().toString();
        if (at.equals(link)) {
            Matcher m = Pattern.compile("href=\"([^\"]*mobifitness/fail)\"").matcher(page);
            assertTrue(page, m.find());
            at = m.group(1);
        }
        shadowOf(web.get()).getWebViewClient().onPageFinished(web.get(), at);
    }
}
