/*
 * Mutable set of theme colors held as plain ints, plus a light or dark theme and a button type.
 * Two instances with the same sixteen values count as equal and hash alike, so they can be
 * compared or used as map keys while unchanged. Every stored value has a plain getter and setter.
 * The icon color has no field of its own and reads the secondary text color.
 */
package com.elsanor.mobifitnessdemo.api.models;

public class ColorSettings {

	public enum ButtonType {
		TYPE1, TYPE2
	}

	public enum Theme {
		LIGHT, DARK
	}

	/**
	 * Null until set; equals compares it by identity, and hashCode maps null to 0 instead of
	 * throwing.
	 */
	private Theme theme;
	private int primaryColor;
	private int positiveColor;
	private int primaryDarkColor;

	private int accentColor;
	private int accent100Color;

	private int warningColor;
	private int warningDarkColor;

	private int windowBackgroundColor;

	private int textPrimaryColor;
	private int textSecondaryColor;
	/**
	 * Declared with the text colors but its accessors sit at the end of the class; it still takes
	 * part in equals and hashCode.
	 */
	private int textSecondary2Color;

	private int buttonTextColor;
	private int buttonBorderColor;
	private int buttonBackgroundColor;
	/**
	 * Null until set, and handled like theme in equals and hashCode.
	 */
	private ButtonType buttonType;

	public Theme getTheme() {
		return theme;
	}

	public void setTheme(Theme theme) {
		this.theme = theme;
	}

	public int getPrimaryColor() {
		return primaryColor;
	}

	public void setPrimaryColor(int primaryColor) {
		this.primaryColor = primaryColor;
	}

	public int getPositiveColor() {
		return positiveColor;
	}

	public void setPositiveColor(int positiveColor) {
		this.positiveColor = positiveColor;
	}

	public int getPrimaryDarkColor() {
		return primaryDarkColor;
	}

	public void setPrimaryDarkColor(int primaryDarkColor) {
		this.primaryDarkColor = primaryDarkColor;
	}

	public int getAccentColor() {
		return accentColor;
	}

	public void setAccentColor(int accentColor) {
		this.accentColor = accentColor;
	}

	public int getAccent100Color() {
		return accent100Color;
	}

	public void setAccent100Color(int accent100Color) {
		this.accent100Color = accent100Color;
	}

	public int getWarningColor() {
		return warningColor;
	}

	public void setWarningColor(int warningColor) {
		this.warningColor = warningColor;
	}

	public int getWarningDarkColor() {
		return warningDarkColor;
	}

	public void setWarningDarkColor(int warningDarkColor) {
		this.warningDarkColor = warningDarkColor;
	}

	public int getWindowBackgroundColor() {
		return windowBackgroundColor;
	}

	public void setWindowBackgroundColor(int windowBackgroundColor) {
		this.windowBackgroundColor = windowBackgroundColor;
	}

	public int getTextPrimaryColor() {
		return textPrimaryColor;
	}

	public void setTextPrimaryColor(int textPrimaryColor) {
		this.textPrimaryColor = textPrimaryColor;
	}

	public int getTextSecondaryColor() {
		return textSecondaryColor;
	}

	public void setTextSecondaryColor(int textSecondaryColor) {
		this.textSecondaryColor = textSecondaryColor;
	}

	public int getButtonTextColor() {
		return buttonTextColor;
	}

	public void setButtonTextColor(int buttonTextColor) {
		this.buttonTextColor = buttonTextColor;
	}

	public int getButtonBorderColor() {
		return buttonBorderColor;
	}

	public void setButtonBorderColor(int buttonBorderColor) {
		this.buttonBorderColor = buttonBorderColor;
	}

	public int getButtonBackgroundColor() {
		return buttonBackgroundColor;
	}

	public void setButtonBackgroundColor(int buttonBackgroundColor) {
		this.buttonBackgroundColor = buttonBackgroundColor;
	}

	public ButtonType getButtonType() {
		return buttonType;
	}

	public void setButtonType(ButtonType buttonType) {
		this.buttonType = buttonType;
	}

	public void setTextSecondary2Color(int textSecondary2Color) {
		this.textSecondary2Color = textSecondary2Color;
	}

	public int getTextSecondary2Color() {
		return textSecondary2Color;
	}

	/**
	 * Icons reuse the secondary text color, so setTextSecondaryColor changes both and equals needs
	 * no separate check for it.
	 */
	public int getIconColor() {
		return textSecondaryColor;
	}

	/**
	 * Value equality over all sixteen fields. getClass is used rather than instanceof, so an
	 * instance of a subclass never equals a plain ColorSettings. The cheap int comparisons run
	 * first and the two enums are checked last.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ColorSettings that = (ColorSettings) o;

		if (getPrimaryColor() != that.getPrimaryColor()) return false;
		if (getPositiveColor() != that.getPositiveColor()) return false;
		if (getPrimaryDarkColor() != that.getPrimaryDarkColor()) return false;
		if (getAccentColor() != that.getAccentColor()) return false;
		if (getAccent100Color() != that.getAccent100Color()) return false;
		if (getWarningColor() != that.getWarningColor()) return false;
		if (getWarningDarkColor() != that.getWarningDarkColor()) return false;
		if (getWindowBackgroundColor() != that.getWindowBackgroundColor()) return false;
		if (getTextPrimaryColor() != that.getTextPrimaryColor()) return false;
		if (getTextSecondaryColor() != that.getTextSecondaryColor()) return false;
		if (getTextSecondary2Color() != that.getTextSecondary2Color()) return false;
		if (getButtonTextColor() != that.getButtonTextColor()) return false;
		if (getButtonBorderColor() != that.getButtonBorderColor()) return false;
		if (getButtonBackgroundColor() != that.getButtonBackgroundColor()) return false;
		// Enum constants are single instances, so != compares them correctly, including when one
		// or both are null.
		if (getTheme() != that.getTheme()) return false;
		return getButtonType() == that.getButtonType();
	}

	/**
	 * Folds the same sixteen fields as equals with the usual multiply-by-31 scheme, starting from
	 * the theme, so equal objects get equal hashes. Int overflow simply wraps around. Mutating a
	 * setter changes the hash, so an instance should not be changed while it is stored in a
	 * hash-based collection.
	 */
	@Override
	public int hashCode() {
		int result = getTheme() != null ? getTheme().hashCode() : 0;
		result = 31 * result + getPrimaryColor();
		result = 31 * result + getPositiveColor();
		result = 31 * result + getPrimaryDarkColor();
		result = 31 * result + getAccentColor();
		result = 31 * result + getAccent100Color();
		result = 31 * result + getWarningColor();
		result = 31 * result + getWarningDarkColor();
		result = 31 * result + getWindowBackgroundColor();
		result = 31 * result + getTextPrimaryColor();
		result = 31 * result + getTextSecondaryColor();
		result = 31 * result + getTextSecondary2Color();
		result = 31 * result + getButtonTextColor();
		result = 31 * result + getButtonBorderColor();
		result = 31 * result + getButtonBackgroundColor();
		result = 31 * result + (getButtonType() != null ? getButtonType().hashCode() : 0);
		return result;
	}
}
