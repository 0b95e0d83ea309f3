package com.elsanor.mobifitnessdemo.api.network.json;

import java.util.Map;

/**
 * Error body with the messages keyed by field. A missing code reads as 0.
 */
public class ErrorJson
{
	public int code;
	public Map<String, String> errors;
}
