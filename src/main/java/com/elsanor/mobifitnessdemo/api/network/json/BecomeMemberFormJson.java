/*
 * Adds name, phone, promo code and call time to the club fields; the call time uses the JSON key
 * "time".
 */
package com.elsanor.mobifitnessdemo.api.network.json;

import com.google.gson.annotations.SerializedName;

public class BecomeMemberFormJson extends BaseFormJson
{
	public String name;
	public String phone;
	@SerializedName("time")
	public String suitableCallTime;
	public String promoCode;
}
