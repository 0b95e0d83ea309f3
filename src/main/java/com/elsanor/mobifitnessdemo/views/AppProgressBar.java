/*
 * Progress bar whose indeterminate drawable is tinted with the stored accent color as soon as any
 * constructor runs.
 */
package com.elsanor.mobifitnessdemo.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.elsanor.mobifitnessdemo.api.models.ColorSettings;
import com.elsanor.mobifitnessdemo.utils.Prefs;

public class AppProgressBar extends ProgressBar {

    public AppProgressBar(Context context) {
        super(context);
        init();
    }

    public AppProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AppProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public AppProgressBar(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init();
    }

    private void init() {
        ColorSettings colorSettings = Prefs.getColorSettings();
        // Without stored color settings the drawable keeps its default look.
        if(colorSettings == null) {
            return;
        }
        int color = colorSettings.getAccentColor();
        // MULTIPLY multiplies the drawable's pixels by the accent color, so the result also
        // depends on the drawable's own colors. Only the indeterminate drawable is filtered.
        getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

}
