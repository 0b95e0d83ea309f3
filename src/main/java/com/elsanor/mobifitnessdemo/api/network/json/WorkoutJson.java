/*
 * Workout type record whose color string is turned into an Android color int by getColor.
 */
package com.elsanor.mobifitnessdemo.api.network.json;

import android.graphics.Color;

import com.google.gson.annotations.SerializedName;
import com.elsanor.mobifitnessdemo.utils.LogHelper;

public class WorkoutJson
{
	public String id;
	public String title;
	public String type;
	public String description;
	@SerializedName("length")
	public int duration;
	private String color;

	/**
	 * Returns 0, fully transparent, when color is null or Color.parseColor rejects it; "red"
	 * parses, but "#12" throws.
	 */
	public int getColor()
	{
		if (color == null)
			return 0;
		try
		{
			return Color.parseColor(color);
		}
		catch (Exception ex)
		{
			LogHelper.printStackTrace(ex);
		}
		return 0;
	}
}
