/*
 * Lets the child with id content be dragged left by up to mMaxTranslation pixels to show action
 * buttons behind it. Touches that begin on the content go to a GestureDetector from both
 * onInterceptTouchEvent and onTouchEvent. Its listener moves the content on scroll and snaps it on
 * fling or tap. When a gesture ends without being handled, onTouchEvent snaps the content to the
 * nearer end. Every snap to the open position notifies the SlidingListItemListener. mContent is
 * looked up in onFinishInflate, so that child must be inflated before any touch arrives.
 */
package com.elsanor.mobifitnessdemo.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettingsService;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;

public class SlidingListItemLayout extends FrameLayout {

    private float mMaxTranslation;
    private boolean mTouchOnContent;

    private View mContent;

    private GestureDetector mGestureDetector;
    private SlidingListItemListener mListener;

    private GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Stops the parent list from taking the gesture while the content is being dragged.
            requestDisallowInterceptTouchEvent(true);
            // distanceX is the last position minus the current one, so subtracting it moves the
            // content with the finger. The result is clamped to between -mMaxTranslation and 0.
            // With a max of 100, a translation of -10 and a distanceX of 30 give -40.
            float translationX = mContent.getTranslationX() - distanceX;
            translationX = Math.min(0, translationX);
            translationX = Math.max(translationX, -mMaxTranslation);
            mContent.setTranslationX(translationX);
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap on an open row closes it and consumes the tap. A tap on a closed row is not
            // consumed.
            if (mContent.getTranslationX() < 0) {
                mContent.animate()
                        .translationX(0)
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .start();
                return true;
            }
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Any leftward fling opens the row fully, and any other fling closes it. The
            // interpolator factor is the speed divided by 1000, so 2000 pixels per second gives a
            // factor of 2.
            float translationX = velocityX < 0 ? -mMaxTranslation : 0;
            if (translationX < 0) {
                dispatchActionButtonsRevealed();
            }
            mContent.animate()
                    .translationX(translationX)
                    .setInterpolator(new DecelerateInterpolator(Math.abs(velocityX / 1000)))
                    .start();
            return true;
        }
    };

    public SlidingListItemLayout(Context context) {
        super(context);
        init(null);
    }

    public SlidingListItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public SlidingListItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    @TargetApi(21)
    public SlidingListItemLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        mGestureDetector = new GestureDetector(getContext(), mGestureListener);
        // Without attributes mMaxTranslation stays 0, so the content cannot move.
        if(attrs == null) {
            return;
        }
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SlidingListItemLayout);
        // second attribute of the SlidingListItemLayout styleable
        mMaxTranslation = a.getDimension(1, 0);
        if(!FranchiseSettingsService.getInstance().getFranchiseSettingsFromCache().getFranchise().isAddToFavouritesEnabled()){
            // The reveal distance is halved when add-to-favourites is disabled in the cached
            // franchise settings.
            mMaxTranslation /= 2;
        }
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mContent = findViewById(R.id.content);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            // While disabled, every event is taken from the children, and onTouchEvent then
            // reports it as unhandled.
            return true;
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Whether the touch is on the content is decided at ACTION_DOWN and kept for the rest
            // of the gesture.
            mTouchOnContent = ViewUtils.isInViewBounds(mContent, ev);
        }
        if (!mTouchOnContent) {
            return false;
        }
        // Once the detector reports a scroll, the event stream is taken from the children.
        return mGestureDetector.onTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        boolean result = mGestureDetector.onTouchEvent(event);
        if (!result) {
            if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                // Snaps to the nearer end. With a max of 100, a translation of -60 opens to -100
                // and -40 closes to 0.
                float finalTranslation = -mContent.getTranslationX() > mMaxTranslation / 2 ? -mMaxTranslation : 0;
                if (finalTranslation < 0) {
                    dispatchActionButtonsRevealed();
                }
                mContent.animate()
                        .translationX(finalTranslation)
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .start();
            }
        }
        return result;
    }

    public void hideActionButtons() {
        // Closes at once without animating and without notifying the listener.
        mContent.setTranslationX(0);
    }

    public void animateContent(boolean show) {
        // Opens or closes with an animation. Unlike a swipe, opening this way does not notify the
        // listener.
        mContent.animate()
                .translationX(show ? -mMaxTranslation : 0)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .start();
    }

    private void dispatchActionButtonsRevealed() {
        if (mListener != null) {
            mListener.onActionButtonsRevealed();
        }
    }

    public void setListener(SlidingListItemListener listener) {
        mListener = listener;
    }

    public interface SlidingListItemListener {
        void onActionButtonsRevealed();
    }
}
