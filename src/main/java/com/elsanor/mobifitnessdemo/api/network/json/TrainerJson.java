/*
 * Trainer record mapped from JSON with renamed keys. Its club id list and workout types are
 * private and exposed through getters that return an empty list instead of null.
 */
package com.elsanor.mobifitnessdemo.api.network.json;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TrainerJson
{
	public String id;
	@SerializedName("title")
	public String name;
	@SerializedName("position")
	public String post;
	public String description;
	@SerializedName("facePhoto")
	public String coverPhotoUrl;
	public String photo;
	public String city;
	private ArrayList<Long> clubs;
	@SerializedName("activityTypes")
	private List<SubgroupJson> workoutTypes;
	@SerializedName("sortOrder")
	public Integer position;
	@SerializedName("vkLink")
	public String vkUrl;
	@SerializedName("facebookLink")
	public String facebookUrl;
	@SerializedName("instagramLink")
	public String instagramUrl;
	@SerializedName("canTrainPersonally")
	public Boolean canTrainPersonally;

	/**
	 * Returns the stored list itself, not a copy. The empty fallback is immutable, so callers must
	 * not add to it.
	 */
	public List<Long> getClubs()
	{
		return clubs != null ? clubs : Collections.<Long>emptyList();
	}

	public List<SubgroupJson> getWorkoutTypes()
	{
		return workoutTypes != null ? workoutTypes : Collections.<SubgroupJson>emptyList();
	}
}
