/*
 * Shows a message bar at the bottom of an activity's content view, configured through chained
 * setters. show() only hands the instance to SnackbarManager. The view is inflated and slid in by
 * showInternal, and hide slides it back out and removes it. After the slide-in ends, a timer on
 * the main thread calls hide once mDuration has passed. Registered listeners hear about show, hide
 * and clicks on the bar.
 */
package com.elsanor.mobifitnessdemo.snackbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.utils.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class Snackbar {

    private static final String TAG = LogHelper.getTag(Snackbar.class);

    /**
     * Delays in milliseconds, counted from the end of the slide-in animation until hide starts.
     */
    public static final long LENGTH_SHORT = 2000;
    public static final long LENGTH_LONG = 3500;
    private static final long ANIMATION_DURATION = 200;

    private final Activity mActivity;
    private String mMessage;
    private String mTitle;
    private View mView;
    /**
     * Set by showInternal and read through wasShown.
     */
    private boolean mWasShown;
    private long mDuration = LENGTH_SHORT;
    private final List<SnackbarListener> mListeners = new ArrayList<>();
    /**
     * One handler on the main looper, shared by all instances, so the delayed hide runs on the UI
     * thread.
     */
    private static Handler sHandler = new Handler(Looper.getMainLooper());

    public static Snackbar with(Activity activity) {
        return new Snackbar(activity);
    }

    public Snackbar(Activity activity) {
        this.mActivity = activity;
    }

    public Snackbar title(String title) {
        this.mTitle = title;
        return this;
    }

    public Snackbar message(String message) {
        this.mMessage = message;
        return this;
    }

    /**
     * The resource is resolved right away through the activity, so the activity must be able to
     * load resources here.
     */
    public Snackbar title(int resId) {
        mTitle = mActivity.getString(resId);
        return this;
    }

    public Snackbar message(int resId) {
        mMessage = mActivity.getString(resId);
        return this;
    }

    public Snackbar duration(long milliseconds) {
        mDuration = milliseconds;
        return this;
    }

    Activity getActivity() {
        return mActivity;
    }

    public void show() {
        SnackbarManager.getInstance().show(this);
    }

    /**
     * setupLayout must run before the pre-draw listener is added, because it is what creates
     * mView.
     */
    void showInternal() {
        mWasShown = true;
        setupLayout();
        // move the snackbar out of sight right before it is first drawn, then animate it in
        mView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself after its first call, so the slide-in plays only
                // once even if the view is drawn again.
                showAnimating();
                mView.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
        // Listeners hear onShown at once, before the pre-draw callback has started the slide-in.
        dispatchOnShown();
    }

    private void showAnimating() {
        // The offset uses the measured height, which is why this runs at pre-draw: a 120 px tall
        // bar starts 120 px lower, just out of sight.
        mView.setTranslationY(mView.getHeight());
        mView.animate()
                .translationY(0)
                .setListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The hide timer starts only after the slide-in, so the bar stays on
                        // screen for roughly the animation time plus mDuration.
                        sHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hide();
                            }
                        }, mDuration);
                    }
                });
    }

    private void setupLayout() {
        ViewGroup contentView = (ViewGroup) mActivity.findViewById(android.R.id.content);
        // Inflating with the parent but attachToRoot false gives the view the content view's
        // layout params; it is added on the next line.
        mView = mActivity.getLayoutInflater().inflate(R.layout.snackbar, contentView, false);
        contentView.addView(mView);
        TextView titleView = (TextView) mView.findViewById(R.id.title);
        TextView messageView = (TextView) mView.findViewById(R.id.message);
        titleView.setText(mTitle);
        // A null or empty title hides the title row, leaving only the message.
        if (TextUtils.isEmpty(mTitle)) {
            titleView.setVisibility(View.GONE);
        }
        messageView.setText(mMessage);
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dispatchOnClick();
            }
        });
    }

    /**
     * Needs mView from showInternal. It slides the bar down by its own height, then removes it
     * from the content view and notifies onHidden.
     */
    void hide() {
        LogHelper.i(TAG, "hide " + Snackbar.this);
        mView.animate()
                .translationY(mView.getHeight())
                .setListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        LogHelper.i(TAG, "on hide animation ended " + Snackbar.this);
                        final ViewGroup contentView = (ViewGroup) mActivity.findViewById(android.R.id.content);
                        contentView.removeView(mView);
                        dispatchOnHidden();
                    }
                });
    }

    boolean wasShown() {
        return mWasShown;
    }

    public Snackbar addListener(SnackbarListener listener) {
        mListeners.add(listener);
        return this;
    }

    public Snackbar removeListener(SnackbarListener listener) {
        mListeners.remove(listener);
        return this;
    }

    /**
     * The list is walked directly, so a listener must not add or remove listeners from inside a
     * callback.
     */
    private void dispatchOnShown() {
        for (SnackbarListener listener : mListeners) {
            listener.onShown(this);
        }
    }

    private void dispatchOnHidden() {
        for (SnackbarListener listener : mListeners) {
            listener.onHidden(this);
        }
    }

    private void dispatchOnClick() {
        for (SnackbarListener listener : mListeners) {
            listener.onClick();
        }
    }

    public interface SnackbarListener {
        void onShown(Snackbar snackbar);
        void onHidden(Snackbar snackbar);
        void onClick();
    }

    /**
     * A no-op listener, so callers can override only the callbacks they need.
     */
    public static class SimpleSnackbarListener implements SnackbarListener {

        @Override
        public void onShown(Snackbar snackbar) {

        }

        @Override
        public void onHidden(Snackbar snackbar) {

        }

        @Override
        public void onClick() {

        }
    }
}
