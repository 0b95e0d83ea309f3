package com.elsanor.mobifitnessdemo.api.network.json;

/**
 * The "response" part of a Foursquare check-in. Nothing of it is read.
 */
public class FoursquareCheckInResponse
{
}
