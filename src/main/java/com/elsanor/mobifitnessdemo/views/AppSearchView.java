/*
 * Support search view whose query text color comes from the integer text_color attribute shared
 * with AppTextView, mapped by ThemeUtils.enumToColor.
 */
package com.elsanor.mobifitnessdemo.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.SearchView;
import android.util.AttributeSet;
import android.widget.EditText;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.utils.ThemeUtils;

public class AppSearchView extends SearchView {

    public AppSearchView(Context context) {
        super(context);
    }

    public AppSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public AppSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * The one-argument constructor skips this, and null attrs return at once. It is protected and
     * called from the constructors, so an override runs during construction.
     */
    protected void init(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }

        try {
            final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.AppTextView);
            final int colorEnum = a.getInt(R.styleable.AppTextView_text_color, 0);
            int color = ThemeUtils.enumToColor(colorEnum);
            // search_src_text is the query input inside the SearchView's inflated layout. If the
            // lookup or the cast fails, the catch leaves the default text color.
            EditText editText = (EditText) findViewById(R.id.search_src_text);
            editText.setTextColor(color);
            a.recycle();
        } catch (Exception e) {
        }
    }
}
