package com.elsanor.mobifitnessdemo.api.network.json;

import com.elsanor.mobifitnessdemo.api.models.Customer;

/**
 * Body of the account update and registration requests. The customer is sent as Gson writes it,
 * so gender goes by its constant name. session is only set for a registration, where it holds the
 * card number typed in the form.
 */
public class AccountUpdateJson
{
	public String session;
	public Customer customer;

	public AccountUpdateJson(Customer customer)
	{
		this.customer = customer;
	}

	public AccountUpdateJson(String session, Customer customer)
	{
		this.session = session;
		this.customer = customer;
	}
}
