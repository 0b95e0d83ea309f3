/*
 * Base for the form classes, giving each a club id and club name; both default to null.
 */
package com.elsanor.mobifitnessdemo.api.network.json;

public class BaseFormJson
{
	public Long clubId;
	public String club;
}
