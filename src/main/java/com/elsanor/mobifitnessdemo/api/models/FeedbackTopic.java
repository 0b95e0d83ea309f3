package com.elsanor.mobifitnessdemo.api.models;

import com.elsanor.mobifitnessdemo.api.models.settings.FranchiseSettingsJson;

/**
 * A topic the user can pick for feedback. toString gives the title, which the topic spinner shows.
 */
public class FeedbackTopic {
    private long id;
    private String title;

    public FeedbackTopic(FranchiseSettingsJson.FeedbackTopicJson json) {
        id = json.id;
        title = json.title;
    }

    public long getId() {
        return id;
    }

    @Override
    public String toString() {
        return title;
    }
}
