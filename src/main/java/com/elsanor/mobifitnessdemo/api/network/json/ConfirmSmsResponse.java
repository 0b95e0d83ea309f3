/*
 * Holds the SMS confirmation reply fields; registrationNeeded stays false unless it is set.
 */
package com.elsanor.mobifitnessdemo.api.network.json;

public class ConfirmSmsResponse
{

	public String externalStatus;
	public String generatedCard;
	public boolean registrationNeeded;
}
