/*
 * Connects TrainerDetailsActivity's view fields to their layout views and routes clicks on the
 * make-schedule button to navigateToMakeSchedule. unbind clears the fields, removes that click
 * listener and then clears the base binding.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;

public class TrainerDetailsActivity_ViewBinding extends BaseActivity_ViewBinding {
    private TrainerDetailsActivity target;

    /**
     * Kept separately so unbind can still reach the button after the target's field has been
     * nulled.
     */
    private View makeScheduleButtonView;

    public TrainerDetailsActivity_ViewBinding(TrainerDetailsActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public TrainerDetailsActivity_ViewBinding(TrainerDetailsActivity target, View source) {
        super(target, source);
        this.target = target;

        View view;
        target.mPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mPager'", ViewPager.class);
        target.mPhotoContainer = Utils.findRequiredView(source, R.id.photoContainer, "field 'mPhotoContainer'");
        target.nameView = Utils.findRequiredViewAsType(source, R.id.trainer_name, "field 'nameView'", TextView.class);
        target.descriptionView = Utils.findRequiredViewAsType(source, R.id.trainer_desc, "field 'descriptionView'", TextView.class);
        target.mInfoContainer = Utils.findRequiredViewAsType(source, R.id.infoContainer, "field 'mInfoContainer'", ViewGroup.class);
        // The same view fills both the field and the click binding, as the description string
        // says.
        view = Utils.findRequiredView(source, R.id.make_schedule_button, "field 'makeScheduleButton' and method 'navigateToMakeSchedule'");
        target.makeScheduleButton = view;
        makeScheduleButtonView = view;
        // DebouncingOnClickListener drops a repeated click that comes in quick succession, so a
        // double tap does not open CreateTrainingActivity twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.navigateToMakeSchedule();
            }
        });
    }

    @Override
    public void unbind() {
        TrainerDetailsActivity target = this.target;
        // A second unbind throws, because target was cleared the first time.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mPager = null;
        target.mPhotoContainer = null;
        target.nameView = null;
        target.descriptionView = null;
        target.mInfoContainer = null;
        target.makeScheduleButton = null;

        // Removing the listener stops the button from keeping a reference to the binding and,
        // through it, the activity.
        makeScheduleButtonView.setOnClickListener(null);
        makeScheduleButtonView = null;

        super.unbind();
    }
}
