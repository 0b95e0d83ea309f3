package com.elsanor.mobifitnessdemo.api.network.json;

/**
 * Body of a personal training reservation. startDate is a server date-time string.
 */
public class ReservePersonalTrainingJsonAttr
{
	public String serviceId;
	public String trainerId;
	public String startDate;

	public ReservePersonalTrainingJsonAttr(String serviceId, String trainerId, String startDate)
	{
		this.serviceId = serviceId;
		this.trainerId = trainerId;
		this.startDate = startDate;
	}
}
