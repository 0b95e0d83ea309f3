/*
 * Plain data holder whose four public string fields are filled by name from a response.
 */
package com.elsanor.mobifitnessdemo.api.network.json;

public class AccountRecoveryResponse
{

	public String result;
	public String integration;
	public String externalStatus;
	public String generatedCard;

}
