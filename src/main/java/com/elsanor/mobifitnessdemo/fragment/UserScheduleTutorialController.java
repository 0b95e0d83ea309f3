/*
 * Shows a one-time tutorial overlay over the user schedule screen. init shows it only when the
 * franchise allows adding to favourites and the shown flag in Prefs is still false. The
 * constructor inflates the overlay into the given container, tints its buttons from the color
 * settings and fills its labels with franchise-specific wording. Closing it removes the overlay
 * and sets the flag, so later init calls skip it.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettingsService;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.SpellingResHelper;

public class UserScheduleTutorialController {

    private ViewGroup container;
    private View fragmentView;
    private View view;

    /**
     * No reference to the new controller is kept here; the close button's listener captures it,
     * which keeps it reachable while the overlay is attached.
     */
    public static void init(ViewGroup container, View fragmentView) {
        boolean show =
                FranchiseSettingsService.getInstance().getFranchiseSettingsFromCache().getFranchise().isAddToFavouritesEnabled() &&
                        !Prefs.getBoolean(R.string.pref_user_schedule_tutorial_shown);
        if (show) {
            new UserScheduleTutorialController(container, fragmentView);
        }
    }

    public UserScheduleTutorialController(ViewGroup container, View fragmentView) {
        this.container = container;
        this.fragmentView = fragmentView;
        // Inflating with attachToRoot false and then calling addView makes the overlay the
        // container's last child.
        view = LayoutInflater.from(container.getContext()).inflate(R.layout.user_schedule_tutorial, container, false);
        container.addView(view);

        view.findViewById(R.id.closeButton).setOnClickListener(v -> close());

        view.findViewById(R.id.addPersonalWorkoutButton).setBackgroundColor(Prefs.getColorSettings().getAccentColor());
        view.findViewById(R.id.addToCalendarButton).setBackgroundColor(Prefs.getColorSettings().getAccent100Color());
        view.findViewById(R.id.addToUserScheduleButton).setBackgroundColor(Prefs.getColorSettings().getWarningColor());
        ((Button)view.findViewById(R.id.addPersonalWorkoutButton)).setTextColor(Prefs.getColorSettings().getButtonTextColor());

        makeSpellings();
    }

    private void close() {
        container.removeView(view);
        // The flag is written only here, so an overlay that is left without pressing close appears
        // again the next time the screen opens.
        Prefs.putBoolean(R.string.pref_user_schedule_tutorial_shown, true);
    }

    private void makeSpellings() {

        TextView t1 = (TextView) view.findViewById(R.id.labelUserScheduleNotificationSettings);
        if (t1 != null) {
            t1.setText(SpellingResHelper.getString(R.string.tutorial_user_schedule_notification_settings));
        }

        TextView t2 = (TextView) view.findViewById(R.id.labelAddClasses);
        if (t2 != null) {
            t2.setText(SpellingResHelper.getString(R.string.tutorial_schedule_calendar_message));
        }

        // The class name and trainer name strings are each fetched once and shared by two labels.
        String className = SpellingResHelper.getString(R.string.tutorial_schedule_class_name);
        TextView cn1 = (TextView) view.findViewById(R.id.labelClassName);
        if (cn1 != null) {
            cn1.setText(className);
        }

        TextView cn2 = (TextView) view.findViewById(R.id.labelClassName2);
        if (cn2 != null) {
            cn2.setText(className);
        }

        String trainerName = SpellingResHelper.getString(R.string.tutorial_schedule_trainer_name);
        TextView tr1 = (TextView) view.findViewById(R.id.labelTrainerName);
        if (tr1 != null) {
            tr1.setText(trainerName);
        }

        TextView tr2 = (TextView) view.findViewById(R.id.labelTrainerName2);
        if (tr2 != null) {
            tr2.setText(trainerName);
        }

        TextView t3 = (TextView) view.findViewById(R.id.labelDeleteFromMyClasses);
        if (t3 != null) {
            t3.setText(SpellingResHelper.getString(R.string.tutorial_user_schedule_delete));
        }

    }

}
