/*
 * Material edit text colored from the same two integer attributes as the autocomplete field, read
 * through that field's styleable declaration and mapped by ThemeUtils.enumToColor.
 */
package com.elsanor.mobifitnessdemo.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.utils.ThemeUtils;
import com.rengwuxian.materialedittext.MaterialEditText;

public class AppMaterialEditText extends MaterialEditText {
    public AppMaterialEditText(Context context) {
        super(context);
    }

    public AppMaterialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public AppMaterialEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * Null attrs, including every view built with the one-argument constructor, keep the library's
     * default colors.
     */
    private void init(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.AppMaterialAutoCompleteTextView);
        final int baseColorEnum = a.getInt(R.styleable.AppMaterialAutoCompleteTextView_base_color, 0);
        final int primaryColorEnum = a.getInt(R.styleable.AppMaterialAutoCompleteTextView_primary_color, 0);
        // In the layout editor preview no colors are applied, so enumToColor only runs on a
        // device. The attributes are still read and the TypedArray is recycled in both cases.
        if (!isInEditMode()) {
            setPrimaryColor(ThemeUtils.enumToColor(primaryColorEnum));
            setBaseColor(ThemeUtils.enumToColor(baseColorEnum));
        }
        a.recycle();
    }
}
