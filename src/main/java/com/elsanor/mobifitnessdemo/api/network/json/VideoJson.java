package com.elsanor.mobifitnessdemo.api.network.json;

import com.elsanor.mobifitnessdemo.utils.TimeUtils;

public class VideoJson
{
	public Long id;
	public String title;
	private String publishDate;
	public String url;
	public String previewUrl;
	public String videoUrl;
	public String videoPreviewUrl;

	/**
	 * Publish time in UTC millis; 0 when the date is missing or not RFC 3339.
	 */
	public long getPublishDate()
	{
		return TimeUtils.serverDateToUtc(publishDate);
	}
}
