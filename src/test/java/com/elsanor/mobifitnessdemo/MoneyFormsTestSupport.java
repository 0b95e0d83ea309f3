package com.elsanor.mobifitnessdemo;

import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.api.services.LoginService;
import com.elsanor.mobifitnessdemo.settings.AccountSettingsService;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettingsService;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import android.os.Looper;

import rx.Observable;

/** Base of the membership, money and form screens' tests (issue 14): signs in through the app's own services. */
public abstract class MoneyFormsTestSupport extends AppTest {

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
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The stand-in server's stored data of a user. */
    protected static com.google.gson.JsonObject user(String id) {
        return new com.google.gson.JsonParser().parse(stubserver.StubServer.userData(id)).getAsJsonObject();
    }

    /** What the splash and the card login do: franchise and clubs loaded, signed in by card, home club set. */
    protected static void logIn(String card, String password, long clubId) {
        await(FranchiseSettingsService.getInstance().getFranchiseSettings());
        await(ClubService.getInstance().getClubs());
        await(LoginService.getInstance().oldLogin(card, password, clubId));
        await(AccountSettingsService.getInstance().getAccountSettings());
    }

    protected static void logInAnna() {
        logIn("1000001", "anna2018", 1);
    }
}
