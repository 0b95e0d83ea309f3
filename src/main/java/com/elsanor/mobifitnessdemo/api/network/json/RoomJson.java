/*
 * A room with its id, title and sort order from the server.
 */
package com.elsanor.mobifitnessdemo.api.network.json;

public class RoomJson
{
	public String id;
	public String title;
	public int sortOrder;
}
