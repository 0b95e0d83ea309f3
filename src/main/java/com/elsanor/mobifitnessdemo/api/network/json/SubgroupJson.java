package com.elsanor.mobifitnessdemo.api.network.json;

/**
 * An activity type a trainer gives, with the category it belongs to.
 */
public class SubgroupJson
{
	public String id;
	public String title;
	public String categoryId;
	public String categoryTitle;
	public int groupSortOrder;
}
