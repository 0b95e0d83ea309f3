/*
 * Binds NotificationsActivity's list view by id under a root view. unbind clears that field and
 * throws if it is called a second time.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;

public class NotificationsActivity_ViewBinding extends BaseActivity_ViewBinding {
    private NotificationsActivity target;

    public NotificationsActivity_ViewBinding(NotificationsActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public NotificationsActivity_ViewBinding(NotificationsActivity target, View source) {
        super(target, source);

        this.target = target;

        target.mListView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'mListView'", ListView.class);
    }

    @Override
    public void unbind() {
        NotificationsActivity target = this.target;
        // A second unbind fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mListView = null;

        super.unbind();
    }
}
