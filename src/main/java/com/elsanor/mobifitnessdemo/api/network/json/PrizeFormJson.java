/*
 * Form adding name, phone, card and a long prize value to the club fields.
 */
package com.elsanor.mobifitnessdemo.api.network.json;

public class PrizeFormJson extends BaseFormJson
{
	public String name;
	public String phone;
	public long prize;
	public String card;
}
