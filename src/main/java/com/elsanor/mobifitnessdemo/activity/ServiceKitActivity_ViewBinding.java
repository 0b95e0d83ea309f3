/*
 * Binds the list and swipe-refresh views of a ServiceKitActivity into its fields and clears them
 * again on unbind, on top of the bindings the base class sets up. One constructor uses the
 * window's decor view as the root to search; the other searches any root view it is given.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;

/**
 * Service Kit Activity bindings.
 */
public class ServiceKitActivity_ViewBinding extends BaseActivity_ViewBinding {


    /**
     * Held only until unbind; null afterwards marks the bindings as cleared.
     */
    private ServiceKitActivity target;

    public ServiceKitActivity_ViewBinding(ServiceKitActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public ServiceKitActivity_ViewBinding(ServiceKitActivity target, View source) {
        super(target, source);

        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'mRecyclerView'", RecyclerView.class);
        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    }

    @Override
    public void unbind() {
        ServiceKitActivity target = this.target;
        // A second unbind fails here instead of clearing the fields twice.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mRecyclerView = null;
        target.mSwipeRefreshLayout = null;

        super.unbind();
    }
}
