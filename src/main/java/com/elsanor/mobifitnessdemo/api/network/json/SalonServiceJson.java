/*
 * Service record whose JSON "length" maps to duration; minPrice and maxPrice are boxed, so they
 * may be null.
 */
package com.elsanor.mobifitnessdemo.api.network.json;

import com.google.gson.annotations.SerializedName;

public class SalonServiceJson
{
	public String id;
	public String title;
	public String description;
	@SerializedName("length")
	public int duration;
	public Integer minPrice;
	public Integer maxPrice;
}
