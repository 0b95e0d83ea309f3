package com.elsanor.mobifitnessdemo.api.models.settings;

/**
 * Content of the welcome screen. buttonAction is the name of a navigation action.
 */
public class WelcomeScreenParamsJson {
    public String imageUrl;
    public String text;
    public String buttonText;
    public String buttonAction;
}
