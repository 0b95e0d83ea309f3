package com.elsanor.mobifitnessdemo.api.models;

import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.database.Photo;

import java.util.List;

/**
 * A club together with its photos, as the club screen shows it.
 */
public class FullClub {
    private final Club club;
    private final List<Photo> photos;

    public FullClub(Club club, List<Photo> photos) {
        this.club = club;
        this.photos = photos;
    }

    public Club getClub() {
        return club;
    }

    public List<Photo> getPhotos() {
        return photos;
    }
}
