package com.elsanor.mobifitnessdemo.api.network.json;

import java.util.List;

/**
 * A salon staff member. clubs holds the ids of the clubs they work in; position is their job
 * title.
 */
public class SalonStaffJson
{
	public String id;
	public String title;
	public String description;
	public List<Long> clubs;
	public int sortOrder;
	public String facePhoto;
	public String photo;
	public String position;
}
