package com.elsanor.mobifitnessdemo.api.network.json;

/**
 * A day with bookable slots. date is "yyyy-MM-dd"; only days with available true are used.
 */
public class SlotDateJson
{
	public Boolean available;
	public String date;
}
