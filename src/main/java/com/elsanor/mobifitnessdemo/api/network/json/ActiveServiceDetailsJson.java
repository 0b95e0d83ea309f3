/*
 * Data holder for one active service's details: string status and date fields, boxed counters for
 * frozen days and guest visits, and a nested list of ActiveServiceJson entries.
 */
package com.elsanor.mobifitnessdemo.api.network.json;

import com.elsanor.mobifitnessdemo.api.models.ActiveServiceJson;

import java.util.List;

public class ActiveServiceDetailsJson
{
	public String status;
	public String type;
	public String title;
	public String activeDate;
	public String id;
	public String startStatusDate;
	public String endStatusDate;
	public String statusDate;
	public String endDate;
	/**
	 * The counters are boxed Integer, so a count that is never set stays null rather than 0.
	 */
	public Integer minFrozenCount;
	public Integer balanceGuestVisit;
	public Integer balanceFrozen;
	public Integer totalFrozen;
	public Integer totalGuestVisit;

	public List<ActiveServiceJson> services;
}
