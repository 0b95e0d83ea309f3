/*
 * Groups salon services under an id and a title, holding the list exactly as it was passed in.
 */
package com.elsanor.mobifitnessdemo.api.models;

import java.util.List;

public class SalonServicesGroup {

    private String id;
    private String title;
    private List<SalonService> services;

    public SalonServicesGroup(String id, String title, List<SalonService> services) {
        this.id = id;
        this.title = title;
        this.services = services;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<SalonService> getServices() {
        return services;
    }

    @Override
    public String toString() {
        // Shows only the service count, and 0 when the list is null, to keep the output short.
        return "{id: " + id + ", title: " + title
                + ", size: " + (services != null ? services.size() : 0) + "}";
    }
}
