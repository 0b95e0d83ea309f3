/*
 * Fills the target fragment's view fields from the source view by id, and unbind sets them back to
 * null. Butterknife's findRequired helpers throw IllegalStateException when an id is missing or,
 * for the typed lookup, the view has another class, and the message names the field.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;

/**
 * Binds the age field and the two pulse results.
 */
public class AchievementPulseFragment_ViewBinding implements Unbinder {
  private AchievementPulseFragment target;

  public AchievementPulseFragment_ViewBinding(AchievementPulseFragment target, View source) {
    this.target = target;

    target.mAgeView = Utils.findRequiredViewAsType(source, R.id.age, "field 'mAgeView'", EditText.class);
    target.mCardioPulse = Utils.findRequiredViewAsType(source, R.id.cardioPulse, "field 'mCardioPulse'", TextView.class);
    target.mFatBurningPulse = Utils.findRequiredViewAsType(source, R.id.fatBurningPulse, "field 'mFatBurningPulse'", TextView.class);
  }

  @Override
  public void unbind() {
    AchievementPulseFragment target = this.target;
    // The target is dropped first, so a second unbind call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAgeView = null;
    target.mCardioPulse = null;
    target.mFatBurningPulse = null;
  }
}
