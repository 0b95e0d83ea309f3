/*
 * Turns colour strings and scheme flags from JSON into a ColorSettings object. @SerializedName
 * maps JSON keys such as "background" or "secondary" onto fields; buttonTextColor has no
 * annotation, so its key is the field name. Each colour getter turns its string into an Android
 * colour int through getColor. asColorSettings fills a ColorSettings from these getters and adds
 * derived shades made with ThemeUtils.mixColors and the overlay constants.
 */
package com.elsanor.mobifitnessdemo.api.models.settings;

import android.graphics.Color;

import com.google.gson.annotations.SerializedName;
import com.elsanor.mobifitnessdemo.api.models.ColorSettings;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.elsanor.mobifitnessdemo.utils.ThemeUtils;

public class ColorSettingsJson {
    @SerializedName("background")
    private String windowBackgroundColor;
    @SerializedName("text")
    private String textPrimaryColor;
    @SerializedName("textgray")
    private String textSecondaryColor;
    @SerializedName("secondary")
    private String accentColor;
    @SerializedName("warning")
    private String warningColor;
    @SerializedName("primary")
    private String primaryColor;
    @SerializedName("positive")
    private String positiveColor;
    @SerializedName("buttonBackground")
    private String buttonBackgroundColor;
    @SerializedName("buttonBorder")
    private String buttonBorderColor;
    private String buttonTextColor;

    @SerializedName("schemeType")
    private int theme;
    @SerializedName("buttons")
    private int buttonType;

    /**
     * Overlays passed to ThemeUtils.mixColors together with a base colour to produce the
     * primary-dark, warning-dark and accent100 shades.
     */
    private static final int COLOR_100_OVERLAY = 0x99FFFFFF;
    private static final int COLOR_700_OVERLAY = 0x33000000;

    /**
     * Only 1 selects LIGHT. Any other value selects DARK, including 0, which the int keeps when
     * the key is absent.
     */
    public ColorSettings.Theme getTheme() {
        return theme == 1 ? ColorSettings.Theme.LIGHT : ColorSettings.Theme.DARK;
    }

    public int getWindowBackgroundColor() {
        return getColor(windowBackgroundColor);
    }

    public int getTextPrimaryColor() {
        return getColor(textPrimaryColor);
    }

    public int getTextSecondaryColor() {
        return getColor(textSecondaryColor);
    }

    public int getPrimaryColor() {
        return getColor(primaryColor);
    }

    public int getAccentColor() {
        return getColor(accentColor);
    }

    public int getWarningColor() {
        return getColor(warningColor);
    }

    public int getButtonTextColor() {
        return getColor(buttonTextColor);
    }

    public int getButtonBorderColor() {
        return getColor(buttonBorderColor);
    }

    public int getButtonBackgroundColor() {
        return getColor(buttonBackgroundColor);
    }

    public int getPositiveColor() {
        return getColor(positiveColor);
    }

    /**
     * Only 2 selects TYPE2; every other value falls back to TYPE1.
     */
    private ColorSettings.ButtonType getButtonType() {
        return buttonType == 2 ? ColorSettings.ButtonType.TYPE2 : ColorSettings.ButtonType.TYPE1;
    }

    /**
     * Returns 0 for a null string and for any string Color.parseColor rejects, logging the
     * exception, so a missing or malformed colour becomes 0 instead of an error. For example
     * "#FF0000" parses, while "reddish" gives 0.
     */
    public int getColor(String colorString) {
        if (colorString == null) return 0;
        try {
            return Color.parseColor(colorString);
        } catch (Exception e) {
            LogHelper.printStackTrace(e);
        }
        return 0;
    }

    public ColorSettings asColorSettings() {
        ColorSettings colorSettings = new ColorSettings();
        colorSettings.setTheme(getTheme());

        colorSettings.setPrimaryColor(getPrimaryColor());
        // Derived shades are computed from the parsed ints, so a base colour that is missing or
        // invalid passes 0 into mixColors.
        colorSettings.setPrimaryDarkColor(ThemeUtils.mixColors(getPrimaryColor(), COLOR_700_OVERLAY));
        colorSettings.setAccentColor(getAccentColor());
        colorSettings.setAccent100Color(ThemeUtils.mixColors(getAccentColor(), COLOR_100_OVERLAY));
        colorSettings.setWarningColor(getWarningColor());
        colorSettings.setWarningDarkColor(ThemeUtils.mixColors(getWarningColor(), COLOR_700_OVERLAY));

        colorSettings.setWindowBackgroundColor(getWindowBackgroundColor());
        colorSettings.setTextPrimaryColor(getTextPrimaryColor());
        colorSettings.setTextSecondaryColor(getTextSecondaryColor());
        // The overlay for the second secondary-text shade depends on the theme: LIGHT uses its own
        // constant, and DARK reuses COLOR_700_OVERLAY.
        int textSecondary2AddColor = getTheme() == ColorSettings.Theme.LIGHT ? 0x33FFFFFF : COLOR_700_OVERLAY;
        colorSettings.setTextSecondary2Color(ThemeUtils.mixColors(getTextSecondaryColor(), textSecondary2AddColor));

        colorSettings.setButtonTextColor(getButtonTextColor());
        colorSettings.setButtonBorderColor(getButtonBorderColor());
        colorSettings.setPositiveColor(getPositiveColor());
        colorSettings.setButtonBackgroundColor(getButtonBackgroundColor());

        colorSettings.setButtonType(getButtonType());

        return colorSettings;
    }
}
