package com.elsanor.mobifitnessdemo.api.network.json;

/**
 * A Foursquare venue; only its id is needed to check in.
 */
public class FoursquareVenue
{
	public String id;
}
