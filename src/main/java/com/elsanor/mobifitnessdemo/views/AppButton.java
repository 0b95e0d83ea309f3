/*
 * Button that styles itself once, at construction, from the ColorSettings stored in Prefs; when
 * none are stored it keeps its default look. TYPE1 buttons get the button text color and a
 * button_bg state list whose fills are set to the accent colors. Any other type gets a text color
 * that depends on the enabled state and a button2_bg state list whose fills and borders are
 * recoloured. On Lollipop and later the state list animator is also removed for these.
 */
package com.elsanor.mobifitnessdemo.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.models.ColorSettings;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.ThemeUtils;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;

public class AppButton extends AppCompatButton {

    public AppButton(Context context) {
        super(context);
        init();
    }

    public AppButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AppButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        ColorSettings theme = Prefs.getColorSettings();
        if (theme == null) return;
        if (theme.getButtonType() == ColorSettings.ButtonType.TYPE1) {
            setTextColor(theme.getButtonTextColor());
            ViewUtils.setBackground(this, getBackgroundDrawable(R.drawable.button_bg,
                    theme.getAccentColor(), theme.getAccent100Color()));
        } else {
            setTextColor(getButton2TextColor());
            // setStateListAnimator exists only from API 21, hence the version check.
            if (Config.hasLollipop())
                setStateListAnimator(null);
            final int buttonBackgroundColor = theme.getButtonBackgroundColor();
            // The pressed fill is derived by mixing the configured background color with the
            // constant 0x99ffffff in ThemeUtils.mixColors.
            final int pressedButtonBackgroundColor = ThemeUtils.mixColors(buttonBackgroundColor, 0x99ffffff);
            ViewUtils.setBackground(this, setBorderColors(getBackgroundDrawable(R.drawable.button2_bg,
                    buttonBackgroundColor, pressedButtonBackgroundColor)));
        }
    }

    /**
     * ColorStateList takes the first state set that matches: the disabled set (minus
     * state_enabled) gets the secondary text color, and the empty set, which matches anything,
     * must stay last so it only gives the button text color to enabled buttons.
     */
    private ColorStateList getButton2TextColor() {
        return new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_enabled},
                        new int[0]
                },
                new int[] {
                        Prefs.getColorSettings().getTextSecondaryColor(),
                        Prefs.getColorSettings().getButtonTextColor()
                }
        );
    }

    /**
     * Relies on the resource's layout: a StateListDrawable whose child 0 is a LayerDrawable with a
     * GradientDrawable at layer 0, and whose children 1 and 2 are GradientDrawables. Child 1 gets
     * the pressed color, children 0 and 2 the start color. If the XML changes shape, these casts
     * throw ClassCastException.
     */
    private StateListDrawable getBackgroundDrawable(int drawableId, int startColor, int pressedColor) {
        StateListDrawable stateListDrawable = (StateListDrawable) ViewUtils.getDrawable(getContext(), drawableId);
        DrawableContainer.DrawableContainerState drawableContainerState =
                (DrawableContainer.DrawableContainerState) stateListDrawable.getConstantState();
        Drawable[] children = drawableContainerState.getChildren();
        ((GradientDrawable) ((LayerDrawable) children[0]).getDrawable(0)).setColor(startColor);
        ((GradientDrawable) children[1]).setColor(pressedColor);
        ((GradientDrawable) children[2]).setColor(startColor);
        return stateListDrawable;
    }

    /**
     * Uses the same child layout as getBackgroundDrawable and strokes every child with the
     * button2_stroke_width dimension. Child 1 gets a border mixed with the constant 0x88ffffff,
     * and the other two get the plain border color.
     */
    private StateListDrawable setBorderColors(StateListDrawable stateListDrawable) {
        DrawableContainer.DrawableContainerState drawableContainerState =
                (DrawableContainer.DrawableContainerState) stateListDrawable.getConstantState();
        Drawable[] children = drawableContainerState.getChildren();
        int strokeWidth = getResources().getDimensionPixelSize(R.dimen.button2_stroke_width);
        int normalColor = Prefs.getColorSettings().getButtonBorderColor();
        int pressedColor = ThemeUtils.mixColors(normalColor, 0x88ffffff);
        ((GradientDrawable) ((LayerDrawable) children[0]).getDrawable(0)).setStroke(strokeWidth, normalColor);
        ((GradientDrawable) children[1]).setStroke(strokeWidth, pressedColor);
        ((GradientDrawable) children[2]).setStroke(strokeWidth, normalColor);
        return stateListDrawable;
    }

}
