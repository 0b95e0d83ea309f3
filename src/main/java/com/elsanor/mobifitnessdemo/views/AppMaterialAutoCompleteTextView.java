/*
 * Material autocomplete field whose primary and base colors come from two integer layout
 * attributes, each turned into a color by ThemeUtils.enumToColor.
 */
package com.elsanor.mobifitnessdemo.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.utils.ThemeUtils;
import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView;

public class AppMaterialAutoCompleteTextView extends MaterialAutoCompleteTextView {

    public AppMaterialAutoCompleteTextView(Context context) {
        super(context);
    }

    public AppMaterialAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public AppMaterialAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * Only inflated views reach this, because the one-argument constructor skips it and null attrs
     * return early, so those keep the library's default colors. An absent attribute reads as 0 and
     * is still passed through enumToColor. The TypedArray is recycled once both values are read.
     */
    private void init(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.AppMaterialAutoCompleteTextView);
        final int baseColorEnum = a.getInt(R.styleable.AppMaterialAutoCompleteTextView_base_color, 0);
        final int primaryColorEnum = a.getInt(R.styleable.AppMaterialAutoCompleteTextView_primary_color, 0);

        setPrimaryColor(ThemeUtils.enumToColor(primaryColorEnum));
        setBaseColor(ThemeUtils.enumToColor(baseColorEnum));

        a.recycle();
    }
}
