package com.elsanor.mobifitnessdemo.api.network.json;

import com.google.gson.annotations.SerializedName;
import com.elsanor.mobifitnessdemo.api.models.FeedbackTopic;

public class FeedbackFormJson extends BaseFormJson
{
	public String name;
	public String phone;

	@SerializedName("image")
	public String image;

	public String card;
	@SerializedName("topicname")
	public String topicName;
	@SerializedName("topicid")
	public String topicId;
	public String email;
	public String message;

	/**
	 * topic is null when the franchise has no topics; then topicname and topicid stay null. Otherwise
	 * its toString() and getId() fill them. card, image, clubId and club stay null.
	 */
	public FeedbackFormJson(String name, String message, String phone, String email, FeedbackTopic topic)
	{
		this.name = name;
		this.message = message;
		this.phone = phone;
		this.email = email;
		this.topicName = topic == null ? null : topic.toString();
		this.topicId = topic == null ? null : String.valueOf(topic.getId());
	}
}
