package com.elsanor.mobifitnessdemo.api.network.json;

/**
 * Body of a freeze request. The comment carries the number of days to freeze, as text.
 */
public class FreezeJson
{
	public String comment;

	public FreezeJson(String comment)
	{
		this.comment = comment;
	}
}
