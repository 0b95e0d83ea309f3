package com.elsanor.mobifitnessdemo.api.network.json;

/**
 * Reply to adding a class to the personal schedule. The subscription id is what removing it takes.
 */
public class AddToUserScheduleResponseJson
{
	public Long subscriptionId;
}
