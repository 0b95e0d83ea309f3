package com.elsanor.mobifitnessdemo.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * News item of the franchise. Which clubs it belongs to is kept in NewsClubChain.
 */
@DatabaseTable
public class News {

    @DatabaseField(id = true)
    private long id;

    @DatabaseField
    private String title;

    /**
     * Publication time in UTC millis; lists are ordered by it, newest first.
     */
    @DatabaseField
    private long publishDate;

    @DatabaseField
    private String body;

    /**
     * Image URL.
     */
    @DatabaseField
    private String photo;

    /**
     * Link to the full article.
     */
    @DatabaseField
    private String url;

    @DatabaseField
    private boolean showInSlider;

    public News() {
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

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isShowInSlider() {
        return showInSlider;
    }

    public void setShowInSlider(boolean showInSlider) {
        this.showInSlider = showInSlider;
    }
}
