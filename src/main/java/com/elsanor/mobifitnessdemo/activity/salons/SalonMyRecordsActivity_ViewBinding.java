/*
 * Binds the activity's pager and tab layout after the base activity's own bindings, and on unbind
 * clears them before handing back to the base class. The one-argument constructor searches the
 * window's decor view, so lookups cover the whole window.
 */
package com.elsanor.mobifitnessdemo.activity.salons;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.activity.BaseActivity_ViewBinding;

public class SalonMyRecordsActivity_ViewBinding extends BaseActivity_ViewBinding {
    private SalonMyRecordsActivity target;

    public SalonMyRecordsActivity_ViewBinding(SalonMyRecordsActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public SalonMyRecordsActivity_ViewBinding(SalonMyRecordsActivity target, View source) {
        // Base bindings run first so the base class's fields are ready before these two are looked
        // up.
        super(target, source);
        this.target = target;

        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
        target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'mTabLayout'", TabLayout.class);
    }

    @Override
    public void unbind() {
        SalonMyRecordsActivity target = this.target;
        // A second unbind throws instead of clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mViewPager = null;
        target.mTabLayout = null;

        // The base class is unbound last, reversing the order used in the constructor.
        super.unbind();
    }
}
