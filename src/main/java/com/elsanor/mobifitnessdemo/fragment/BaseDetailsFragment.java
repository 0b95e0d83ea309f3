/*
 * Base for detail screens whose host activity must implement OnDetailsListener. The listener is
 * captured on attach and cleared on detach, and confirm and cancel forward to it only while it is
 * set. The instance is retained across activity recreation, and refreshData, supplied by
 * subclasses, runs on every resume.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.elsanor.mobifitnessdemo.activity.BaseMvpFragment;

public abstract class BaseDetailsFragment<M> extends BaseMvpFragment<BaseDetailPresenter<M>> {
    private OnDetailsListener<M> mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // Unchecked cast: only the interface is checked, not M. A host that lacks the
            // interface fails at attach time with a clearer message.
            mListener = (OnDetailsListener<M>) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implements OnDetailsListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps its presenter across recreation, and the new activity
        // becomes the listener in its onAttach.
        setRetainInstance(true);
    }

    @Override
    protected BaseDetailPresenter<M> createPresenter() {
        return new BaseDetailPresenter<M>();
    }

    protected void confirm() {
        if (isListenerExists()) {
            mListener.onDetailsConfirmed();
        }
    }

    protected void cancel() {
        if (isListenerExists()) {
            mListener.onDetailsCanceled();
        }
    }

    protected boolean isListenerExists() {
        return mListener != null;
    }

    protected OnDetailsListener<M> getListener() {
        return mListener;
    }


    @Override
    public void onResume() {
        super.onResume();
        refreshData();
    }

    protected abstract void refreshData();

    public interface OnDetailsListener<M> {
        void onDetailsConfirmed();

        void onDetailsCanceled();

        M getData();
    }
}
