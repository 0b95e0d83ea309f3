/*
 * Builds colors, ColorStateLists and drawables for views. Some come from a Context's theme
 * attributes, most from the ColorSettings held by Prefs, so those methods need Prefs.init to have
 * run and a non-null color setting. A ColorStateList picks the first state spec that matches a
 * view's current states; an empty spec matches everything. For that reason the order of specs in
 * each method decides which color wins, and the empty spec is always last. mixColors composites
 * one color over another and backs the pressed-accent and dark prize-card colors.
 */
package com.elsanor.mobifitnessdemo.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.graphics.drawable.DrawableCompat;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.models.ColorSettings;
import com.elsanor.mobifitnessdemo.application.MobiFitnessApplication;

public class ThemeUtils {

    /**
     * Cached result of getPressedAccentColor. 0 marks it as not yet computed.
     */
    private static int sPressedAccentColor;

    /**
     * Reads from the Context's theme attribute, not from Prefs. It can differ from the accent
     * stored in ColorSettings.
     */
    public static int accentColor(Context context) {
        return getColor(context, R.attr.colorAccent);
    }

    public static int dividerColor(Context context) {
        return getColor(context, R.attr.dividerColor);
    }

    public static int hintColor(Context context) {
        return getColor(context, R.attr.hintColor);
    }

    /**
     * Every theme other than LIGHT gets the dark palette.
     */
    public static ColorStateList editTextBackgroundColor(Context context) {
        if (Prefs.getColorSettings().getTheme() == ColorSettings.Theme.LIGHT) {
            return editTextBackgroundLightColor(context);
        } else {
            return editTextBackgroundDarkColor(context);
        }
    }

    /**
     * A disabled field matches the first spec. An enabled field that is neither focused nor
     * pressed matches the second. An enabled field that is focused or pressed fails both and falls
     * to the empty spec, so it shows the accent color.
     */
    private static ColorStateList editTextBackgroundLightColor(Context context) {
        return new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_enabled},
                        new int[]{-android.R.attr.state_focused, -android.R.attr.state_pressed},
                        new int[0]
                },
                new int[]{
                        context.getResources().getColor(R.color.light_54p),
                        context.getResources().getColor(R.color.light_87p),
                        Prefs.getColorSettings().getAccentColor()
                }
        );
    }

    private static ColorStateList editTextBackgroundDarkColor(Context context) {
        return new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_enabled},
                        new int[]{-android.R.attr.state_focused, -android.R.attr.state_pressed},
                        new int[0]
                },
                new int[]{
                        context.getResources().getColor(R.color.dark_30p),
                        context.getResources().getColor(R.color.dark_70p),
                        Prefs.getColorSettings().getAccentColor()
                }
        );
    }

    /**
     * mutate gives this drawable its own state, so tinting does not recolor other drawables loaded
     * from the same resource. DrawableCompat.wrap lets setTintList work on older API levels.
     */
    public static Drawable editTextBackground(Context context) {
        Drawable drawable = ViewUtils.getDrawable(context, R.drawable.edit_text_background)
                .mutate();

        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(drawable, editTextBackgroundColor(context));
        return drawable;
    }

    /**
     * Resolves a single attribute against the context's theme, read at index 0. It returns 0
     * (transparent) when the attribute is not set. The TypedArray must be recycled after use.
     */
    private static int getColor(Context context, int colorAttr) {
        TypedArray ta = context.obtainStyledAttributes(new int[]{colorAttr});
        int accentColor = ta.getColor(0, 0);
        ta.recycle();
        return accentColor;
    }

    /**
     * Selected items use the accent color; all others use primary text. drawerIconColor below
     * follows the same pattern with the icon color.
     */
    public static ColorStateList drawerTextColor() {
        return new ColorStateList(
                new int[][]
                        {
                                new int[]{android.R.attr.state_selected},
                                new int[0]
                        },
                new int[]
                        {
                                Prefs.getColorSettings().getAccentColor(),
                                Prefs.getColorSettings().getTextPrimaryColor()
                        }
        );
    }

    public static ColorStateList drawerIconColor() {
        return new ColorStateList(
                new int[][]
                        {
                                new int[]{android.R.attr.state_selected},
                                new int[0]
                        },
                new int[]
                        {
                                Prefs.getColorSettings().getAccentColor(),
                                Prefs.getColorSettings().getIconColor()
                        }
        );
    }

    /**
     * A selected day uses the button text color, to sit on the accent oval from
     * weekViewDayOfMonthBackground.
     */
    public static ColorStateList weekViewDayOfMonthColor() {
        return new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_selected},
                        new int[0]
                },
                new int[]
                        {
                                Prefs.getColorSettings().getButtonTextColor(),
                                Prefs.getColorSettings().getTextSecondaryColor()
                        }
        );
    }

    /**
     * The selected state is added first, because the empty spec after it matches every state.
     */
    public static StateListDrawable weekViewDayOfMonthBackground() {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, createOvalDrawable(Prefs.getColorSettings().getAccentColor()));
        stateListDrawable.addState(new int[0], new ColorDrawable(Color.TRANSPARENT));
        return stateListDrawable;
    }

    /**
     * With no size set, the oval fills whatever bounds the view gives the drawable.
     */
    private static GradientDrawable createOvalDrawable(int color) {
        GradientDrawable shapeDrawable = new GradientDrawable();
        shapeDrawable.setColor(color);
        shapeDrawable.setShape(GradientDrawable.OVAL);
        return shapeDrawable;
    }

    /**
     * Uses fixed colors only, independent of Prefs, so it works before any color settings exist.
     */
    public static ColorStateList tutorialWeekViewDayOfMonthColor(Context context) {
        return new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_selected},
                        new int[0]
                },
                new int[]
                        {
                                Color.WHITE,
                                context.getResources().getColor(R.color.tutorial_week_view_month_day)
                        }
        );
    }

    /**
     * Computed once on first call and reused after that. If the mixed result were exactly 0, it
     * would be recomputed on every call.
     */
    public static int getPressedAccentColor() {
        if (sPressedAccentColor == 0) {
            int lightTouchFeedbackColor = MobiFitnessApplication
                    .getInstance().getResources().getColor(R.color.light_touch_feedback);

            sPressedAccentColor = mixColors(Prefs.getColorSettings().getAccentColor(), lightTouchFeedbackColor);
        }
        return sPressedAccentColor;
    }

    /**
     * Paints colorA, then colorB over it, on a 1x1 ARGB bitmap using the Paint's default
     * source-over blending. The pixel read back is therefore B composited onto A. An opaque B
     * returns B unchanged; a fully transparent B returns A. For example, 0x22FFFFFF over opaque
     * black gives about 0xFF222222.
     */
    public static int mixColors(int colorA, int colorB) {
        Bitmap mixedColorBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mixedColorBitmap);
        Paint paint = new Paint();

        paint.setColor(colorA);
        canvas.drawRect(0, 0, 1, 1, paint);

        paint.setColor(colorB);
        canvas.drawRect(0, 0, 1, 1, paint);

        return mixedColorBitmap.getPixel(0, 0);
    }

    /**
     * Checked marks use the accent color; unchecked ones use secondary text.
     */
    public static ColorStateList getCheckMarkColorStateList() {
        return new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_checked},
                        new int[0]
                },
                new int[]{
                        Prefs.getColorSettings().getAccentColor(),
                        Prefs.getColorSettings().getTextSecondaryColor(),
                }
        );
    }

    /**
     * A rounded rectangle in the warning color, with a corner radius taken from a dimension
     * resource.
     */
    public static Drawable getNotificationCounterBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Prefs.getColorSettings().getWarningColor());
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(MobiFitnessApplication.getInstance()
                .getResources().getDimension(R.dimen.notification_counter_radius));
        return drawable;
    }

    /**
     * Maps the integer codes 0 to 7 to ColorSettings colors. Any other value throws a
     * RuntimeException with no message.
     */
    public static int enumToColor(int value) {
        switch (value) {
            case 0:
                return Prefs.getColorSettings().getTextPrimaryColor();
            case 1:
                return Prefs.getColorSettings().getTextSecondaryColor();
            case 2:
                return Prefs.getColorSettings().getTextSecondary2Color();
            case 3:
                return Prefs.getColorSettings().getAccentColor();
            case 4:
                return Prefs.getColorSettings().getWarningColor();
            case 5:
                return Prefs.getColorSettings().getWarningDarkColor();
            case 6:
                return Prefs.getColorSettings().getIconColor();
            case 7:
                return Prefs.getColorSettings().getButtonTextColor();
            default:
                throw new RuntimeException();
        }
    }

    /**
     * Same idea as enumToColor, but with its own code table, 0 to 13. Out-of-range values throw.
     */
    public static int colorEnum2Color(int value) {
        switch (value) {
            case 0:
                return Prefs.getColorSettings().getPrimaryColor();
            case 1:
                return Prefs.getColorSettings().getPrimaryDarkColor();
            case 2:
                return Prefs.getColorSettings().getAccentColor();
            case 3:
                return Prefs.getColorSettings().getAccent100Color();
            case 4:
                return Prefs.getColorSettings().getWarningColor();
            case 5:
                return Prefs.getColorSettings().getWarningDarkColor();
            case 6:
                return Prefs.getColorSettings().getWindowBackgroundColor();
            case 7:
                return Prefs.getColorSettings().getTextPrimaryColor();
            case 8:
                return Prefs.getColorSettings().getTextSecondaryColor();
            case 9:
                return Prefs.getColorSettings().getTextSecondary2Color();
            case 10:
                return Prefs.getColorSettings().getButtonTextColor();
            case 11:
                return Prefs.getColorSettings().getButtonBorderColor();
            case 12:
                return Prefs.getColorSettings().getButtonBackgroundColor();
            case 13:
                return Prefs.getColorSettings().getPositiveColor();
            default:
                throw new RuntimeException();
        }
    }

    public static ColorStateList getPressMoreTransparentColorStateList(int normalColor) {
        return getPressMoreTransparentColorStateList(normalColor, Color.GRAY);
    }

    /**
     * Keeps the RGB channels and lowers only the alpha: a third for focused, half for pressed. An
     * opaque 255 color gives alpha 85 when focused and 127 when pressed. Specs are tried in order,
     * so an enabled view that is pressed but not focused gets the pressed color. A disabled view
     * with neither state gets the disabled color.
     */
    public static ColorStateList getPressMoreTransparentColorStateList(int normalColor, int disabled) {
        int a = Color.alpha(normalColor);
        int r = Color.red(normalColor);
        int g = Color.green(normalColor);
        int b = Color.blue(normalColor);

        int focused = Color.argb(a / 3, r, g, b);
        int pressed = Color.argb(a / 2, r, g, b);
        return new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_focused},
                        new int[]{android.R.attr.state_pressed},
                        new int[]{android.R.attr.state_focused, android.R.attr.state_pressed},
                        new int[]{-android.R.attr.state_enabled},
                        new int[0],
                },
                new int[]{
                        focused,
                        pressed,
                        pressed,
                        disabled,
                        normalColor
                }
        );
    }

    /**
     * Only the enabled flag matters. A disabled view gets nonActiveColor, and every other view
     * gets activeColor.
     */
    public static ColorStateList simpleColorStateList(int activeColor, int nonActiveColor) {
        return new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_enabled},
                        new int[0],
                },
                new int[]{
                        nonActiveColor,
                        activeColor,
                }
        );
    }

    public static ColorStateList bgTransparentColorStateList(int normalColor) {
        int a = Color.alpha(normalColor);
        int r = Color.red(normalColor);
        int g = Color.green(normalColor);
        int b = Color.blue(normalColor);

        // Opaque 255 gives alpha 42 when focused and 63 when pressed. The resting and disabled
        // states are fully transparent, so the color shows only as touch feedback.
        int focused = Color.argb(a / 6, r, g, b);
        int pressed = Color.argb(a / 4, r, g, b);
        return new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_focused},
                        new int[]{android.R.attr.state_pressed},
                        new int[]{android.R.attr.state_focused, android.R.attr.state_pressed},
                        new int[]{-android.R.attr.state_enabled},
                        new int[0],
                },
                new int[]{
                        focused,
                        pressed,
                        pressed,
                        Color.TRANSPARENT,
                        Color.TRANSPARENT
                }
        );
    }

    public static ColorStateList bgColorStateList(int normalColor) {
        int a = Color.alpha(normalColor);
        int r = Color.red(normalColor);
        int g = Color.green(normalColor);
        int b = Color.blue(normalColor);

        // Darkens each channel to three quarters with integer division and keeps alpha. For
        // example, 0xFF8040C0 becomes 0xFF603090. The disabled color is gray.
        return bgColorStateList(normalColor, Color.argb(a, r * 3 / 4, g * 3 / 4, b * 3 / 4), Color.GRAY);
    }

    /**
     * Focused and pressed states share one color. A disabled view that is neither focused nor
     * pressed gets the disabled color.
     */
    public static ColorStateList bgColorStateList(int normalColor, int color, int disabled) {
        return new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_focused},
                        new int[]{android.R.attr.state_pressed},
                        new int[]{android.R.attr.state_focused, android.R.attr.state_pressed},
                        new int[]{-android.R.attr.state_enabled},
                        new int[0],
                },
                new int[]{
                        color,
                        color,
                        color,
                        disabled,
                        normalColor
                }
        );
    }

    public static Drawable getClubDescriptionOverlay() {
        ColorSettings theme = Prefs.getColorSettings();
        // Masking with 0xffffff clears the alpha byte, so the gradient starts fully transparent in
        // the background's own hue. For example, 0xFFFAFAFA gives 0x00FAFAFA.
        int start = theme.getWindowBackgroundColor() & 0xffffff;
        int end = theme.getWindowBackgroundColor();

        // end is listed twice, so the fade happens over the top half and the lower half is solid
        // background.
        GradientDrawable gradientDrawable = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, new int[]{start, end, end}
        );
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        return gradientDrawable;
    }

    public static int getPrizeCardBackground() {
        ColorSettings theme = Prefs.getColorSettings();
        if (theme.getTheme() == ColorSettings.Theme.LIGHT) {
            return MobiFitnessApplication.getInstance().getResources().getColor(R.color.light_card_background);
        } else {
            // Non-light themes lighten the window background with white at alpha 0x22 (about 13%)
            // through mixColors.
            return mixColors(Prefs.getColorSettings().getWindowBackgroundColor(), 0x22FFFFFF);
        }
    }
}
