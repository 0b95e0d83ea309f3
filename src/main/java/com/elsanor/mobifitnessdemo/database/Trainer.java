package com.elsanor.mobifitnessdemo.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Trainer of the franchise. Also passed between screens as Gson JSON, so every field is a plain
 * value. Natural order is the list order: higher position first, then name A to Z.
 */
@DatabaseTable
public class Trainer implements Comparable<Trainer> {

    /**
     * An empty id marks the "trainer not important" placeholder of the personal training screens.
     */
    @DatabaseField(id = true)
    private String id;

    @DatabaseField
    private String name;

    @DatabaseField
    private String city;

    @DatabaseField
    private String description;

    @DatabaseField
    private String coverPhotoUrl;

    @DatabaseField
    private String photoUrl;

    @DatabaseField
    private boolean canTrainPersonally;

    /**
     * Sort order from the server; null when it never sent one.
     */
    @DatabaseField
    private Integer position;

    /**
     * The trainer's job title, e.g. "Senior coach".
     */
    @DatabaseField
    private String post;

    @DatabaseField
    private String vkUrl;

    @DatabaseField
    private String facebookUrl;

    @DatabaseField
    private String instagramUrl;

    public Trainer() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * One line for the trainer list: the post when there is one, else the description.
     */
    public String getShortDescription() {
        return post != null && !post.trim().isEmpty() ? post.trim() : description;
    }

    public String getCoverPhotoUrl() {
        return coverPhotoUrl;
    }

    public void setCoverPhotoUrl(String coverPhotoUrl) {
        this.coverPhotoUrl = coverPhotoUrl;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public boolean canTrainPersonally() {
        return canTrainPersonally;
    }

    public void setCanTrainPersonally(boolean canTrainPersonally) {
        this.canTrainPersonally = canTrainPersonally;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public String getPost() {
        return post;
    }

    public void setPost(String post) {
        this.post = post;
    }

    public String getVkUrl() {
        return vkUrl;
    }

    public void setVkUrl(String vkUrl) {
        this.vkUrl = vkUrl;
    }

    public String getFacebookUrl() {
        return facebookUrl;
    }

    public void setFacebookUrl(String facebookUrl) {
        this.facebookUrl = facebookUrl;
    }

    public String getInstagramUrl() {
        return instagramUrl;
    }

    public void setInstagramUrl(String instagramUrl) {
        this.instagramUrl = instagramUrl;
    }

    public boolean hasSocialMedia() {
        return isSet(vkUrl) || isSet(facebookUrl) || isSet(instagramUrl);
    }

    private static boolean isSet(String value) {
        return value != null && !value.isEmpty();
    }

    /**
     * Same order as the database queries: position descending with a missing position last, then
     * name ascending with a missing name first.
     */
    @Override
    public int compareTo(Trainer other) {
        int lhsPosition = position == null ? Integer.MIN_VALUE : position;
        int rhsPosition = other.position == null ? Integer.MIN_VALUE : other.position;
        if (lhsPosition != rhsPosition) {
            return lhsPosition > rhsPosition ? -1 : 1;
        }
        if (name == null || other.name == null) {
            return name == null ? (other.name == null ? 0 : -1) : 1;
        }
        return name.compareTo(other.name);
    }

    @Override
    public String toString() {
        return "Trainer{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", position=" + position +
                ", canTrainPersonally=" + canTrainPersonally +
                '}';
    }
}
