package com.elsanor.mobifitnessdemo.api.network.json;

import java.util.List;

/**
 * A group of salon services. services must be present.
 */
public class SalonServicesGroupJson
{
	public String id;
	public String title;
	public List<SalonServiceJson> services;
}
