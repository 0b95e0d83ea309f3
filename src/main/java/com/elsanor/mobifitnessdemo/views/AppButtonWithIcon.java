/*
 * Horizontal or vertical LinearLayout built in code from an icon ImageView, a Space gap and a
 * TextView, set up from XML attributes. initAttr reads the attributes, passes sizes and text
 * through the public setters, then applyColors sets the drawables. It then tints the text, icon
 * and backgrounds from color enum values resolved by ThemeUtils and the ColorSettings in Prefs.
 * The color-enum and drawable setters run applyColors again. The three children are created only
 * by the constructors that take an AttributeSet.
 */
package com.elsanor.mobifitnessdemo.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.models.ColorSettings;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.ThemeUtils;

public class AppButtonWithIcon extends LinearLayout {
    public static final int DEFAULT_LINK_COLOR = Color.parseColor("#7bc9c2");

    //attrs
    private int colorEnum = -1;
    /**
     * The value -1 in colorEnum or bgColorEnum means unset, and the matching tint step is skipped.
     */
    private int bgColorEnum = -1;

    //children
    private Space spaceView;
    private ImageView imageView;
    private TextView textView;

    /**
     * iconSize, iconPadding and spaceSize are held in pixels.
     */
    private int iconSize;
    private int iconPadding;
    private int spaceSize;
    private Drawable iconDrawable;
    private Drawable iconBackground;

    public AppButtonWithIcon(Context context) {
        super(context);
    }

    public AppButtonWithIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        initAttr(context, attrs, 0);
    }

    public AppButtonWithIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        initAttr(context, attrs, defStyleAttr);
    }

    public AppButtonWithIcon(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
        initAttr(context, attrs, defStyleAttr);
    }

    /**
     * Any existing children are removed first. The add order of image, space, then text sets their
     * order in the layout.
     */
    private void initViews() {
        spaceView = new Space(getContext());
        imageView = new AppCompatImageView(getContext());
        imageView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        textView = new AppCompatTextView(getContext());
        textView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        removeAllViews();
        addView(imageView);
        addView(spaceView);
        addView(textView);
    }

    protected void initAttr(Context context, AttributeSet attrs, int defStyle) {
        // With no attributes, nothing below runs, so sizes keep their field defaults of 0 and no
        // colors are applied.
        if (attrs == null) return;

        //начальные значения
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Defaults in dp are turned into pixels. At density 2.0 this gives spaceSize 32, iconSize
        // 48 and iconPadding 0, used when the XML leaves them out.
        spaceSize = (int)(16 * dm.density);
        iconSize = (int)(24 * dm.density);
        iconPadding = (int)(0 * dm.density);

        // The raw indices 0 to 10 are positions in R.styleable.AppButtonWithIcon and must match
        // that styleable's attribute order, or each read picks up a different attribute.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.AppButtonWithIcon);
        colorEnum = a.getInt(5, colorEnum);
        bgColorEnum = a.getInt(4, bgColorEnum);
        spaceSize = a.getDimensionPixelSize(10, spaceSize);
        iconSize = a.getDimensionPixelSize(9, iconSize);
        iconPadding = a.getDimensionPixelSize(8, iconPadding);
        final String text = a.getString(2);
        // The default size is 14sp converted to pixels. It is later applied with COMPLEX_UNIT_PX,
        // so the value is not scaled twice.
        final float textSize = a.getDimension(0,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, dm));
        // Defaults to 1, which is Typeface.BOLD.
        final int typefaceStyle = a.getInt(1, 1);
        iconDrawable = a.getDrawable(7);
        iconBackground = a.getDrawable(6);
        a.recycle();

        // The values are applied only after recycle because the setters work from the fields and
        // locals read above, not from the TypedArray.
        setIconSize(iconSize);
        setIconPadding(iconPadding);
        setSpaceSize(spaceSize);
        setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        setTypeface(typefaceStyle);
        textView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        textView.setLinkTextColor(DEFAULT_LINK_COLOR);
        applyColors();
    }

    public void setColorEnum(int colorEnum) {
        this.colorEnum = colorEnum;
        applyColors();
    }

    public void setBgColorEnum(int colorEnum) {
        this.bgColorEnum = colorEnum;
        applyColors();
    }

    public void setIconDrawable(Drawable drawable) {
        this.iconDrawable = drawable;
        applyColors();
    }

    public void setIconBackground(Drawable drawable) {
        this.iconBackground = drawable;
        applyColors();
    }

    /**
     * A null drawable does not clear the image or background already on the icon. In the layout
     * editor the method stops before the enum tints, which need ThemeUtils and Prefs.
     */
    private void applyColors() {
        if (iconDrawable != null) {
            imageView.setImageDrawable(iconDrawable);
        }
        if (iconBackground != null) {
            imageView.setBackground(iconBackground);
        }
        if (isInEditMode()) return;

        applyColorEnum();
        applyBackgroundColorEnum();
    }

    /**
     * When the icon has a background, the background gets the pressed-state tint and the icon
     * itself is tinted with the window background color. Without a background, the icon gets the
     * pressed-state tint instead. mutate() keeps each tint from reaching other users of the same
     * drawable.
     */
    private void applyColorEnum() {
        if (colorEnum == -1) return;

        final int textColor = getColorFromColorEnum(colorEnum);
        ColorStateList pressEffect = ThemeUtils.simpleColorStateList(textColor, getColorSettings().getTextSecondary2Color());
        textView.setTextColor(pressEffect);
        if (imageView.getBackground() != null) {
            if (imageView.getDrawable() != null) {
                Drawable icon = imageView.getDrawable().mutate();
                DrawableCompat.setTint(icon, getColorSettings().getWindowBackgroundColor());
                imageView.setImageDrawable(icon);
            }
            Drawable mutate = imageView.getBackground().mutate();
            DrawableCompat.setTintList(mutate, pressEffect);
            imageView.setBackground(mutate);
        } else if (imageView.getDrawable() != null) {
            Drawable mutate = imageView.getDrawable().mutate();
            DrawableCompat.setTintList(mutate, pressEffect);
            imageView.setImageDrawable(mutate);
        }
    }

    private void applyBackgroundColorEnum() {
        // Needs both a background on the layout itself and a bgColorEnum. The tint list comes from
        // ThemeUtils and uses the secondary2 text color for the disabled state.
        if (getBackground() == null || bgColorEnum == -1) return;

        final int disabledColor = getColorSettings().getTextSecondary2Color();
        final int backgroundColor = getColorFromColorEnum(bgColorEnum);
        ColorStateList pressEffect = ThemeUtils.getPressMoreTransparentColorStateList(
                backgroundColor, disabledColor
        );

        Drawable bg = getBackground().mutate();
        DrawableCompat.setTintList(bg, pressEffect);
        setBackground(bg);
    }


    private int getColorFromColorEnum(int colorEnum) {
        return ThemeUtils.colorEnum2Color(colorEnum);
    }

    private ColorSettings getColorSettings() {
        return Prefs.getColorSettings();
    }

    /**
     * The gap has to be re-sized because its width or height depends on orientation. Gravity
     * centres the children across the layout's main axis.
     */
    @Override
    public void setOrientation(int orientation) {
        super.setOrientation(orientation);
        //размерность space
        setSpaceSize(spaceSize);
        //gravity
        setGravity(orientation == HORIZONTAL ? Gravity.CENTER_VERTICAL : Gravity.CENTER_HORIZONTAL);
    }

    /**
     * Horizontal gives a gap of spaceSize by 0, vertical gives 0 by spaceSize, so 32 px horizontal
     * becomes 32x0. The null check matters because LinearLayout's constructor can call
     * setOrientation before initViews has made spaceView; initAttr later calls this method again.
     */
    public void setSpaceSize(int spaceSize) {
        this.spaceSize = spaceSize;
        int width = 0;
        int height = 0;
        int orientation = getOrientation();
        if (orientation == HORIZONTAL) width = spaceSize;
        if (orientation == VERTICAL) height = spaceSize;
        if (spaceView != null)
            spaceView.setLayoutParams(new LayoutParams(width, height));
    }

    public void setIconSize(int iconSize) {
        this.iconSize = iconSize;
        if (imageView != null)
            imageView.setLayoutParams(new LayoutParams(iconSize, iconSize));
    }
    /**
     * Padding is applied on all four sides and is not stored, so later calls to setIconSize leave
     * it in place.
     */
    public void setIconPadding(int iconPadding) {
        if (imageView != null)
            imageView.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
    }


    public void setText(CharSequence s) {
        textView.setText(s);
    }

    /**
     * Unlike initAttr, which uses pixels, TextView.setTextSize(float) takes the size in sp.
     */
    public void setTextSize(float size) {
        textView.setTextSize(size);
    }

    /**
     * Keeps the current typeface family and changes only its style.
     */
    public void setTypeface(int style) {
        textView.setTypeface(textView.getTypeface(), style);
    }

    public void setTextAllCaps(boolean allCaps) {
        textView.setAllCaps(allCaps);
    }
}
