package com.elsanor.mobifitnessdemo.api.network.json;

/**
 * Body of an account recovery request: the phone number, with its country prefix, to which the
 * server sends the code.
 */
public class AccountRecoveryJson
{
	public String phone;

	public AccountRecoveryJson(String phone)
	{
		this.phone = phone;
	}
}
