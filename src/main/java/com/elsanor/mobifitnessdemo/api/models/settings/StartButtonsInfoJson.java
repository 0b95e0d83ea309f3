/*
 * Holds start-button labels and actions read from JSON: @Expose marks the fields Gson handles when
 * exposure filtering is on, and @SerializedName maps the JSON keys. getButtonInfo pairs an action
 * with its label for the pre-authorisation button and for the post-authorisation button.
 */
package com.elsanor.mobifitnessdemo.api.models.settings;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.elsanor.mobifitnessdemo.settings.StartButtonsInfo;

public class StartButtonsInfoJson {
    @Expose
    @SerializedName("label_before")
    private String labelBefore;
    @Expose
    @SerializedName("label_after")
    private String labelAfter;
    @Expose
    @SerializedName("action_before")
    private String actionBefore;
    @Expose
    @SerializedName("action_after")
    private String actionAfter;
    @Expose
    @SerializedName("labelBeforeAuth")
    private String labelBeforeAuth;
    @Expose
    @SerializedName("labelAfterAuth")
    private String labelAfterAuth;
    @Expose
    @SerializedName("actionBeforeAuth")
    private String actionBeforeAuth;
    @Expose
    @SerializedName("actionAfterAuth")
    private String actionAfterAuth;

    /**
     * Reads only the four fields whose names end in "Auth". Each ActionInfo takes the action first
     * and the label second.
     */
    public StartButtonsInfo.ButtonInfo getButtonInfo() {
        StartButtonsInfo.ActionInfo buttonBefore = new StartButtonsInfo.ActionInfo(actionBeforeAuth, labelBeforeAuth);
        StartButtonsInfo.ActionInfo buttonAfter = new StartButtonsInfo.ActionInfo(actionAfterAuth, labelAfterAuth);
        return new StartButtonsInfo.ButtonInfo(buttonBefore, buttonAfter);
    }
}
