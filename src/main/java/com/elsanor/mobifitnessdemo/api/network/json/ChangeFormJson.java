/*
 * Adds card, name and an int credits count, which defaults to 0, to the club fields.
 */
package com.elsanor.mobifitnessdemo.api.network.json;

public class ChangeFormJson extends BaseFormJson
{
	public String card;
	public String name;
	public int credits;
}
