package com.elsanor.mobifitnessdemo.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Video of the franchise. Which clubs it belongs to is kept in VideoClubChain.
 */
@DatabaseTable
public class Video {

    @DatabaseField(id = true)
    private long id;

    @DatabaseField
    private String title;

    /**
     * Publication time in UTC millis; lists are ordered by it, newest first.
     */
    @DatabaseField
    private long publishDate;

    /**
     * Page of the video, the link that is shared.
     */
    @DatabaseField
    private String url;

    @DatabaseField
    private String previewUrl;

    @DatabaseField
    private String videoUrl;

    @DatabaseField
    private String videoPreviewUrl;

    public Video() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(long publishDate) {
        this.publishDate = publishDate;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoPreviewUrl() {
        return videoPreviewUrl;
    }

    public void setVideoPreviewUrl(String videoPreviewUrl) {
        this.videoPreviewUrl = videoPreviewUrl;
    }
}
