/*
 * Holds the single generatedCard string read from a password reset reply.
 */
package com.elsanor.mobifitnessdemo.api.network.json;

public class ResetPasswordResponseJson
{
	public String generatedCard;
}
