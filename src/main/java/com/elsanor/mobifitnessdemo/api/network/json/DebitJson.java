package com.elsanor.mobifitnessdemo.api.network.json;

import com.elsanor.mobifitnessdemo.api.models.OrderItemJson;

/**
 * Body of a debit request: the SKUs to buy and the debts to pay from the customer's account.
 */
public class DebitJson
{
	public OrderItemJson[] items;

	public DebitJson(OrderItemJson[] items)
	{
		this.items = items;
	}
}
