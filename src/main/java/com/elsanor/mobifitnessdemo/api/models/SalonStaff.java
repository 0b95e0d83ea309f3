/*
 * Holds one salon staff member: id, title, description, a list of Long club values, a sort order,
 * two photo strings and a position. Every value is set once in the constructor and only read after
 * that.
 */
package com.elsanor.mobifitnessdemo.api.models;

import java.util.List;

public class SalonStaff {

    private String id;
    private String title;
    private String description;
    private List<Long> clubs;
    private int sortOrder;
    private String facePhoto;
    private String photo;
    private String position;

    public SalonStaff(String id, String title, String description, List<Long> clubs,
                      int sortOrder, String facePhoto, String photo, String position) {
        this.id = id;
        this.title = title;
        this.description = description;
        // The list is kept by reference, so later changes the caller makes to it show through
        // getClubs.
        this.clubs = clubs;
        this.sortOrder = sortOrder;
        this.facePhoto = facePhoto;
        this.photo = photo;
        this.position = position;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public List<Long> getClubs() {
        return clubs;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public String getFacePhoto() {
        return facePhoto;
    }

    public String getPhoto() {
        return photo;
    }

    public String getPosition() {
        return position;
    }
}
