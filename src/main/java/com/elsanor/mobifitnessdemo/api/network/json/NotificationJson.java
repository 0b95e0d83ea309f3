/*
 * Wraps a notification whose type and news id sit in an optional nested data object. The getters
 * return MESSAGE and 0 when that object or its type is null, and the publish date string is
 * converted through TimeUtils.
 */
package com.elsanor.mobifitnessdemo.api.network.json;

import com.elsanor.mobifitnessdemo.database.fieldtype.NotificationType;
import com.elsanor.mobifitnessdemo.utils.TimeUtils;

public class NotificationJson
{
	public long id;
	public String message;
	private String publishDate;

	public long getDate()
	{
		return TimeUtils.serverDateToUtc(publishDate);
	}

	public NotificationType getType()
	{
		if(data == null || data.type == null) return NotificationType.MESSAGE;
		else return data.type;
	}

	public long getNewsId()
	{
		return data != null ? data.newsId : 0;
	}

	private static class Data
	{
		private NotificationType type;
		private long newsId;
	}

	private Data data;
}
