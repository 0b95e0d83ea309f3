/*
 * A persisted schedule entry: ORMLite maps the annotated fields to columns and loads the related
 * trainer, room, club, workout and change rows together with the item. setChange derives the
 * stored canceled flag and actualDate from a ScheduleChange, and it reads date, so date must be
 * set before the change. The time getters turn stored epoch-millisecond values into DateTime
 * objects in one of two ways: through TimeUtils for the current time zone, or through getClubTime,
 * which needs a loaded club. The type string separates group from personal items, and a
 * subscriptionId of -1 means the user has no subscription.
 */
package com.elsanor.mobifitnessdemo.database;

import com.elsanor.mobifitnessdemo.database.fieldtype.ScheduleChangeType;
import com.elsanor.mobifitnessdemo.utils.TimeUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

@DatabaseTable
public class ScheduleItem
{
    /**
     * Column names for query builders; each must match the name ORMLite gives the field, for
     * example "club_id" for the foreign club reference and "year" for the year field.
     */
    public static final String COLUMN_CLUB = "club_id";
    public static final String COLUMN_WORKOUT = "workout_id";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_YEAR = "year";
    public static final String COLUMN_USER_ITEM = "userItem";
    public static final String COLUMN_WEEK = "week";
    public static final String COLUMN_CANCELED = "canceled";
    public static final String COLUMN_ACTUAL_DATE = "actualDate";
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_IS_IN_MAIN_LIST = "inMainList";
    public static final String COLUMN_IS_PRE_ENTRY = "preEntry";
    public static final String COLUMN_PRE_ENTRY_START = "preEntryStartDate";
    public static final String COLUMN_NOTIFY_PRE_ENTRY = "notifyPreEntryStarted";
    public static final String COLUMN_SUB_ID = "subscriptionId";

    /**
     * Allowed values of the type column; new items start as TYPE_GROUP.
     */
    public static final String TYPE_PERSONAL = "personal";
    public static final String TYPE_GROUP = "group";

    /**
     * Primary key; equals and hashCode compare only this value, so two rows with the same id count
     * as the same item.
     */
    @DatabaseField(id = true, useGetSet = true)
    private String id;

    @DatabaseField
    private boolean popular;

    @DatabaseField
    private boolean firstFree;

    @DatabaseField
    private boolean commercial;

    @DatabaseField
    private boolean preEntry;

    /**
     * Epoch milliseconds, turned into DateTime values by the pre-entry getters.
     */
    @DatabaseField
    private long preEntryStartDate;

    /**
     * A value of 0, the default, makes isPreEntryTimeLimited return false, meaning pre-entry has
     * no end.
     */
    @DatabaseField
    private long preEntryEndDate;

    @DatabaseField
    private boolean notifyPreEntryStarted;

    @DatabaseField
    private boolean userItem;

    @DatabaseField
    private boolean inMainList;

    @DatabaseField
    private boolean isNew;

    @DatabaseField
    private boolean reserved;

    @DatabaseField
    private boolean temporarilyReserved;

    /**
     * foreignAutoRefresh fills in the referenced row when this item is loaded, so getWorkoutName
     * and getClubTime can read the related object directly.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, useGetSet = true)
    private Trainer trainer;

    @DatabaseField(foreign = true, foreignAutoRefresh = true, useGetSet = true)
    private Room room;

    @DatabaseField(foreign = true, foreignAutoRefresh = true, useGetSet = true)
    private Club club;

    @DatabaseField(foreign = true, foreignAutoRefresh = true, useGetSet = true)
    private Workout workout;

    /**
     * Written only through setChange, which also keeps canceled and actualDate consistent with it.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private ScheduleChange change;

    /**
     * Not a database field, so it is empty after a query until setTrainers is called;
     * getTrainersNames then returns "".
     */
    private List<Trainer> trainers;

    /**
     * Scheduled start in epoch milliseconds; getEndTime adds the duration in minutes to it.
     */
    @DatabaseField(useGetSet = true)
    private long date;

    /**
     * Start after any reschedule, recomputed by setChange; without a change it should equal date.
     */
    @DatabaseField(useGetSet = true)
    private long actualDate;

    @DatabaseField
    private int duration;

    @DatabaseField(useGetSet = true)
    private int year;

    @DatabaseField(useGetSet = true)
    private int week;

    @DatabaseField(useGetSet = true)
    private String level;

    @DatabaseField(useGetSet = true)
    private String note;

    @DatabaseField(useGetSet = true)
    private String age;

    @DatabaseField(useGetSet = true)
    private Integer availableSlots;

    @DatabaseField(useGetSet = true)
    private Float price;

    /**
     * Set by setChange; stored, because the reminder queries filter on it.
     */
    @DatabaseField(columnName = COLUMN_CANCELED)
    private boolean canceled;

    /**
     * DEFAULT_SUB_ID (-1) means "not subscribed"; isSubscribed compares against it.
     */
    @DatabaseField(useGetSet = true)
    private Long subscriptionId = DEFAULT_SUB_ID;

    public static final Long DEFAULT_SUB_ID = -1L;

    @DatabaseField(useGetSet = true)
    private String type = TYPE_GROUP;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getActualDate() {
        return actualDate;
    }

    public void setActualDate(long actualDate) {
        this.actualDate = actualDate;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Trainer getTrainer() {
        return trainer;
    }

    public void setTrainer(Trainer trainer) {
        this.trainer = trainer;
    }

    public Club getClub() {
        return club;
    }

    public void setClub(Club club) {
        this.club = club;
    }

    public Workout getWorkout() {
        return workout;
    }

    public void setWorkout(Workout workout) {
        this.workout = workout;
    }

    public Room getRoom() {
        return room;
    }

    public void setRoom(Room room) {
        this.room = room;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    /**
     * The long literal keeps the multiplication in long arithmetic. For example, a date of
     * 1,000,000 and a duration of 45 give 1,000,000 + 45 × 60,000 = 3,700,000.
     */
    private long getEndTime() {
        return getDate() + getDuration() * 60000L;
    }

    public ScheduleChange getChange() {
        return change;
    }

    /**
     * A null change clears canceled and resets actualDate to date. Only a RESCHEDULED change moves
     * actualDate, and only a CANCELED one sets canceled. Because date is read here, calling
     * setDate afterwards leaves actualDate stale.
     */
    public void setChange(ScheduleChange change) {
        this.change = change;
        this.canceled = change != null && change.getType() == ScheduleChangeType.CANCELED;
        this.actualDate = change != null && change.getType() == ScheduleChangeType.RESCHEDULED
                ? change.getDate() : date;
    }

    public Long getSubscriptionId() {
        return subscriptionId;
    }

    public void setSubscriptionId(Long subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public boolean isUserItem() {
        return userItem;
    }

    public void setUserItem(boolean userItem) {
        this.userItem = userItem;
    }

    public boolean isInMainList() {
        return inMainList;
    }

    public void setInMainList(boolean inMainList) {
        this.inMainList = inMainList;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public boolean isCommercial() {
        return commercial;
    }

    public void setCommercial(boolean commercial) {
        this.commercial = commercial;
    }

    public boolean isPreEntry() {
        return preEntry;
    }

    public void setPreEntry(boolean preEntry) {
        this.preEntry = preEntry;
    }

    public boolean isFirstFree() {
        return firstFree;
    }

    public void setFirstFree(boolean firstFree) {
        this.firstFree = firstFree;
    }

    public boolean isPopular() {
        return popular;
    }

    public void setPopular(boolean popular) {
        this.popular = popular;
    }

    /**
     * Needs a loaded workout; it reads its title with no null check.
     */
    public String getWorkoutName() {
        return getWorkout().getTitle();
    }

    /**
     * The scheduled start, shown in the time zone TimeUtils treats as current.
     */
    public DateTime getDateInCurrentTimeZone() {
        return TimeUtils.getDateInCurrentTimeZone(date);
    }

    public DateTime getEndTimeInCurrentTimeZone() {
        return TimeUtils.getDateInCurrentTimeZone(getEndTime());
    }

    /**
     * Same conversion as getDateInCurrentTimeZone, but based on the rescheduled start.
     */
    public DateTime getDateAccountingForChangeInCurrentTimeZone() {
        return TimeUtils.getDateInCurrentTimeZone(actualDate);
    }

    /**
     * The club-local variants below go through getClubTime and need the club to be loaded.
     */
    public DateTime getRealDate() {
        return getClubTime(date);
    }

    public DateTime getRealDateAccountingForChange() {
        return getClubTime(actualDate);
    }

    public DateTime getRealEndTime() {
        return getClubTime(getEndTime());
    }

    /**
     * Reads the millis as UTC wall-clock fields and keeps those fields under the club's zone, so
     * the stored value is treated as club-local time. For example, 10:00 in UTC becomes 10:00 in
     * the club's zone, which is a different instant.
     */
    private DateTime getClubTime(long time) {
        return new DateTime(time, DateTimeZone.UTC)
                .withZoneRetainFields(club.getDateTimeZone());
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setPreEntryStartDate(long preEntryStartDate) {
        this.preEntryStartDate = preEntryStartDate;
    }

    public void setPreEntryEndDate(long preEntryEndDate) {
        this.preEntryEndDate = preEntryEndDate;
    }

    public DateTime getPreEntryStartDateInCurrentTimeZone() {
        return TimeUtils.getDateInCurrentTimeZone(preEntryStartDate);
    }

    public DateTime getPreEntryRealStartDate() {
        return getClubTime(preEntryStartDate);
    }

    public DateTime getPreEntryRealEndDate() {
        return getClubTime(preEntryEndDate);
    }

    public boolean shouldNotifyPreEntryStarted() {
        return notifyPreEntryStarted;
    }

    public void setNotifyPreEntryStarted(boolean shouldNotifyPreEntryStarted) {
        this.notifyPreEntryStarted = shouldNotifyPreEntryStarted;
    }

    /**
     * True only when an end date was stored; 0 or a negative value means the pre-entry window has
     * no end.
     */
    public boolean isPreEntryTimeLimited() {
        return preEntryEndDate > 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ScheduleItem that = (ScheduleItem) o;
        // Needs a non-null id on this item.
        return getId().equals(that.getId());
    }

    @Override
    public int hashCode() {
        return getId().hashCode();
    }

    public Float getPrice() {
        return price;
    }

    public void setPrice(Float price) {
        this.price = price;
    }

    public Integer getAvailableSlots() {
        return availableSlots;
    }

    public void setAvailableSlots(Integer availableSlots) {
        this.availableSlots = availableSlots;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public boolean isReserved() {
        return reserved;
    }

    public void setReserved(boolean reserved) {
        this.reserved = reserved;
    }

    public boolean isTemporarilyReserved() {
        return temporarilyReserved;
    }

    public void setTemporarilyReserved(boolean temporarilyReserved) {
        this.temporarilyReserved = temporarilyReserved;
    }

    public List<Trainer> getTrainers() {
        return trainers;
    }

    public void setTrainers(List<Trainer> trainers) {
        this.trainers = trainers;
    }

    /**
     * Joins the trainer names with ", ". Trainers named A and B give "A, B"; a null or empty list
     * gives "".
     */
    public String getTrainersNames() {
        if (trainers == null || trainers.isEmpty()) {
            return "";
        }

        StringBuilder names = new StringBuilder();

        names.append(trainers.get(0).getName());
        for (int i = 1; i < trainers.size(); i++) {
            names.append(", ").append(trainers.get(i).getName());
        }

        return names.toString();
    }

    /**
     * Any value other than -1, including null, counts as subscribed.
     */
    public boolean isSubscribed() {
        return !DEFAULT_SUB_ID.equals(subscriptionId);
    }

    @ScheduleItemType
    public String getType() {
        return type;
    }

    public void setType(@ScheduleItemType String type) {
        this.type = type;
    }

    /**
     * Exact string match; a type that is neither constant makes both isGroup and isPersonal return
     * false.
     */
    public boolean isGroup() {
        return TYPE_GROUP.equals(type);
    }

    public boolean isPersonal() {
        return TYPE_PERSONAL.equals(type);
    }

    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public String toString() {
        // Lists only the scheduling and booking fields, not the related objects.
        return "ScheduleItem{"
                + "id=" + id
                + ", year=" + year
                + ", week=" + week
                + ", date=" + date
                + ", type=" + type
                + ", userItem=" + userItem
                + ", isInMainList=" + isInMainList()
                + ", reserved=" + reserved
                + ", temporarilyReserved=" + temporarilyReserved
                + ", availableSlots=" + availableSlots
                + '}';
    }

    /**
     * A marker annotation with no members, used only to tag the type accessor and setter
     * parameter.
     */
    public @interface ScheduleItemType {}
}
