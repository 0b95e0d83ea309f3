package com.elsanor.mobifitnessdemo.api.network.json;

import java.util.HashMap;
import java.util.Map;

/**
 * Body of a purchase preparation: who pays, and prepareData with what is bought (keys such as
 * "skuName", "skuSum", "deposit_id", "externalId", "external_clientId").
 */
public class PurchaseRequest
{
	private String firstName;
	private String lastName;
	private String middleName;
	private String phone;
	private String email;
	/**
	 * Created by the first addPrepareData, so it stays null, and is left out of the body, until
	 * then.
	 */
	private Map<String, Object> prepareData;

	public String getFirstName()
	{
		return firstName;
	}

	public void setFirstName(String firstName)
	{
		this.firstName = firstName;
	}

	public String getLastName()
	{
		return lastName;
	}

	public void setLastName(String lastName)
	{
		this.lastName = lastName;
	}

	public void setMiddleName(String middleName)
	{
		this.middleName = middleName;
	}

	public String getPhone()
	{
		return phone;
	}

	public void setPhone(String phone)
	{
		this.phone = phone;
	}

	public String getEmail()
	{
		return email;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	public void addPrepareData(String key, String value)
	{
		if (prepareData == null)
		{
			prepareData = new HashMap<>();
		}
		prepareData.put(key, value);
	}

	public Map<String, Object> getPrepareData()
	{
		return prepareData;
	}
}
