package com.elsanor.mobifitnessdemo.mvp;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Base presenter. The view is attached while it is resumed; a view action requested while no view
 * is attached waits and runs, in request order, when the next view attaches.
 */
public class Presenter<V> {

    private V mView;
    private final List<Runnable> mPendingViewActions = new ArrayList<>();

    /**
     * Attaching the view that is already attached does nothing.
     */
    public void attach(V view) {
        if (mView == view) {
            return;
        }
        mView = view;
        onViewAttached();
        // Copied first, so an action that detaches the view or queues more actions is safe.
        List<Runnable> actions = new ArrayList<>(mPendingViewActions);
        mPendingViewActions.clear();
        for (int i = 0; i < actions.size(); i++) {
            if (mView == null) {
                mPendingViewActions.addAll(actions.subList(i, actions.size()));
                return;
            }
            actions.get(i).run();
        }
    }

    public void detach() {
        if (mView != null) {
            onBeforeViewDetached();
        }
        mView = null;
    }

    /**
     * Called when the presenter leaves PresenterCache; actions still waiting for a view are
     * dropped.
     */
    public void destroy() {
        detach();
        mPendingViewActions.clear();
    }

    public V getView() {
        return mView;
    }

    public boolean isViewAttached() {
        return mView != null;
    }

    /**
     * Runs the action now if a view is attached, otherwise when the next view attaches.
     */
    public void runViewAction(Runnable action) {
        if (isViewAttached()) {
            action.run();
        } else {
            mPendingViewActions.add(action);
        }
    }

    /**
     * Subclasses put their keys into the returned bundle.
     */
    public Bundle saveState() {
        return new Bundle();
    }

    /**
     * The state may be null when nothing was saved.
     */
    public void restoreState(Bundle state) {
    }

    /**
     * Called right after a view is attached, before the waiting view actions run.
     */
    protected void onViewAttached() {
    }

    /**
     * Called while the view is still attached, just before it is detached.
     */
    protected void onBeforeViewDetached() {
    }
}
