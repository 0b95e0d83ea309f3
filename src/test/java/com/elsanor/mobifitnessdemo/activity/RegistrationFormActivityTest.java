/*
 * Checks the registration form shown to a new phone number after SMS confirmation: a filled form
 * creates the account, an empty required field is marked and blocks sending, and typed text
 * survives a pause and resume. formForNewPhone sets up club 1, runs account recovery for the phone
 * and confirms the code last sent to it, then opens the form and waits for its extra fields.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.AccountTestSupport;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.services.LoginService;
import com.elsanor.mobifitnessdemo.settings.AccountSettingsService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

public class RegistrationFormActivityTest extends AccountTestSupport {

    /** A new phone confirmed by SMS, as the login leaves it before the form. */
    private static RegistrationFormActivity openForNewPhone() {
        return formForNewPhone().get();
    }

    private static ActivityController<RegistrationFormActivity> formForNewPhone() {
        startedWithClub(1);
        await(LoginService.getInstance().recoverAccountv6("79005550022"));
        // The SMS code is taken from the server's record for that number and parsed to the int
        // that confirmSmsCode takes.
        await(LoginService.getInstance().confirmSmsCode(Integer.parseInt(StubServer.lastSmsCode("79005550022"))));
        ActivityController<RegistrationFormActivity> controller = Robolectric.buildActivity(RegistrationFormActivity.class,
                RegistrationFormActivity.createIntent(RuntimeEnvironment.getApplication(), null)).setup();
        RegistrationFormActivity form = controller.get();
        // More than two input fields must be built; in these tests field 0 is the last name and
        // field 1 is the first name.
        waitUntil(() -> views(form.findViewById(R.id.additionalInfoContainer), android.widget.EditText.class).size() > 2);
        return controller;
    }

    @Test
    public void filledFormCreatesAccountAndShowsWelcome() {
        RegistrationFormActivity form = openForNewPhone();
        field(form, 0).setText("Lebedeva");
        field(form, 1).setText("Maria");
        form.findViewById(R.id.confirmButton).performClick();
        waitUntil(form::isFinishing);
        // The form closes with result code 10 on success, not with RESULT_OK.
        assertEquals(10, org.robolectric.Shadows.shadowOf(form).getResultCode());
        // The cached settings are read only after getAccountSettings completes.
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

    @Test
    public void enteredValuesStayWhenTheScreenResumes() {
        ActivityController<RegistrationFormActivity> controller = formForNewPhone();
        field(controller.get(), 0).setText("Lebedeva");
        // Pause and resume must not rebuild the fields and lose the typed name.
        controller.pause().resume();
        idleFor(500);
        assertEquals("Lebedeva", field(controller.get(), 0).getText().toString());
    }
}
