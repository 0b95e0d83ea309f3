package com.elsanor.mobifitnessdemo.activity.personal;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.GridView;

import com.elsanor.mobifitnessdemo.Issue13Session;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.activity.ScheduleActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CreateTrainingActivityTest extends Issue13Session {

    @Test
    public void booksTrainerServiceAndFreeSlot() {
        startLoggedIn();
        CreateTrainingActivity form = Robolectric.buildActivity(CreateTrainingActivity.class,
                CreateTrainingActivity.getBasicIntent(RuntimeEnvironment.getApplication())).setup().get();

        SelectTrainerActivity trainers = open(form, R.id.select_trainer_frame, SelectTrainerActivity.class);
        clickRow(trainers, "Maria Ivanova");
        answer(form, trainers);
        SelectSkuActivity services = open(form, R.id.select_sku_frame, SelectSkuActivity.class);
        clickRow(services, "1 session, 60 min");
        answer(form, services);
        SelectTimeActivity times = open(form, R.id.select_time_frame, SelectTimeActivity.class);
        GridView[] grid = new GridView[1];
        settle(() -> {
            for (int id : new int[]{R.id.morningGridView, R.id.afternoonGridView, R.id.eveningGridView}) {
                GridView g = times.findViewById(id);
                if (g.getAdapter() != null && g.getAdapter().getCount() > 0) grid[0] = g;
            }
            return grid[0] != null;
        });
        grid[0].performItemClick(null, 0, 0);
        times.findViewById(R.id.commit).performClick();
        answer(form, times);

        assertEquals("Maria Ivanova", ((android.widget.TextView) form.findViewById(R.id.selected_trainer)).getText().toString());
        assertTrue(form.findViewById(R.id.create_personal_training).isEnabled());
        form.findViewById(R.id.create_personal_training).performClick();
        settle(() -> finishReserveDialog(form));
        assertEquals(ScheduleActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /** Clicks the reserve dialog's finish button once the booking is confirmed; true when the form has closed. */
    static boolean finishReserveDialog(android.support.v4.app.FragmentActivity host) {
        DialogFragment d = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("ReserveDialogFragment");
        View finish = d == null || d.getDialog() == null ? null : d.getDialog().findViewById(R.id.dialog_reserve_finish);
        if (finish != null && finish.isShown()) finish.performClick();
        return host.isFinishing();
    }
}
