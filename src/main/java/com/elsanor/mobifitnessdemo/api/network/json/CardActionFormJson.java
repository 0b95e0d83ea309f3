/*
 * Form with card, contact and consultant fields on top of the club fields; SuspendCardFormJson
 * extends it with a date range.
 */
package com.elsanor.mobifitnessdemo.api.network.json;

import com.google.gson.annotations.SerializedName;

public class CardActionFormJson extends BaseFormJson
{
	public String card;
	public String name;
	public String phone;
	@SerializedName("time")
	public String suitableCallTime;

	public String consultant;
}
