/*
 * Image view that tints its src drawable, and any image later set by resource id, with one color.
 * The color comes from the tintEnum attribute via ThemeUtils.enumToColor, or is gray in the layout
 * editor. It can also be replaced through setTintColor. Only constructors that take an
 * AttributeSet exist.
 */
package com.elsanor.mobifitnessdemo.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.utils.ThemeUtils;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;

public class AppImageView extends AppCompatImageView {
    /**
     * The position of each attribute here is its TypedArray index in init: 0 is src and 1 is
     * tintEnum.
     */
    private static final int[] ATTRS = new int[]{
                                    android.R.attr.src,
                                    R.attr.tintEnum
                                    };

    private int tintColor;

    public AppImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public AppImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    @SuppressLint("ResourceType")
    private void init(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, ATTRS);

        Drawable src = a.getDrawable(0);
        if (isInEditMode())
            tintColor = Color.GRAY;
        else
            tintColor = ThemeUtils.enumToColor(a.getColor(1, 0));
        a.recycle();

        if (src != null) setImageDrawable(ViewUtils.getTintedDrawable(src, tintColor));
    }

    /**
     * Only stores the color. The image already shown keeps its old tint, and the new color applies
     * from the next setImageResource call.
     */
    public void setTintColor(int tintColor) {
        this.tintColor = tintColor;
    }

    @Override
    public void setImageResource(int resId) {
        // Overridden so images set by resource id are tinted with the current tintColor.
        setImageDrawable(ViewUtils.getTintedDrawable(getContext(), resId, tintColor));
    }
}
