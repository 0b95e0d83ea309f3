/*
 * Exercises the personal-training booking form. formWithFreeSlot fills in the trainer, service and
 * slot through their picker screens, and each test then presses the booking button. One test
 * finishes through the reserve dialog and expects the timetable to start. Another takes the same
 * slot first through PersonalTrainingService and expects the form to stay open with a toast. A
 * third logs in as another user and expects the dialog to offer SKUs to pay for.
 */
package com.elsanor.mobifitnessdemo.activity.personal;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.elsanor.mobifitnessdemo.LoggedInSession;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.activity.ScheduleActivity;
import com.elsanor.mobifitnessdemo.api.services.PersonalTrainingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CreateTrainingActivityTest extends LoggedInSession {

    @Test
    public void booksTrainerServiceAndFreeSlot() {
        startLoggedIn();
        CreateTrainingActivity form = formWithFreeSlot();
        assertEquals("Maria Ivanova", ((TextView) form.findViewById(R.id.selected_trainer)).getText().toString());
        form.findViewById(R.id.create_personal_training).performClick();
        // The reserve dialog appears asynchronously, so finishReserveDialog is polled: each pass
        // clicks finish once it shows, and polling stops when the form is finishing.
        settle(() -> finishReserveDialog(form));
        // Once the form has closed, the next activity the application started must be the
        // timetable.
        assertEquals(ScheduleActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void slotTakenMeanwhileKeepsTheForm() {
        startLoggedIn();
        CreateTrainingActivity form = formWithFreeSlot();
        CreateTrainingPresenter p = form.getPresenter();
        // A one-element array, because the subscriber lambda cannot assign to a local boolean.
        boolean[] taken = new boolean[1];
        // Books the very trainer, service and slot the presenter holds, directly through the
        // service, so the form's own request finds the slot taken.
        PersonalTrainingService.getInstance().createReserve("1", p.getSelectedTrainerId(), p.getSelectedServiceId(), p.getSelectSlotTime())
                .subscribe(ok -> taken[0] = ok);
        settle(() -> taken[0]);

        form.findViewById(R.id.create_personal_training).performClick();
        // The refusal ends with no reserve dialog attached; only after that are the toast and the
        // form's state checked.
        settle(() -> form.getSupportFragmentManager().findFragmentByTag("ReserveDialogFragment") == null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("not available"));
        assertFalse(form.isFinishing());
        // The form stays usable: the button is enabled again and no further activity has been
        // started.
        assertTrue(form.findViewById(R.id.create_personal_training).isEnabled());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Without a package covering the service the server asks for payment: the dialog offers the service's SKUs. */
    @Test
    public void serviceToPayForOffersItsSkus() {
        // Logs in as a different user, whose booking leads the dialog to payment.
        startLoggedIn("79004445566", "ivan2018");
        CreateTrainingActivity form = formWithFreeSlot();
        form.findViewById(R.id.create_personal_training).performClick();
        settle(() -> {
            DialogFragment d = (DialogFragment) form.getSupportFragmentManager().findFragmentByTag("ReserveDialogFragment");
            // The fragment, its dialog and the SKU text appear in stages, so each one is
            // null-checked before the next is read.
            return d != null && d.getDialog() != null && find(d.getDialog().getWindow().getDecorView(), "5 sessions, 60 min") != null;
        });
        assertFalse(form.isFinishing());
    }

    /** The booking form opened as the drawer opens it (after login), with trainer, service and a free slot chosen in their screens. */
    private static CreateTrainingActivity formWithFreeSlot() {
        // The pickers run in the order trainer, service, time, and each is answered back to the
        // form before the next one opens.
        CreateTrainingActivity form = Robolectric.buildActivity(CreateTrainingActivity.class,
                CreateTrainingActivity.getBasicIntent(RuntimeEnvironment.getApplication())).setup().get();
        SelectTrainerActivity trainers = open(form, R.id.select_trainer_frame, SelectTrainerActivity.class);
        clickRow(trainers, "Maria Ivanova");
        answer(form, trainers);
        SelectSkuActivity services = open(form, R.id.select_sku_frame, SelectSkuActivity.class);
        clickRow(services, "1 session, 60 min");
        answer(form, services);
        SelectTimeActivity times = open(form, R.id.select_time_frame, SelectTimeActivity.class);
        pickFirstSlot(times);
        answer(form, times);
        // Confirms that all three answers reached the form before any test presses the button.
        assertTrue(form.findViewById(R.id.create_personal_training).isEnabled());
        return form;
    }

    /** Clicks the reserve dialog's finish button once the booking is confirmed; true when the form has closed. */
    private static boolean finishReserveDialog(FragmentActivity host) {
        DialogFragment d = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("ReserveDialogFragment");
        // The fragment or its dialog may not exist yet; in that case finish stays null and the
        // next poll tries again.
        View finish = d == null || d.getDialog() == null ? null : d.getDialog().findViewById(R.id.dialog_reserve_finish);
        // isShown keeps the click from landing before the dialog has reached its confirmed step.
        if (finish != null && finish.isShown()) finish.performClick();
        return host.isFinishing();
    }
}
