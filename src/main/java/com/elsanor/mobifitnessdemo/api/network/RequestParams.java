/*
 * Builds a URL query string from key/value pairs added through chained add calls, iterating in the
 * order the keys were first added.
 */
package com.elsanor.mobifitnessdemo.api.network;

import com.google.gson.internal.LinkedTreeMap;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class RequestParams
{
	private LinkedTreeMap<String, Object> params = new LinkedTreeMap<>();

	public RequestParams add(String key, Object value)
	{
		params.put(key, value);
		return this;
	}

	/**
	 * Example: add("a", 1).add("q", "x y") yields "?a=1&q=x+y". Values are URL-encoded as UTF-8,
	 * keys are appended as given, and every value must be non-null because toString is called on
	 * it.
	 */
	public String asUrlParams()
	{
		if (params.isEmpty()) return "";

		String paramsStr = "?";

		boolean firstParam = true;
		for (Map.Entry<String, Object> param : params.entrySet())
		{
			String value;
			try
			{
				value = URLEncoder.encode(param.getValue().toString(), "UTF-8");
			}
			catch (UnsupportedEncodingException ignored)
			{
				value = param.getValue().toString();
			}
			if (!firstParam)
				paramsStr += "&";
			paramsStr += param.getKey() + "=" + value;
			firstParam = false;
		}

		return paramsStr;
	}
}
