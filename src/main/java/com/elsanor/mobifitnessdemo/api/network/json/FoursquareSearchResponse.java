package com.elsanor.mobifitnessdemo.api.network.json;

import java.util.List;

/**
 * The "response" part of a Foursquare venue search.
 */
public class FoursquareSearchResponse
{
	public List<FoursquareVenue> venues;
}
