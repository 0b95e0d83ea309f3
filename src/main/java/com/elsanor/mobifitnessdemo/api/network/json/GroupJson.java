package com.elsanor.mobifitnessdemo.api.network.json;

/**
 * A group of workouts.
 */
public class GroupJson
{
	public String id;
	public String title;
	public int sortOrder;
}
