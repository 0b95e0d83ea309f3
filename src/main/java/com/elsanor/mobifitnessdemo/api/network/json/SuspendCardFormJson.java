/*
 * Card action form plus a date range sent under the JSON keys "periodStart" and "periodEnd".
 */
package com.elsanor.mobifitnessdemo.api.network.json;

import com.google.gson.annotations.SerializedName;

public class SuspendCardFormJson extends CardActionFormJson
{
	@SerializedName("periodStart")
	public String fromDate;
	@SerializedName("periodEnd")
	public String toDate;
}
