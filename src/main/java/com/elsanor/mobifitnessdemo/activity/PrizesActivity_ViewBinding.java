/*
 * Binds PrizesActivity's list view on top of the views bound by BaseActivity_ViewBinding, and
 * clears it on unbind.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;

public class PrizesActivity_ViewBinding extends BaseActivity_ViewBinding {
    private PrizesActivity target;

    public PrizesActivity_ViewBinding(PrizesActivity target) {
        // With no explicit root, views are searched under the activity window's decor view.
        this(target, target.getWindow().getDecorView());
    }


    public PrizesActivity_ViewBinding(PrizesActivity target, View source) {
        super(target, source);
        this.target = target;
        target.mListView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'mListView'", ListView.class);
    }

    @Override
    public void unbind() {
        PrizesActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.mListView = null;
        // This class's own field is cleared before the base bindings are released, and a second
        // call throws.
        super.unbind();
    }

}
