/*
 * Binds the listView view of a ShoppingListActivity to mSkuListView and clears that field on
 * unbind, on top of the base class's own bindings.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;

import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.views.SkuListView;

/**
 * Shopping List activity bindings.
 */
public class ShoppingListActivity_ViewBinding extends BaseActivity_ViewBinding {

    private ShoppingListActivity target;

    public ShoppingListActivity_ViewBinding(ShoppingListActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public ShoppingListActivity_ViewBinding(ShoppingListActivity target, View source) {
        super(target, source);

        this.target = target;

        // Throws if listView is missing from the layout or is not a SkuListView.
        target.mSkuListView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'mSkuListView'", SkuListView.class);
    }

    @Override
    public void unbind() {
        ShoppingListActivity target = this.target;
        // A second unbind throws instead of clearing again; the field is nulled before the base
        // class's unbind runs.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mSkuListView = null;

        super.unbind();
    }
}
