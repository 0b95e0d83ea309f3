/*
 * Clears the error on a TextView whenever its focus changes either way; the view is cast to
 * TextView, so attach it only to TextViews.
 */
package com.elsanor.mobifitnessdemo.utils;

import android.view.View;
import android.widget.TextView;

public class ClearErrorListener implements View.OnFocusChangeListener {

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        ((TextView)v).setError(null);
    }
}
