/*
 * Binds the activity's list and swipe-refresh fields by finding their view ids in a source view,
 * after the base class binds its own views. On unbind it clears these fields and then unbinds the
 * base class.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;

public class VisitHistoryActivity_ViewBinding extends BaseActivity_ViewBinding {
    private VisitHistoryActivity target;

    public VisitHistoryActivity_ViewBinding(VisitHistoryActivity target) {
        // With no source view given, the lookups search the activity window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    public VisitHistoryActivity_ViewBinding(VisitHistoryActivity target, View source) {
        super(target, source);

        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'mRecyclerView'", RecyclerView.class);
        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    }

    @Override
    public void unbind() {
        VisitHistoryActivity target = this.target;
        // A second unbind fails at once, because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
        target.mSwipeRefreshLayout = null;

        super.unbind();
    }
}
