package com.elsanor.mobifitnessdemo.api.network.json;

/**
 * Body of the SMS confirmation: the code the user received.
 */
public class ConfirmSmsCodeJson
{
	public int code;

	public ConfirmSmsCodeJson(int code)
	{
		this.code = code;
	}
}
