/*
 * App text view whose text color can come from the integer text_color attribute, mapped by
 * ThemeUtils.enumToColor, and whose link color is fixed for every inflated view.
 */
package com.elsanor.mobifitnessdemo.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.utils.ThemeUtils;

public class AppTextView extends AppCompatTextView {

    public static final int DEFAULT_LINK_COLOR = Color.parseColor("#7bc9c2");

    public AppTextView(Context context) {
        super(context);
    }

    public AppTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public AppTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    protected void init(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }

        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.AppTextView);
        // A default of -1 keeps an absent attribute apart from enum value 0, so views without
        // text_color keep their theme text color. In the layout editor preview the color is also
        // left alone.
        final int colorEnum = a.getInt(R.styleable.AppTextView_text_color, -1);
        if (!isInEditMode() && colorEnum != -1) {
            int color = ThemeUtils.enumToColor(colorEnum);
            setTextColor(color);
        }
        // This runs even without text_color, but views built with the one-argument constructor
        // keep the default link color.
        setLinkTextColor(DEFAULT_LINK_COLOR);
        a.recycle();
    }
}
