package com.elsanor.mobifitnessdemo.snackbar;

import android.app.Activity;
import android.os.Build;

import java.util.LinkedList;

/**
 * Shows snackbars one at a time in the order of show(); the next one appears when the current one
 * is hidden. A waiting snackbar whose activity is finishing is dropped, and a current one whose
 * activity is finishing or destroyed no longer holds the queue: its view may never be hidden.
 */
public class SnackbarManager {

    private static SnackbarManager sInstance;

    private final LinkedList<Snackbar> mQueue = new LinkedList<>();
    private Snackbar mCurrent;

    private final Snackbar.SnackbarListener mListener = new Snackbar.SimpleSnackbarListener() {
        @Override
        public void onHidden(Snackbar snackbar) {
            if (snackbar == mCurrent) {
                mCurrent = null;
                showNext();
            }
        }
    };

    public static SnackbarManager getInstance() {
        if (sInstance == null) {
            sInstance = new SnackbarManager();
        }
        return sInstance;
    }

    public void show(Snackbar snackbar) {
        if (snackbar.wasShown() || snackbar == mCurrent || mQueue.contains(snackbar)) {
            return;
        }
        mQueue.add(snackbar);
        Activity current = mCurrent == null ? null : mCurrent.getActivity();
        if (current != null && (current.isFinishing()
                || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && current.isDestroyed())) {
            mCurrent = null;
        }
        if (mCurrent == null) {
            showNext();
        }
    }

    private void showNext() {
        while (!mQueue.isEmpty()) {
            Snackbar next = mQueue.poll();
            if (next.getActivity().isFinishing()) {
                continue;
            }
            mCurrent = next;
            next.addListener(mListener);
            next.showInternal();
            return;
        }
    }
}
