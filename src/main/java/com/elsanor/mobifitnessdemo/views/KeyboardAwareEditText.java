/*
 * An AppCompat edit field that tells an optional listener editing has finished when Back or Enter
 * is released. Keys are checked before the input method sees them and again when they reach the
 * view, and in both paths the event still goes on to the default handling.
 */
package com.elsanor.mobifitnessdemo.views;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;

import java.util.HashSet;
import java.util.Set;

public class KeyboardAwareEditText extends  AppCompatEditText {


    public interface OnEditingFinishedListener {
        void onEditingFinished();
    }

    private static final Set<Integer> sKeyCodes;
    static {
        sKeyCodes = new HashSet<>();
        sKeyCodes.add(KeyEvent.KEYCODE_BACK);
        sKeyCodes.add(KeyEvent.KEYCODE_ENTER);
    }

    private OnEditingFinishedListener mListener;

    public KeyboardAwareEditText(Context context) {
        super(context);
    }

    public KeyboardAwareEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardAwareEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Pre-IME dispatch sees Back before the input method can use it to hide the keyboard; only
        // ACTION_UP counts, so a press counts once on this path.
        if(sKeyCodes.contains(keyCode)  && event.getAction() == KeyEvent.ACTION_UP && mListener != null) {
            mListener.onEditingFinished();
        }
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // No action check is needed, since onKeyUp only receives releases.
        if(sKeyCodes.contains(keyCode) && mListener != null) {
            mListener.onEditingFinished();
        }
        return super.onKeyUp(keyCode, event);
    }

    public void setListener(OnEditingFinishedListener listener) {
        mListener = listener;
    }
}
