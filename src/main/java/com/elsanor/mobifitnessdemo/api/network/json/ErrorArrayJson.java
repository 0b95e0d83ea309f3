package com.elsanor.mobifitnessdemo.api.network.json;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Error body whose messages come as a plain array. A missing code stays null.
 */
public class ErrorArrayJson
{
	public Integer code;
	public List<String> errors;

	/**
	 * Keys the messages by their position, so ["a", "b"] gives {"0": "a", "1": "b"}.
	 */
	public Map<String, String> getErrorsMap()
	{
		Map<String, String> map = new HashMap<>();
		for (int i = 0; i < errors.size(); i++)
		{
			map.put(String.valueOf(i), errors.get(i));
		}
		return map;
	}
}
