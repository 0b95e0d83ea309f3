/*
 * Checked text view whose text takes the primary text color from Prefs. When inflated with
 * attributes, a checkMark drawable given there is replaced by a copy tinted with ThemeUtils'
 * check-mark color list. On each draw on Lollipop and later, the background's hotspot bounds are
 * stretched to the whole view so the touch feedback covers its full area.
 */
package com.elsanor.mobifitnessdemo.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatCheckedTextView;
import android.util.AttributeSet;

import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.ThemeUtils;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;

public class AppCheckedTextView extends AppCompatCheckedTextView {

    public AppCheckedTextView(Context context) {
        super(context);
    }

    public AppCheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public AppCheckedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        setTextColor(Prefs.getColorSettings().getTextPrimaryColor());
        if (attrs == null) return;
        // A one-element attribute array, so index 0 of the TypedArray below is checkMark.
        int[] attrsCheckMark = {
                android.R.attr.checkMark
        };
        TypedArray a = getContext().obtainStyledAttributes(attrs, attrsCheckMark);
        Drawable checkMark = a.getDrawable(0);
        // If the XML gives no checkMark, the view keeps whatever check mark it already has.
        if (checkMark != null) {
            setCheckMarkDrawable(ViewUtils.getTintedDrawable(checkMark, ThemeUtils.getCheckMarkColorStateList()));
        }
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawable.setHotspotBounds exists only from API 21.
        if (Config.hasLollipop()) {
            Drawable background = getBackground();
            if (background != null) {
                background.setHotspotBounds(0, 0, getWidth(), getHeight());
            }
        }
    }
}
