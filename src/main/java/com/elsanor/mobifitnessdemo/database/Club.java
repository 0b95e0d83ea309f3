package com.elsanor.mobifitnessdemo.database;

import com.google.gson.Gson;
import com.elsanor.mobifitnessdemo.api.models.ColorSettings;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Club of the franchise. Schedule items point at it through their club_id column. A club with id 0
 * is the empty placeholder handed out while no default club is known. Also written into Prefs
 * through Gson as part of the personal training template, so every field is a plain value.
 */
@DatabaseTable
public class Club {

    @DatabaseField(id = true)
    private long id;

    @DatabaseField
    private String title;

    @DatabaseField
    private String city;

    @DatabaseField
    private String address;

    @DatabaseField
    private String siteUrl;

    @DatabaseField
    private String email;

    @DatabaseField
    private String phone;

    @DatabaseField
    private String integrationImageAuthToken;

    @DatabaseField
    private String description;

    @DatabaseField
    private String workingHours;

    @DatabaseField
    private String virtualTourUrl;

    @DatabaseField
    private Double latitude;

    @DatabaseField
    private Double longitude;

    /**
     * Sort order from the server; lists show higher positions first.
     */
    @DatabaseField
    private int position;

    /**
     * ISO-8601 text with the club's offset, so the wall-clock fields survive a reload; null when
     * the schedule has no opening date.
     */
    @DatabaseField
    private String scheduleOpenAt;

    @DatabaseField
    private int scheduleCacheHours;

    /**
     * Offset of the club's time zone from UTC in millis.
     */
    @DatabaseField
    private int timeZone;

    @DatabaseField
    private String logo;

    @DatabaseField
    private String purchaseApiKey;

    /**
     * Name of the club's integration; a non-empty value selects the newer profile screen.
     */
    @DatabaseField
    private String integration;

    @DatabaseField
    private String currentLoad;

    /**
     * The column takes the field's name, which queries use: eq("isBalanceReplenishEnabled", true).
     */
    @DatabaseField
    private boolean isBalanceReplenishEnabled;

    /**
     * "email" or "sms": how users of this club log in.
     */
    @DatabaseField
    private String authType;

    /**
     * ColorSettings as Gson JSON; null when the club has no colors of its own.
     */
    @DatabaseField
    private String colorSettings;

    @DatabaseField
    private String vkUrl;

    @DatabaseField
    private String facebookUrl;

    @DatabaseField
    private String twitterUrl;

    @DatabaseField
    private String instagramUrl;

    public Club() {
    }

    /**
     * Empty placeholder club (id 0).
     */
    public static Club newInstance() {
        return new Club();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * False for the id-0 placeholder.
     */
    public boolean isValid() {
        return id != 0;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getSiteUrl() {
        return siteUrl;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getIntegrationImageAuthToken() {
        return integrationImageAuthToken;
    }

    public void setIntegrationImageAuthToken(String integrationImageAuthToken) {
        this.integrationImageAuthToken = integrationImageAuthToken;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getWorkingHours() {
        return workingHours;
    }

    public void setWorkingHours(String workingHours) {
        this.workingHours = workingHours;
    }

    public String getVirtualTourUrl() {
        return virtualTourUrl;
    }

    public void setVirtualTourUrl(String virtualTourUrl) {
        this.virtualTourUrl = virtualTourUrl;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public DateTime getScheduleOpenAt() {
        return scheduleOpenAt == null ? null : DateTime.parse(scheduleOpenAt);
    }

    public void setScheduleOpenAt(DateTime scheduleOpenAt) {
        this.scheduleOpenAt = scheduleOpenAt == null ? null : scheduleOpenAt.toString();
    }

    public int getScheduleCacheHours() {
        return scheduleCacheHours;
    }

    public void setScheduleCacheHours(int scheduleCacheHours) {
        this.scheduleCacheHours = scheduleCacheHours;
    }

    public void setTimeZone(int timeZone) {
        this.timeZone = timeZone;
    }

    /**
     * Fixed-offset zone of the club, e.g. UTC+03:00 for an offset of 10800000.
     */
    public DateTimeZone getDateTimeZone() {
        return DateTimeZone.forOffsetMillis(timeZone);
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getPurchaseApiKey() {
        return purchaseApiKey;
    }

    public void setPurchaseApiKey(String purchaseApiKey) {
        this.purchaseApiKey = purchaseApiKey;
    }

    public String getIntegration() {
        return integration;
    }

    public void setIntegration(String integration) {
        this.integration = integration;
    }

    public String getCurrentLoad() {
        return currentLoad;
    }

    public void setCurrentLoad(String currentLoad) {
        this.currentLoad = currentLoad;
    }

    public boolean isBalanceReplenishEnabled() {
        return isBalanceReplenishEnabled;
    }

    public void setBalanceReplenishEnabled(boolean balanceReplenishEnabled) {
        isBalanceReplenishEnabled = balanceReplenishEnabled;
    }

    public String getAuthType() {
        return authType;
    }

    public void setAuthType(String authType) {
        this.authType = authType;
    }

    public ColorSettings getColorSettings() {
        return colorSettings == null ? null : new Gson().fromJson(colorSettings, ColorSettings.class);
    }

    public void setColorSettings(ColorSettings colorSettings) {
        this.colorSettings = colorSettings == null ? null : new Gson().toJson(colorSettings);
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

    public String getTwitterUrl() {
        return twitterUrl;
    }

    public void setTwitterUrl(String twitterUrl) {
        this.twitterUrl = twitterUrl;
    }

    public String getInstagramUrl() {
        return instagramUrl;
    }

    public void setInstagramUrl(String instagramUrl) {
        this.instagramUrl = instagramUrl;
    }

    /**
     * Text for log lines.
     */
    public String logging() {
        return "Club{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", timeZone=" + timeZone +
                ", position=" + position +
                ", integration='" + integration + '\'' +
                '}';
    }

    /**
     * Spinners and adapters show the club by its title.
     */
    @Override
    public String toString() {
        return title;
    }
}
