/*
 * Text view used as a text button. An optional integer color attribute, mapped by
 * ThemeUtils.colorEnum2Color, gives the main text color, the stored secondary-2 color is the other
 * entry of its color state list, and links always get a fixed color.
 */
package com.elsanor.mobifitnessdemo.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.ThemeUtils;

public class AppTextButton extends AppCompatTextView {

    public static final int DEFAULT_LINK_COLOR = Color.parseColor("#7bc9c2");

    public AppTextButton(Context context) {
        super(context);
    }

    public AppTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public AppTextButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    protected void init(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }

        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.AppTextButton);
        // A default of -1 marks the attribute as absent, which keeps it apart from enum value 0.
        // In that case the existing text color is kept.
        final int colorEnum = a.getInt(R.styleable.AppTextButton_color, -1);
        if (!isInEditMode() && colorEnum != -1) {
            applyTextColor(ThemeUtils.colorEnum2Color(colorEnum));
        }
        // The link color is set for every inflated view, even one without a color attribute.
        setLinkTextColor(DEFAULT_LINK_COLOR);
        a.recycle();
    }

    private void applyTextColor(int enabledColor) {
        // The state list is built from the given color and the stored secondary-2 color, so color
        // settings must exist whenever a color attribute is given outside the editor preview.
        setTextColor(ThemeUtils.simpleColorStateList(enabledColor, Prefs.getColorSettings().getTextSecondary2Color()));
    }
}
