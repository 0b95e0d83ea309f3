/*
 * Checkbox whose text takes the primary text color from Prefs. When inflated with attributes, its
 * button is the material check drawable tinted with ThemeUtils' check-mark color list. The
 * one-argument constructor calls no init, so neither step happens for views made in code that way.
 */
package com.elsanor.mobifitnessdemo.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.ThemeUtils;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;

public class AppCheckBox extends AppCompatCheckBox {

    public AppCheckBox(Context context) {
        super(context);
    }

    public AppCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public AppCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        setTextColor(Prefs.getColorSettings().getTextPrimaryColor());
        // Without attributes only the text color is set, and the default button drawable is left
        // in place.
        if (attrs == null) return;
        Drawable checkbox = ViewUtils.getTintedDrawable(getContext(),
                R.drawable.abc_btn_check_material,
                ThemeUtils.getCheckMarkColorStateList());
        setButtonDrawable(checkbox);
    }
}
