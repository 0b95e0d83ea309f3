/*
 * Wraps a content view so that it and extra state views share one FrameLayout, then toggles which
 * of them shows. The private constructor does the re-parenting; the static factories build the
 * loading, empty and error views and register each, hidden, through addState; switchToState picks
 * one by key. The empty and error texts may be set before or after their views exist: each is kept
 * in a field, applied when its view is built and pushed to the view if it already exists.
 */
package com.elsanor.mobifitnessdemo.utils;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.IdRes;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.views.AppButton;
import com.elsanor.mobifitnessdemo.views.AppProgressBar;
import com.elsanor.mobifitnessdemo.views.AppTextView;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Shows one of several named states in the place of a content view: "main" (the content itself),
 * "loading", "empty" and "error". The content is moved into a FrameLayout that takes its place
 * and layout params in its parent; the state views lie over it there.
 */
public class ViewStateSwitcher {
    /**
     * Keys of mStateViews; adding a state again under the same key replaces its map entry, while
     * the earlier view stays in the container.
     */
    private static final String STATE_MAIN = "main";
    private static final String STATE_LOADING = "loading";
    private static final String STATE_EMPTY = "empty";
    private static final String STATE_ERROR = "error";

    /**
     * Fade-in length in milliseconds, as ViewPropertyAnimator.setDuration takes it.
     */
    private static final long FADE_DURATION = 200;
    /**
     * Message text size in sp and padding in dp; createMessageView converts the padding to pixels.
     */
    private static final int TEXT_SIZE_SP = 16;
    private static final int PADDING_DP = 16;

    private final Context mContext;
    private final FrameLayout mContainer;
    private final View mMainView;
    /**
     * LinkedHashMap keeps insertion order, so switchToState walks the states as they were added,
     * main first.
     */
    private final Map<String, View> mStateViews = new LinkedHashMap<>();
    /**
     * Starts as main, since the content is the only visible child after construction.
     */
    private String mState = STATE_MAIN;

    private TextView mEmptyTextView;
    private TextView mErrorTextView;
    /**
     * Null until set; a view built later starts with the stored text.
     */
    private String mEmptyText;
    private String mErrorText;

    private ViewStateSwitcher(View mainView) {
        mContext = mainView.getContext();
        mMainView = mainView;
        // The content must already sit in a ViewGroup: no parent gives a NullPointerException, a
        // non-ViewGroup parent a ClassCastException.
        ViewGroup parent = (ViewGroup) mainView.getParent();
        // Index and params are read before removal so the container takes the content's exact slot
        // and sizing, e.g. the second child of a LinearLayout with weight 1 stays second with
        // weight 1.
        int index = parent.indexOfChild(mainView);
        ViewGroup.LayoutParams params = mainView.getLayoutParams();
        parent.removeViewAt(index);
        mContainer = new FrameLayout(mContext);
        parent.addView(mContainer, index, params);
        // Inside the container the content fills it, whatever params it had before.
        mContainer.addView(mainView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mStateViews.put(STATE_MAIN, mainView);
    }

    public static ViewStateSwitcher createStandardSwitcher(Activity activity, @IdRes int contentId, boolean withLoadingView) {
        // An id missing from the layout gives a null view, which then fails in the constructor.
        return createStandardSwitcher(activity, activity.findViewById(contentId), withLoadingView);
    }

    /**
     * A switcher for the content with its "main" state and, if asked, a centred progress as its
     * "loading" state.
     */
    public static ViewStateSwitcher createStandardSwitcher(Activity activity, View content, boolean withLoadingView) {
        ViewStateSwitcher switcher = new ViewStateSwitcher(content);
        if (withLoadingView) {
            // Wrap-content size with CENTER gravity keeps the progress at its natural size in the
            // container's middle.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            switcher.addState(STATE_LOADING, new AppProgressBar(activity), params);
        }
        return switcher;
    }

    /**
     * Adds the "empty" state: a centred text, set by setEmptyText or on the returned view.
     */
    public static TextView addEmptyStateViewToSwitcher(ViewStateSwitcher switcher, Activity activity) {
        TextView textView = createMessageView(activity);
        // Copies any text set earlier through setEmptyText; while none is set the view stays
        // blank.
        textView.setText(switcher.mEmptyText);
        switcher.mEmptyTextView = textView;
        switcher.addState(STATE_EMPTY, textView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return textView;
    }

    /**
     * Adds the "error" state: a centred message (the unknown error unless setErrorText is called)
     * over a retry button that runs the given action.
     */
    public static View addStandardErrorView(ViewStateSwitcher switcher, Runnable retryAction) {
        Context context = switcher.mContext;
        LinearLayout errorView = new LinearLayout(context);
        errorView.setOrientation(LinearLayout.VERTICAL);
        errorView.setGravity(Gravity.CENTER_HORIZONTAL);

        TextView messageView = createMessageView(context);
        // The unknown-error string is only the starting text; a later setErrorText replaces it.
        messageView.setText(switcher.mErrorText != null ? switcher.mErrorText : context.getString(R.string.unknown_error));
        switcher.mErrorTextView = messageView;
        errorView.addView(messageView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        AppButton retryButton = new AppButton(context);
        retryButton.setText(R.string.retry);
        // The button runs the action on each tap; the switcher changes no state by itself here.
        retryButton.setOnClickListener(v -> retryAction.run());
        errorView.addView(retryButton, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        switcher.addState(STATE_ERROR, errorView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return errorView;
    }

    private static TextView createMessageView(Context context) {
        TextView textView = new AppTextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
        // Converts 16 dp to pixels for the screen density, e.g. 32 px at density 2.0.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PADDING_DP,
                context.getResources().getDisplayMetrics());
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    private void addState(String state, View view, FrameLayout.LayoutParams params) {
        // Starts hidden so adding a state never covers the current one until switchToState picks
        // it.
        view.setVisibility(View.GONE);
        // Added after the content, so the FrameLayout draws it above the content.
        mContainer.addView(view, params);
        mStateViews.put(state, view);
    }

    public void switchToMain(boolean animate) {
        switchToState(STATE_MAIN, animate);
    }

    public void switchToLoading(boolean animate) {
        switchToState(STATE_LOADING, animate);
    }

    public void switchToError(boolean animate) {
        switchToState(STATE_ERROR, animate);
    }

    public void switchToEmpty(boolean animate) {
        switchToState(STATE_EMPTY, animate);
    }

    /**
     * Shows the state's view (fading it in if animate) and hides the others; the content is only
     * made invisible, so it keeps its size.
     */
    public void switchToState(String state, boolean animate) {
        View target = mStateViews.get(state);
        if (target == null) {
            // Reached when, for example, switchToLoading is called on a switcher built without
            // withLoadingView.
            throw new IllegalArgumentException("no view for state " + state);
        }
        mState = state;
        for (View view : mStateViews.values()) {
            if (view != target) {
                // Stops a fade still running on a view being hidden; a later switch to it resets
                // its alpha anyway.
                view.animate().cancel();
                // INVISIBLE still counts the content in measuring, so the container keeps the
                // content's size while a wrap-content state shows.
                view.setVisibility(view == mMainView ? View.INVISIBLE : View.GONE);
            }
        }
        target.animate().cancel();
        // A target that is still VISIBLE, such as the current state or one caught mid-fade, skips
        // the fade and goes straight to full alpha.
        if (animate && target.getVisibility() != View.VISIBLE) {
            // Alpha is zeroed before the view turns VISIBLE so no frame shows it fully opaque.
            target.setAlpha(0f);
            target.setVisibility(View.VISIBLE);
            target.animate().alpha(1f).setDuration(FADE_DURATION);
        } else {
            target.setAlpha(1f);
            target.setVisibility(View.VISIBLE);
        }
    }

    public String getState() {
        return mState;
    }

    /**
     * Works in either order with addEmptyStateViewToSwitcher; before that call the text is only
     * stored.
     */
    public void setEmptyText(String text) {
        mEmptyText = text;
        if (mEmptyTextView != null) {
            mEmptyTextView.setText(text);
        }
    }

    public void setErrorText(String text) {
        mErrorText = text;
        if (mErrorTextView != null) {
            mErrorTextView.setText(text);
        }
    }
}
