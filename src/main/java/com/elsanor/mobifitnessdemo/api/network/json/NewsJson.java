package com.elsanor.mobifitnessdemo.api.network.json;

import com.elsanor.mobifitnessdemo.utils.TimeUtils;

public class NewsJson
{
	public long id;
	public String title;
	private String publishDate;
	public String body;
	public String photo;
	public String url;
	/**
	 * Boxed, so an absent key stays null, which the caller reads as true.
	 */
	public Boolean showInSlider;

	/**
	 * Publish time in UTC millis; 0 when the date is missing or not RFC 3339.
	 */
	public long getPublishDate()
	{
		return TimeUtils.serverDateToUtc(publishDate);
	}
}
