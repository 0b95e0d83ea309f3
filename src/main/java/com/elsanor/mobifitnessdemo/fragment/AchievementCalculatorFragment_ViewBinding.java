/*
 * Binds the calculator fragment to its layout. The constructor looks up five required views and
 * stores them in the fragment's fields. It then wires both help buttons to onInfoClicked and the
 * chart button to onShowWeightChartClicked. The three buttons are kept so that unbind can remove
 * their listeners and null every reference; unbind works once, and a second call throws.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.views.BmiView;

public class AchievementCalculatorFragment_ViewBinding implements Unbinder {
    private AchievementCalculatorFragment target;

    /**
     * Button references are kept only so that unbind can detach their click listeners.
     */
    private View view2131362098;
    private View view2131362099;
    private View view2131361934;

    @UiThread
    public AchievementCalculatorFragment_ViewBinding(final AchievementCalculatorFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws an exception naming the field if the id is absent or the
        // view has a different type.
        target.mDesiredWeightView = Utils.findRequiredViewAsType(source, R.id.desiredWeight, "field 'mDesiredWeightView'", EditText.class);
        target.mWeightView = Utils.findRequiredViewAsType(source, R.id.weight, "field 'mWeightView'", EditText.class);
        target.mHeightView = Utils.findRequiredViewAsType(source, R.id.height, "field 'mHeightView'", EditText.class);
        target.mBmiText = Utils.findRequiredViewAsType(source, R.id.bmi, "field 'mBmiText'", TextView.class);
        target.mBmiView = Utils.findRequiredViewAsType(source, R.id.bmiView, "field 'mBmiView'", BmiView.class);
        view = Utils.findRequiredView(source, R.id.helpButton1, "method 'onInfoClicked'");
        view2131362098 = view;
        // The debouncing listener ignores further clicks until the first one has been handled, so
        // a double tap opens the activity once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onInfoClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.helpButton2, "method 'onInfoClicked'");
        view2131362099 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onInfoClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.chartButton, "method 'onShowWeightChartClicked'");
        view2131361934 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onShowWeightChartClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        AchievementCalculatorFragment target = this.target;
        // Clearing target first makes a repeated unbind fail fast instead of touching fields that
        // are already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mDesiredWeightView = null;
        target.mWeightView = null;
        target.mHeightView = null;
        target.mBmiText = null;
        target.mBmiView = null;

        // Removing the listeners releases the anonymous classes that hold the fragment.
        view2131362098.setOnClickListener(null);
        view2131362098 = null;
        view2131362099.setOnClickListener(null);
        view2131362099 = null;
        view2131361934.setOnClickListener(null);
        view2131361934 = null;
    }
}
