/*
 * Result of an account update: the settings constructor marks it successful, while the empty one
 * leaves success false and updated null.
 */
package com.elsanor.mobifitnessdemo.api.models;

import com.elsanor.mobifitnessdemo.settings.AccountSettings;

public class AccountUpdateResponse {
	public boolean success;

	public AccountSettings updated;

	public AccountUpdateResponse(AccountSettings result) {
		success = true;
		updated = result;
	}

	public AccountUpdateResponse() {

	}
}
