/*
 * Binds the required viewPager view into EventRatingActivity.mViewPager on top of the base
 * activity bindings, and clears it again on unbind.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;

import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.views.HackyViewPager;

public class EventRatingActivity_ViewBinding extends BaseActivity_ViewBinding {
    private EventRatingActivity target;

    public EventRatingActivity_ViewBinding(EventRatingActivity target) {
        // Without an explicit source, views are looked up in the activity window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    public EventRatingActivity_ViewBinding(EventRatingActivity target, View source) {
        super(target, source);

        this.target = target;

        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mViewPager'", HackyViewPager.class);
    }

    @Override
    public void unbind() {
        EventRatingActivity target = this.target;
        // Unbinding twice throws, because target is cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mViewPager = null;

        super.unbind();
    }
}
