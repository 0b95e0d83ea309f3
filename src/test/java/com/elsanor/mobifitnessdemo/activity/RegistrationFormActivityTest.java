package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.AccountTestSupport;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.services.LoginService;
import com.elsanor.mobifitnessdemo.settings.AccountSettingsService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

public class RegistrationFormActivityTest extends AccountTestSupport {

    /** A new phone confirmed by SMS, as the login leaves it before the form. */
    private static RegistrationFormActivity openForNewPhone() {
        startedWithClub(1);
        await(LoginService.getInstance().recoverAccountv6("79005550022"));
        await(LoginService.getInstance().confirmSmsCode(Integer.parseInt(StubServer.lastSmsCode("79005550022"))));
        RegistrationFormActivity form = Robolectric.buildActivity(RegistrationFormActivity.class,
                RegistrationFormActivity.createIntent(RuntimeEnvironment.getApplication(), null)).setup().get();
        waitUntil(() -> views(form.findViewById(R.id.additionalInfoContainer), android.widget.EditText.class).size() > 2);
        return form;
    }

    @Test
    public void filledFormCreatesAccountAndShowsWelcome() {
        RegistrationFormActivity form = openForNewPhone();
        field(form, 0).setText("Lebedeva");
        field(form, 1).setText("Maria");
        form.findViewById(R.id.confirmButton).performClick();
        waitUntil(form::isFinishing);
        assertEquals(10, org.robolectric.Shadows.shadowOf(form).getResultCode());
        await(AccountSettingsService.getInstance().getAccountSettings());
        assertEquals("Maria", AccountSettingsService.getInstance().getSettingsFromCache().getCustomer().getFirstName());
    }

    @Test
    public void emptyRequiredFieldIsMarkedAndNothingSent() {
        RegistrationFormActivity form = openForNewPhone();
        field(form, 1).setText("Maria");
        form.findViewById(R.id.confirmButton).performClick();
        assertNotNull(field(form, 0).getError());
        assertFalse(form.isFinishing());
    }
}
