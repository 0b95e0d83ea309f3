package com.elsanor.mobifitnessdemo.api.network.json;

/**
 * Body of a locale change, e.g. code "ru-RU".
 */
public class LocaleJson
{
	public String code;

	public LocaleJson(String code)
	{
		this.code = code;
	}
}
