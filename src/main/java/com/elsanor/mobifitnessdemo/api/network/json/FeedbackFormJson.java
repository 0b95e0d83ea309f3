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
	 * topic must be non-null. Its toString() and getId() fill topicname and topicid, while card,
	 * image, clubId and club stay null.
	 */
	public FeedbackFormJson(String name, String message, String phone, String email, FeedbackTopic topic)
	{
		this.name = name;
		this.message = message;
		this.phone = phone;
		this.email = email;
		this.topicName = topic.toString();
		this.topicId = String.valueOf(topic.getId());
	}
}
