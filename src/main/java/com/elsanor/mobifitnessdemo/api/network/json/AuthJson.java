package com.elsanor.mobifitnessdemo.api.network.json;

/**
 * Reply to the token request.
 */
public class AuthJson
{
	public String accessToken;
}
