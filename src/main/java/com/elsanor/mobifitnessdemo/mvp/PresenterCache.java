/*
 * Process-wide singleton that maps a class key to one presenter. Putting a presenter destroys
 * whatever was stored under that key, and remove destroys the presenter it takes out.
 */
package com.elsanor.mobifitnessdemo.mvp;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds at most one presenter per class.
 */
public class PresenterCache {
    private Map<Class<?>, Presenter> mPresenters = new HashMap<>();

    private static PresenterCache sInstance;

    public void put(Class<?> nonVoidActivityClass, Presenter presenter) {
        // The previous presenter under this key is destroyed before the new one is stored.
        remove(nonVoidActivityClass); //clears previous one
        mPresenters.put(nonVoidActivityClass, presenter);
    }

    /**
     * Unchecked cast: returns null when absent, and a mismatched P fails with ClassCastException
     * at the caller's assignment.
     */
    public <P extends Presenter> P get(Class<?> nonVoidActivityClass) {
        //noinspection unchecked
        return (P)mPresenters.get(nonVoidActivityClass);
    }

    public void remove(Class<?> nonVoidActivityClass) {
        Presenter presenter = mPresenters.remove(nonVoidActivityClass);
        if (presenter != null) {
            presenter.destroy();
        }
    }

    public static PresenterCache getInstance() {
        // Created lazily on first call.
        if (sInstance == null) {
            sInstance = new PresenterCache();
        }
        return sInstance;
    }
}
