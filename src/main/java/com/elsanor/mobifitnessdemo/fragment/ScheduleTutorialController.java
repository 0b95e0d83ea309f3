/*
 * Shows a one-time tutorial overlay on the schedule screen. The static entry checks a stored flag
 * and, if it is unset, inflates one of two layouts, with or without favourites. It then attaches
 * that layout to the container, colours its buttons, sets its labels and lays a disabled copy of
 * the week strip over the real one. Closing removes the overlay and sets the flag so the tutorial
 * is not shown again. The caller does not keep the controller; the close and pre-draw listeners
 * reference it.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettingsService;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.SpellingResHelper;
import com.elsanor.mobifitnessdemo.views.WeekView;

import org.joda.time.DateTime;

public class ScheduleTutorialController {

    @BindView(R.id.weekView)
    WeekView weekView;

    @BindView(R.id.weekViewContainer)
    View weekViewContainer;

    @BindView(R.id.filterText)
    TextView filterText;

    private View fragmentView;
    private ViewGroup container;
    private View view;

    /**
     * Builds the overlay only while the shown flag is unset, and only close writes that flag.
     */
    public static void init(ViewGroup container, View fragmentView) {
        if (!Prefs.getBoolean(R.string.pref_schedule_tutorial_shown)) {
            new ScheduleTutorialController(container, fragmentView);
        }
    }

    public ScheduleTutorialController(ViewGroup container, View fragmentView) {
        this.container = container;
        this.fragmentView = fragmentView;

        // Reads cached franchise settings. The chosen layout decides which buttons and labels
        // exist.
        boolean isAddToFavouritesEnabled = FranchiseSettingsService.getInstance().getFranchiseSettingsFromCache().getFranchise().isAddToFavouritesEnabled();
        view = LayoutInflater.from(container.getContext())
                .inflate(isAddToFavouritesEnabled
                        ? R.layout.schedule_tutorial : R.layout.schedule_tutorial_no_favorites, container, false);
        container.addView(view);

        // Binding fills the three annotated fields from the overlay, so it must run before any of
        // them is used below.
        ButterKnife.bind(this, view);

        view.findViewById(R.id.closeButton).setOnClickListener(v -> close());
        // This button is present only in some layouts, so it is coloured only when found.
        if (view.findViewById(R.id.addToUserScheduleButton) != null) {
            view.findViewById(R.id.addToUserScheduleButton)
                    .setBackgroundColor(Prefs.getColorSettings().getAccentColor());
        }
        view.findViewById(R.id.addToCalendarButton).setBackgroundColor(Prefs.getColorSettings().getAccent100Color());

        // With filtering disabled, the filter hint's icon, arrow and text are hidden together.
        if (!Config.isScheduleFilterEnabled()) {
            view.findViewById(R.id.filterIcon).setVisibility(View.GONE);
            view.findViewById(R.id.filterArrow).setVisibility(View.GONE);
            view.findViewById(R.id.filterText).setVisibility(View.GONE);
        }

        filterText.setText(SpellingResHelper.getString(R.string.tutorial_schedule_filter));
        makeSpellings();
        initWeekView();
    }

    private void close() {
        container.removeView(view);
        Prefs.putBoolean(R.string.pref_schedule_tutorial_shown, true);
    }

    /**
     * Each label is optional in the inflated layout. Every one that is found gets its text through
     * the spelling helper.
     */
    private void makeSpellings() {
        TextView textView;

        textView = (TextView) view.findViewById(R.id.filterText);
        if (textView != null) {
            textView.setText(SpellingResHelper.getString(R.string.tutorial_schedule_filter));
        }

        textView = (TextView) view.findViewById(R.id.labelAddClasses);
        if (textView != null) {
            textView.setText(SpellingResHelper.getString(R.string.tutorial_schedule_calendar_message));
        }

        textView = (TextView) view.findViewById(R.id.labelClassName);
        if (textView != null) {
            textView.setText(SpellingResHelper.getString(R.string.tutorial_schedule_class_name));
        }

        textView = (TextView) view.findViewById(R.id.labelTrainerName);
        if (textView != null) {
            textView.setText(SpellingResHelper.getString(R.string.tutorial_schedule_trainer_name));
        }

        textView = (TextView) view.findViewById(R.id.labelAddClassesIntoMyClasses);
        if (textView != null) {
            textView.setText(SpellingResHelper.getString(R.string.tutorial_schedule_favorite_message));
        }
    }

    /**
     * Positions the strip once now, then once more on the next pre-draw of the fragment view and
     * of the filter text, because coordinates read before layout can be stale. Each listener
     * removes itself, so it runs only once.
     */
    private void initWeekView() {
        weekView.setCurrentDay(new DateTime());
        weekView.setTextColor(Color.WHITE, container.getResources().getColor(R.color.tutorial_week_view_month_day),
                Color.WHITE, container.getResources().getColor(R.color.tutorial_week_view_month_day));
        weekView.setEnabled(false);
        positionWeekView();

        fragmentView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                fragmentView.getViewTreeObserver().removeOnPreDrawListener(this);
                positionWeekView();
                return true;
            }
        });

        filterText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                filterText.getViewTreeObserver().removeOnPreDrawListener(this);
                positionWeekView();
                return true;
            }
        });
    }

    /**
     * Aligns the overlay's week strip with the fragment's real one, but never above the filter
     * text. Example: a real strip top of 400 px and a container top of 100 px give 300. A filter
     * text bottom of 250 plus a minimum margin of, say, 16 px gives 266, so the margin is 300. If
     * the filter text ended at 320, the margin would be 336.
     */
    private void positionWeekView() {
        // The cast requires the week view container's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) weekViewContainer.getLayoutParams();

        int topMargin = getViewTopInWindow(fragmentView.findViewById(R.id.weekView))
                - getViewTopInWindow(container);

        int minTopMargin = filterText.getBottom() + view.getResources().getDimensionPixelSize(R.dimen.tutorial_filter_text_min_bottom_margin);

        layoutParams.topMargin = Math.max(topMargin, minTopMargin);
        // The changed margin takes effect only after a new layout pass.
        weekViewContainer.requestLayout();
    }

    /**
     * Returns the y coordinate of the view's top in window coordinates. Both margin operands use
     * this same frame, so their difference is an offset inside the container.
     */
    private int getViewTopInWindow(View view) {
        int[] position = new int[2];
        view.getLocationInWindow(position);
        return position[1];
    }

}
