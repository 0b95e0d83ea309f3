package com.elsanor.mobifitnessdemo.api.models;

import com.elsanor.mobifitnessdemo.api.models.settings.WelcomeScreenParamsJson;

/**
 * Content of the welcome screen shown after login. buttonAction names the navigation action its
 * button opens.
 */
public class WelcomeScreenParams {
    private String imageUrl;
    private String text;
    private String buttonText;
    private String buttonAction;

    public WelcomeScreenParams(WelcomeScreenParamsJson json) {
        imageUrl = json.imageUrl;
        text = json.text;
        buttonText = json.buttonText;
        buttonAction = json.buttonAction;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getText() {
        return text;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getButtonAction() {
        return buttonAction;
    }
}
