/*
 * Password change body built in one step by the constructor; nothing here checks that the two new
 * passwords match.
 */
package com.elsanor.mobifitnessdemo.api.network.json;

public class ChangePasswordJson
{
	public String oldPassword;
	public String newPassword;
	public String confirmNewPassword;

	public ChangePasswordJson(String oldPassword, String newPassword, String confirmNewPassword)
	{
		this.oldPassword = oldPassword;
		this.newPassword = newPassword;
		this.confirmNewPassword = confirmNewPassword;
	}
}
