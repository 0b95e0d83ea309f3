/*
 * Binds ClubsScheduleActivity's list view and sends its item clicks to onListItemClick, on top of
 * the bindings made by the base binding class. unbind clears the field and the click listener and
 * may run only once; a second call throws.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;

public class ClubsScheduleActivity_ViewBinding extends BaseActivity_ViewBinding {
    private ClubsScheduleActivity target;

    private View listViewView;

    public ClubsScheduleActivity_ViewBinding(ClubsScheduleActivity target) {
        // The one-argument form binds against the activity's whole window.
        this(target, target.getWindow().getDecorView());
    }

    public ClubsScheduleActivity_ViewBinding(final ClubsScheduleActivity target, View source) {
        super(target, source);

        this.target = target;

        View view;
        // Throws if the layout has no listView; the message names the field and method that need
        // it.
        view = Utils.findRequiredView(source, R.id.listView, "field 'mListView' and method 'onListItemClick'");
        target.mListView = Utils.castView(view, R.id.listView, "field 'mListView'", ListView.class);
        // Kept so unbind can remove the listener after the activity's field has been nulled.
        listViewView = view;
        ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                target.onListItemClick(position);
            }
        });
    }

    @Override
    public void unbind() {
        ClubsScheduleActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mListView = null;

        ((AdapterView<?>) listViewView).setOnItemClickListener(null);
        listViewView = null;

        super.unbind();
    }
}
