package com.elsanor.mobifitnessdemo.activity;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.elsanor.mobifitnessdemo.MoneyFormsTestSupport;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.dialogs.FreezeDialogFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;

public class ServiceKitActivityTest extends MoneyFormsTestSupport {

    private static ServiceKitActivity open(String serviceId, boolean membership) {
        ServiceKitActivity activity = Robolectric.buildActivity(ServiceKitActivity.class,
                ServiceKitActivity.createIntent(RuntimeEnvironment.getApplication(), serviceId, membership)).setup().get();
        waitUntil(() -> activity.findViewById(R.id.service_kit_title) != null);
        return activity;
    }

    private static String text(ServiceKitActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static com.google.gson.JsonObject service(String id) {
        for (com.google.gson.JsonElement e : user("u1").getAsJsonArray("services")) {
            if (id.equals(e.getAsJsonObject().get("id").getAsString())) return e.getAsJsonObject();
        }
        throw new AssertionError(id);
    }

    @Test
    public void membershipFreezesForTheChosenDays() {
        logInAnna();
        ServiceKitActivity activity = open("u1-s1", true);
        assertEquals("Unlimited, 12 months", text(activity, R.id.service_kit_title));
        activity.findViewById(R.id.freeze_action).performClick();
        idle(1000);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(FreezeDialogFragment.class.getSimpleName());
        dialog.getDialog().findViewById(R.id.freeze).performClick();
        waitUntil(() -> { idle(500); return "Frozen".equals(service("u1-s1").get("status").getAsString()); });
    }
}
