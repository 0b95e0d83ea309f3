/*
 * Keeps the local ORMLite schedule tables in step with the server and serves club, user and
 * personal schedules as RxJava observables. When a server response is flagged as modified,
 * ItemsProcessor merges it into the local ScheduleItem rows: it reuses rows by id and clears list
 * flags on local rows that are missing from the response. Unmodified responses and network errors
 * fall back to database queries. The club schedule path collects its writes in a ScheduleDbUpdate
 * and writes them later on an io thread, while the user schedule and single-item paths write each
 * row as they go. Personal schedule entries are only read and written locally, and every change
 * that can affect reminders ends in onScheduleChanged.
 */
package com.elsanor.mobifitnessdemo.api.services;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.network.ServerApi;
import com.elsanor.mobifitnessdemo.api.network.json.ScheduleItemJson;
import com.elsanor.mobifitnessdemo.api.network.json.ScheduleJson;
import com.elsanor.mobifitnessdemo.application.MobiFitnessApplication;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.database.DatabaseHelper;
import com.elsanor.mobifitnessdemo.database.Etag;
import com.elsanor.mobifitnessdemo.database.Group;
import com.elsanor.mobifitnessdemo.database.PersonalScheduleItem;
import com.elsanor.mobifitnessdemo.database.Room;
import com.elsanor.mobifitnessdemo.database.ScheduleChange;
import com.elsanor.mobifitnessdemo.database.ScheduleItem;
import com.elsanor.mobifitnessdemo.database.Trainer;
import com.elsanor.mobifitnessdemo.database.TrainerClubChain;
import com.elsanor.mobifitnessdemo.database.TrainerScheduleChain;
import com.elsanor.mobifitnessdemo.database.Workout;
import com.elsanor.mobifitnessdemo.event.PersonalScheduleChangedEvent;
import com.elsanor.mobifitnessdemo.event.UserScheduleChangedEvent;
import com.elsanor.mobifitnessdemo.fragment.WeekYear;
import com.elsanor.mobifitnessdemo.utils.DatabaseUtils;
import com.elsanor.mobifitnessdemo.utils.ErrorUtils;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.DateTimeZone;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Lazy singleton whose only field is the instance itself, so all shared state lives in the
 * database, Prefs and the event bus.
 */
public class ScheduleService {
    private static final String TAG = "Schedule";
    private static final String TAG_FITNGO = "fitngo";
    private static ScheduleService sInstance;

    /**
     * synchronized stops two threads that call this first at the same moment from each building an
     * instance.
     */
    public static synchronized ScheduleService getInstance() {
        if (sInstance == null) {
            sInstance = new ScheduleService();
        }
        return sInstance;
    }

    /**
     * Fetches one club's week from the server. A modified response is merged into the database and
     * the merged items are emitted. An unmodified response is answered from the main-list rows
     * already stored for that club and week.
     */
    public Observable<List<ScheduleItem>> getMainSchedule(long clubId, int year, int week) {
        long start = System.currentTimeMillis();
        LogHelper.d(TAG, "getMainSchedule " + start);
        return ScheduleHelper.manageThreadsForScheduleItemList(
                ServerApi.getInstance().getSchedule(clubId, year, week)
                .map(serverResponse -> {
                    if (serverResponse.isResourceModified) {
                        // Passes false for isUserSchedule, so the processor defers its writes to
                        // updateScheduleInDb and the returned items may reach the caller before
                        // they are written.
                        return saveScheduleToDb(serverResponse.result, clubId, year, week, false, true);
                    } else {
                        return getScheduleFromDbSync(clubId, year, week, false);
                    }
                }).onErrorResumeNext(throwable -> {
                            // Also catches failures thrown inside the map step, not only network
                            // errors. The error is passed on only when no cached rows exist, so an
                            // empty stored week still surfaces the error.
                            List<ScheduleItem> scheduleItems = getScheduleFromDbSync(clubId, year, week, false);
                            return scheduleItems.isEmpty() ? Observable.error(throwable) : Observable.just(scheduleItems);
                }));

    }

    /**
     * Clubs are not filtered here: the user schedule response spans every club, and the result is
     * read back with clubId 0.
     */
    public Observable<List<ScheduleItem>> getUserSchedule(int year, int week) {
        return ScheduleHelper.manageThreadsForScheduleItemList(
                ServerApi.getInstance().getUserSchedule(year, week)
                .map(serverResponse -> {
                    if (serverResponse.isResourceModified) {
                        // Club id 0 is ignored on the user path, because each per-club block in
                        // the response carries its own club id.
                        saveScheduleToDb(serverResponse.result, 0L, year, week, true, true);
                    }
                    // Re-reads the database even after saving, so the emitted list holds every
                    // stored user item dated from the Monday of the requested week onward, not
                    // only the items in this response.
                    return getUserScheduleFromDbStartWith(year, week);
                }).onErrorResumeNext(throwable -> {
                            List<ScheduleItem> scheduleItems = getUserScheduleFromDbStartWith(year, week);
                            return scheduleItems.isEmpty() ? Observable.error(throwable) : Observable.just(scheduleItems);
                        }));
    }

    /**
     * Merges one server response inside a single database transaction and returns the resulting
     * items sorted. isUserSchedule selects the per-club schedules list and immediate writes;
     * otherwise the flat schedule list and deferred writes are used. sendChangedEvent controls
     * whether reminders are planned again.
     */
    private List<ScheduleItem> saveScheduleToDb(final ScheduleJson scheduleJson, final long clubId,
                                                final int year, final int week, final boolean isUserSchedule, final boolean sendChangedEvent) {
        long startProcessor = System.currentTimeMillis();
        if (!isUserSchedule) {
            LogHelper.d(TAG, "getMainSchedule returned to service at " + startProcessor);
        }
        try {
            return DatabaseUtils.callInTransaction(() -> {

                LogHelper.i(TAG, "saving " + (scheduleJson.schedule == null ? "schedules" : scheduleJson.schedule.size())
                        + " isUserSchedule " + isUserSchedule + " for year week " + year + " " + week);
                if (isUserSchedule) {
                    // Runs before the null check below, so a modified response with no schedules
                    // still triggers ScheduleHelper.clearUserSchedule and then yields an empty
                    // list.
                    ScheduleHelper.clearUserSchedule();
                }
                if (scheduleJson.schedule == null && scheduleJson.schedules == null) {
                    return new ArrayList<>();
                }
                List<ScheduleItem> resultSchedule;
                if (isUserSchedule) {
                    resultSchedule = new ArrayList<>();
                    for (ScheduleJson.ClubScheduleJson eachSchedule : scheduleJson.schedules) {
                        // Blocks missing a club or a schedule list are skipped silently and add
                        // nothing to the result.
                        if (eachSchedule.club != null && eachSchedule.schedule != null) {
                            // A fresh processor is created per club, because setClub empties the
                            // local map and each block must be matched only against that club's
                            // stored items.
                            ItemsProcessor itemsProcessor = new ItemsProcessor(year, week, isUserSchedule);
                            Club schedulePageClub = ScheduleHelper.getOrCreateClubFromDbById(eachSchedule.club.id);
                            LogHelper.i(TAG, schedulePageClub.logging());
                            itemsProcessor.setClub(schedulePageClub);
                            List<ScheduleItem> schedule = getUserScheduleFromDbStartWith(eachSchedule.club.id, year, week);
                            LogHelper.i(TAG, schedule.toString());
                            itemsProcessor.setLocalScheduleInfo(schedule);
                            // computeFromDate is true, so each item's year and week come from its
                            // own date, and the pass that clears flags on missing items is skipped
                            // for user items.
                            List<ScheduleItem> tempList = itemsProcessor.process(eachSchedule.schedule, true, true);
                            resultSchedule.addAll(tempList);
                        }
                    }
                    LogHelper.d(TAG_FITNGO, "items finally added " + Stream.of(resultSchedule).map(ScheduleItem::toString).collect(Collectors.toList()));
                } else {
                    LogHelper.d(TAG, "getMainSchedule came to processor " + (System.currentTimeMillis() - startProcessor));
                    ItemsProcessor itemsProcessor = new ItemsProcessor(year, week, isUserSchedule);
                    // setClub must come before setLocalScheduleInfo, since setClub clears the map
                    // that setLocalScheduleInfo fills.
                    itemsProcessor.setClub(ScheduleHelper.getOrCreateClubFromDbById(clubId));
                    // These stored main-list rows for the club and week are the candidates that
                    // lose inMainList if the server no longer lists them.
                    List<ScheduleItem> schedule = getScheduleFromDbSync(clubId, year, week, false);
                    itemsProcessor.setLocalScheduleInfo(schedule);
                    LogHelper.d(TAG, "getMainSchedule processor ready " + (System.currentTimeMillis() - startProcessor));
                    // With computeFromDate false, every item gets the requested year and week, and
                    // stored rows absent from the response are unflagged or queued for deletion.
                    resultSchedule = itemsProcessor.process(scheduleJson.schedule, false, false);
                    LogHelper.d(TAG, "getMainSchedule processor processed " + (System.currentTimeMillis() - startProcessor));
                    // The update timestamp is stored only on the club schedule path, after
                    // processing has succeeded.
                    Prefs.putLong(R.string.pref_last_schedule_update_timestamp, DateTime.now().getMillis());

                    // Starts the deferred write on an io thread in its own transaction; the
                    // enclosing transaction commits without these rows.
                    updateScheduleInDb(itemsProcessor.getDbUpdate());
                }
                // checkUserScheduleUpdates passes false here and triggers its own notification
                // handling instead.
                if (sendChangedEvent) {
                    onScheduleChanged();
                }
                if (isUserSchedule) {
                    EventBus.getDefault().post(new UserScheduleChangedEvent(false));
                }
                return ScheduleHelper.sortScheduleItems(resultSchedule);
            });
        } finally {
            LogHelper.i(TAG, "finished isUserSchedule " + isUserSchedule);
        }
    }

    private List<ScheduleItem> getUserScheduleFromDbStartWith(int year, int week) {
        return getUserScheduleFromDbStartWith(0, year, week);

    }

    /**
     * Returns user items stored from the Monday of the given ISO week onward, with no upper date
     * bound. A clubId of 0 returns items from all clubs.
     */
    private List<ScheduleItem> getUserScheduleFromDbStartWith(long clubId, int year, int week) {
        try {
            // January 4 always falls in ISO week 1 of its year, so setting the week there stays in
            // the right weekyear. For year 2021 and week 1, January 4 2021 is already a Monday,
            // which gives 2021-01-04 00:00 in the default zone.
            DateTime weekStart = new DateTime(year, 1, 4, 0, 0)
                    .withWeekOfWeekyear(week)
                    .withDayOfWeek(DateTimeConstants.MONDAY);
            QueryBuilder<ScheduleItem, String> queryBuilder = DatabaseHelper.getInstance()
                    .getScheduleItemDao()
                    .queryBuilder();
            Where<ScheduleItem, String> where = queryBuilder
                    .orderBy("date", true)
                    .where()
                    .ge("date", weekStart.getMillis())
                    .and()
                    .eq("userItem", true);
            // Zero means no club filter; any other value limits the rows to that club.
            if (clubId != 0) {
                where.and().eq("club_id", clubId);
            }
            return ScheduleHelper.sortScheduleItems(ScheduleHelper.fillScheduleWithTrainers(queryBuilder.query()));
        } catch (SQLException e) {
            // A query failure is logged and reported as an empty list, which callers treat the
            // same as no cached data.
            LogHelper.printStackTrace(e);
            return new ArrayList<>();
        }
    }

    /**
     * Collects user items of numberOfWeeks consecutive weeks, one getScheduleFromDbSync call per
     * week, starting at year and week. Zero or a negative count returns an empty list.
     */
    private List<ScheduleItem> getUserScheduleFromDbForWeeks(long clubId, int year, int week, int numberOfWeeks) {
        List<ScheduleItem> scheduleItems = new ArrayList<>();
        WeekYear continuingWeek = null;
        for (int i = 0; i < numberOfWeeks; i++) {
            scheduleItems.addAll(
                    getScheduleFromDbSync(clubId,
                            continuingWeek == null ? year : continuingWeek.year,
                            continuingWeek == null ? week : continuingWeek.week,
                            true));
            // ScheduleHelper.getNextWeek supplies the following week and year, so a run crossing
            // the new year continues into week 1 of the next year.
            continuingWeek = WeekYear.getInstance(
                    ScheduleHelper.getNextWeek(
                            continuingWeek == null ? year : continuingWeek.year,
                            continuingWeek == null ? week : continuingWeek.week)
                    );
        }
        StringBuilder logging = new StringBuilder("" + scheduleItems.size());
        for (ScheduleItem scheduleItem: scheduleItems) {
            logging.append(" ").append(scheduleItem.toString());
        }
        LogHelper.d(TAG_FITNGO, "getUserScheduleFromDbForWeeks " + logging.toString());
        return scheduleItems;
    }

    /**
     * Reads stored main-list rows only and never contacts the server.
     */
    public Observable<List<ScheduleItem>> getScheduleFromDb(final long clubId, final int year, final int week) {
        return ScheduleHelper.createObservableForScheduleItemList(emitter -> {
            emitter.onNext(getScheduleFromDbSync(clubId, year, week, false));
            emitter.onCompleted();
        });
    }


    /**
     * Reads the rows stored for one year and week, ordered by date and then sorted by
     * ScheduleHelper. With includeUserItems false, only rows on the club's main list are returned.
     * With true, user items are returned for one club, or for all clubs when clubId is 0.
     */
    private List<ScheduleItem> getScheduleFromDbSync(final long clubId, final int year, final int week, final boolean includeUserItems) {
        try {
            QueryBuilder<ScheduleItem, String> queryBuilder = DatabaseHelper.getInstance()
                    .getScheduleItemDao()
                    .queryBuilder();
            // ORMLite keeps the pushed conditions on a stack, and and(n) replaces the last n
            // conditions with their conjunction, so year and week stay as two separate entries
            // until the final and(3).
            Where<ScheduleItem, String> where = queryBuilder
                    .orderBy("date", true)
                    .where()
                    .eq("year", year)
                    .eq("week", week);
            // inMainList and club_id are merged into one clause by and(2), so exactly three
            // clauses remain for and(3).
            if (!includeUserItems) {
                where.eq("inMainList", true)
                        .eq("club_id", clubId);
                where.and(2);
            } else {
                where.eq("userItem", true);
                // Without a club filter, the userItem condition alone serves as the third clause.
                if (clubId != 0) {
                    where.eq("club_id", clubId);
                    where.and(2);
                }
            }
            // join year, week and the filter clause with AND
            where.and(3);
            // Trainer data is filled into each row before the list is sorted.
            return ScheduleHelper.sortScheduleItems(ScheduleHelper.fillScheduleWithTrainers(queryBuilder.query()));
        } catch (SQLException e) {
            LogHelper.printStackTrace(e);
            return new ArrayList<>();
        }
    }

    /**
     * The server must accept the subscription before anything local changes. The local row is then
     * flagged as a user item with the returned subscription id, user-schedule Etag rows are
     * dropped, and reminders are planned again.
     */
    public Observable<ScheduleItem> addToUserSchedule(final String itemId) {
        return ScheduleHelper.manageThreadsForScheduleItem(ServerApi.getInstance().addToUserSchedule(itemId)
                .map(serverResponse ->
                        ScheduleHelper.toggleUserScheduleInDb(itemId, serverResponse.result.subscriptionId, true))
                .doOnNext(scheduleItem ->
                        removeEtagWithRequest(ServerApi.RequestType.USER_SCHEDULE.name()))
                .doOnNext(scheduleItem -> onScheduleChanged()));
    }

    /**
     * Mirror of addToUserSchedule: the server call uses the subscription id, and then the local
     * row's user flag is cleared.
     */
    public Observable<ScheduleItem> removeFromUserSchedule(final String itemId, final Long subscriptionId) {
         return ScheduleHelper.manageThreadsForScheduleItem(ServerApi.getInstance().removeFromUserSchedule(subscriptionId)
                .map(serverResponse -> ScheduleHelper.toggleUserScheduleInDb(itemId, subscriptionId, false))
                .doOnNext(scheduleItem -> removeEtagWithRequest(ServerApi.RequestType.USER_SCHEDULE.name()))
                .doOnNext(scheduleItem -> onScheduleChanged()));
    }

    /**
     * Deletes every Etag row whose request column contains the given text and returns the number
     * of deleted rows.
     */
    private int removeEtagWithRequest(String request) {
        try {
            // Wrapping in % makes the LIKE match the text anywhere in the stored request.
            request = "%" + request + "%";
            RuntimeExceptionDao<Etag, String> etagDao = DatabaseHelper.getInstance().getEtagDao();
            DeleteBuilder<Etag,String> deleteBuilder = etagDao.deleteBuilder();
            deleteBuilder.where().like("request", request);
            return etagDao.delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            // A SQL failure reports 0, the same result as when no row matched.
            return 0;
        }
    }

    /**
     * Refreshes the current week's user schedule without planning reminders in the save step, then
     * lets NotificationService handle all notifications at once. Server errors reach the
     * subscriber unchanged.
     */
    public Observable<Object> checkUserScheduleUpdates() {
        WeekYear weekYear = WeekYear.getInstance(new DateTime());
        return ServerApi.getInstance().getUserSchedule(weekYear.year, weekYear.week)
                .doOnNext(serverResponse -> {
                    if (serverResponse.isResourceModified) {
                        // sendChangedEvent is false here because manageAllNotifications below
                        // covers the reminders.
                        saveScheduleToDb(serverResponse.result, 0L, weekYear.year, weekYear.week, true, false);
                    }
                }).flatMap(scheduleJsonServerResult -> {
                    // Runs for both modified and unmodified responses. The emitted Object only
                    // signals completion.
                    NotificationService.Companion.getInstance().manageAllNotifications(MobiFitnessApplication.getInstance());
                    return Observable.just(new Object());
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits all personal entries dated at or after from, oldest first. A query error is sent to
     * onError.
     */
    public Observable<List<PersonalScheduleItem>> getPersonalSchedule(final long from) {
        return Observable.create((Observable.OnSubscribe<List<PersonalScheduleItem>>) subscriber -> {
            QueryBuilder<PersonalScheduleItem, Long> queryBuilder = DatabaseHelper.getInstance()
                    .getPersonalScheduleDao()
                    .queryBuilder();
            // withZoneRetainFields keeps the local wall-clock fields and reinterprets them as UTC.
            // For example, 10:00 in a UTC+3 zone becomes 10:00 UTC, which is three hours later in
            // millis. This matches how addToPersonalSchedule stores dates.
            DateTime fromDate = new DateTime(from).withZoneRetainFields(DateTimeZone.UTC);

            try {
                List<PersonalScheduleItem> result = queryBuilder
                        .orderBy("date", true)
                        .where()
                        .ge("date", fromDate.getMillis())
                        .query();

                subscriber.onNext(result);
                subscriber.onCompleted();
            } catch (SQLException e) {
                subscriber.onError(e);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Creates numberOfWeeks weekly entries for one trainer at the same wall-clock time, all inside
     * one transaction. A count of 0 writes nothing and still completes.
     */
    public Observable<Void> addToPersonalSchedule(final long clubId, final String trainerName,
                                                  final DateTime startDate, final int numberOfWeeks) {
        return Observable.create((Observable.OnSubscribe<Void>) subscriber -> {
            boolean success = DatabaseUtils.callInTransaction(() -> {
                Club localStudio = DatabaseHelper.getInstance().getClubDao().queryForId(clubId);
                // An unknown club makes the transaction return false, so no rows are written and
                // the subscriber gets an error.
                if (localStudio == null) {
                    return false;
                }
                RuntimeExceptionDao<PersonalScheduleItem, Long> exceptionDao = DatabaseHelper.getInstance().getPersonalScheduleDao();

                // Dates are stored as wall-clock time in UTC. For example, a start of Monday 18:00
                // local with 3 weeks gives rows for three consecutive Mondays, each at 18:00 UTC.
                DateTime data = startDate.withZoneRetainFields(DateTimeZone.UTC);
                for (int i = 0; i < numberOfWeeks; i++) {
                    PersonalScheduleItem scheduleItem = new PersonalScheduleItem(data.getMillis(), trainerName, localStudio);
                    exceptionDao.create(scheduleItem);

                    // addToCopy returns a new DateTime exactly one week later; data itself is
                    // immutable.
                    data = data.weekOfWeekyear().addToCopy(1);
                }

                return true;
            });

            if (success) {
                subscriber.onCompleted();
                EventBus.getDefault().post(new PersonalScheduleChangedEvent());
            } else {
                subscriber.onError(new Exception("Error while saving data"));
            }

            // Reminders are planned again after both success and failure.
            onScheduleChanged();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Deletes by id and always completes, whether or not a row existed, then posts the change
     * event and plans reminders again.
     */
    public Observable<Void> removeFromPersonalSchedule(final long id) {
        return Observable.create((Observable.OnSubscribe<Void>) subscriber -> {
            DatabaseHelper.getInstance().getPersonalScheduleDao().deleteById(id);
            subscriber.onCompleted();
            EventBus.getDefault().post(new PersonalScheduleChangedEvent());

            onScheduleChanged();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * A modified response is merged into the database and emitted. Otherwise the stored row is
     * emitted, or an error is raised when there is no stored row.
     */
    public Observable<ScheduleItem> getItem(final String itemId, final long clubId) {
        return ServerApi.getInstance().getScheduleItem(itemId, clubId)
                .flatMap(serverResponse -> {
                    if (serverResponse.isResourceModified) {
                        return Observable.just(saveItemToDb(serverResponse.result));
                    }
                    return getItemFromDb(itemId);
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Merges one server item into the database in a transaction and returns the merged row.
     */
    private ScheduleItem saveItemToDb(final ScheduleItemJson itemJson) {
        return DatabaseUtils.callInTransaction(() -> {
            // The no-argument constructor writes directly. Year and week stay 0, which is harmless
            // because process is called with computeFromDate true.
            ItemsProcessor itemsProcessor = new ItemsProcessor();
            itemsProcessor.setClub(ScheduleHelper.getOrCreateClubFromDbById(itemJson.clubId));
            ScheduleItem scheduleItem = DatabaseHelper.getInstance().getScheduleItemDao().queryForId(itemJson.id);
            if (scheduleItem != null) {
                itemsProcessor.setLocalScheduleInfo(Collections.singletonList(scheduleItem));
            }
            // The user-item status of an existing row decides the flag set. A row that is not a
            // user item, or is not stored yet, gets inMainList set to true.
            List<ScheduleItem> items = itemsProcessor.process(Collections.singletonList(itemJson), true,
                    scheduleItem != null && scheduleItem.isUserItem());
            // The input list has one element and process returns one item per input, so index 0
            // always exists.
            return items.get(0);
        });
    }

    public Observable<ScheduleItem> getItemFromDb(final String itemId) {
        return Observable.create((Observable.OnSubscribe<ScheduleItem>) subscriber -> {
            ScheduleItem item = DatabaseHelper.getInstance().getScheduleItemDao().queryForId(itemId);
            item = ScheduleHelper.fillScheduleWithTrainers(item);
            // A missing id is reported through onError instead of emitting null.
            if (item == null) {
                subscriber.onError(new Exception("item is not in the database"));
            } else {
                subscriber.onNext(item);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Runs the query on the calling thread, unlike getItemFromDb.
     */
    public ScheduleItem getItemFromDbSync(final String itemId) {
        ScheduleItem item = DatabaseHelper.getInstance().getScheduleItemDao().queryForId(itemId);
        item = ScheduleHelper.fillScheduleWithTrainers(item);
        return item;
    }

    /**
     * Asks NotificationService to plan reminder notifications again against the application
     * context.
     */
    private void onScheduleChanged() {
        NotificationService.Companion.getInstance().scheduleReminderNotifications(MobiFitnessApplication.getInstance());
    }

    /**
     * Runs the update on an io thread without waiting for it; the result goes to
     * SimpleRxSubscriber. The reminders are planned again once the row is written.
     */
    public void saveItem(final ScheduleItem item) {
        Observable.defer(() -> {
            DatabaseHelper.getInstance().getScheduleItemDao().update(item);
            onScheduleChanged();
            return Observable.just(true);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleRxSubscriber());
    }

    /**
     * queryForId runs on the calling thread when this method is invoked, before subscribeOn moves
     * the network call to io.
     */
    public Observable<Boolean> createReserve(final String scheduleItemId) {
        return ServerApi.getInstance()
                .reserve(DatabaseHelper.getInstance().getScheduleItemDao().queryForId(scheduleItemId))
                .onErrorResumeNext(throwable -> {
                    // The error that ErrorUtils recognises as needing a debit becomes an emitted
                    // false. All other errors pass through.
                    if (ErrorUtils.isReserveNeedDebit(throwable)) {
                        return Observable.just(false);
                    }
                    return Observable.error(throwable);
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Passes the caller's item to the server call, with no database lookup.
     */
    public Observable<Boolean> cancelReserve(final ScheduleItem item) {
        return ServerApi.getInstance().cancelReserve(item)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Turns server item JSON into ScheduleItem rows. Each incoming id is matched against the local
     * map, then the database, and otherwise a new row is created. Rows can be written immediately
     * or gathered into a ScheduleDbUpdate, depending on saveToDb.
     */
    private class ItemsProcessor {
        int year;
        int weekOfYear;
        Club club;
        /**
         * Collects deferred writes when saveToDb is false; saveScheduleToDb takes it through
         * getDbUpdate.
         */
        private final ScheduleDbUpdate scheduleDbUpdate = new ScheduleDbUpdate();
        /**
         * Maps id to stored item. process removes each matched entry, so whatever remains
         * afterwards is the set of stored items missing from the response.
         */
        Map<String, ScheduleItem> schedule = new HashMap<>();
        /**
         * When true, each item and its related entities are written during process. When false,
         * they are only recorded in scheduleDbUpdate.
         */
        private final boolean saveToDb;

        ItemsProcessor() {
            saveToDb = true;
        }

        /**
         * The third argument decides immediate writes: the user schedule path writes directly,
         * while the club schedule path defers.
         */
        ItemsProcessor(int year, int weekOfYear, boolean includeUserItems) {
            this.year = year;
            this.weekOfYear = weekOfYear;
            saveToDb = includeUserItems;
        }

        /**
         * Returns one item per JSON entry, in input order. club must already be set, because its
         * id is logged and assigned to every item.
         */
        List<ScheduleItem> process(List<ScheduleItemJson> jsons, boolean computeFromDate, boolean userSchedule) throws Exception {
            LogHelper.i(TAG, "onProcess contains " + schedule.size()
                    + " for " + club.getId()
                    + " list of " + jsons.size()
                    + ", isUserSchedule " + userSchedule
                    + " for year week " + year + " " + weekOfYear);
            long start = System.currentTimeMillis();
            LogHelper.d(TAG, "before process");
            List<ScheduleItem> processed = new ArrayList<>(jsons.size());
            RuntimeExceptionDao<ScheduleItem, String> scheduleItemDao = DatabaseHelper.getInstance().getScheduleItemDao();
            for (ScheduleItemJson scheduleItemJson : jsons) {
                ScheduleItem scheduleItem;
                // The local map is checked first, so rows already loaded are not queried again.
                // The fallback to idExists lets a row stored under another list or week still be
                // updated instead of duplicated.
                if (schedule.containsKey(scheduleItemJson.id)) {
                    scheduleItem = schedule.remove(scheduleItemJson.id);
                } else if (scheduleItemDao.idExists(scheduleItemJson.id)) {
                    scheduleItem = scheduleItemDao.queryForId(scheduleItemJson.id);
                } else {
                    scheduleItem = new ScheduleItem();
                }

                scheduleItem.setId(scheduleItemJson.id);
                scheduleItem.setDate(scheduleItemJson.getDate());
                scheduleItem.setActualDate(scheduleItemJson.getDate());
                scheduleItem.setNote(scheduleItemJson.note);
                // Nullable JSON fields such as this one, reserved, duration, cost, availableSlots
                // and subscriptionId keep the stored value when absent. The other fields are
                // always overwritten.
                scheduleItem.setTemporarilyReserved(scheduleItemJson.temporarilyReserved == null ? scheduleItem.isTemporarilyReserved() : scheduleItemJson.temporarilyReserved);
                scheduleItem.setReserved(scheduleItemJson.reserved == null ? scheduleItem.isReserved() : scheduleItemJson.reserved);
                // For example, an item dated in week 2 of 2021 that arrives in a user schedule
                // requested for week 1 is stored with week 2. On the club path it would be stored
                // with week 1.
                if (computeFromDate) {
                    WeekYear weekYear = WeekYear.getInstance(scheduleItem.getDateInCurrentTimeZone());
                    scheduleItem.setYear(weekYear.year);
                    scheduleItem.setWeek(weekYear.week);
                } else {
                    scheduleItem.setYear(year);
                    scheduleItem.setWeek(weekOfYear);
                }

                // Only the flag of the current list type is set here; the other flag is left as
                // stored, so a row can be on both lists.
                if (userSchedule) {
                    scheduleItem.setSubscriptionId(scheduleItemJson.subscriptionId == null ? scheduleItem.getSubscriptionId() : scheduleItemJson.subscriptionId);
                    scheduleItem.setUserItem(true);
                } else {
                    scheduleItem.setInMainList(true);
                }

                scheduleItem.setClub(club);
                scheduleItem.setNew(scheduleItemJson.isNew);
                scheduleItem.setCommercial(scheduleItemJson.commercial);
                scheduleItem.setPreEntry(scheduleItemJson.preEntry);
                scheduleItem.setFirstFree(scheduleItemJson.firstFree);
                scheduleItem.setPopular(scheduleItemJson.popular);

                scheduleItem.setDuration(scheduleItemJson.duration == null ? scheduleItem.getDuration() : scheduleItemJson.duration);
                scheduleItem.setPrice(scheduleItemJson.cost == null ? scheduleItem.getPrice() : scheduleItemJson.cost);

                scheduleItem.setAvailableSlots(scheduleItemJson.availableSlots == null ? scheduleItem.getAvailableSlots() : scheduleItemJson.availableSlots);

                scheduleItem.setAge(scheduleItemJson.age);
                scheduleItem.setLevel(scheduleItemJson.level);
                scheduleItem.setPreEntryStartDate(scheduleItemJson.getPreEntryStartDate());
                scheduleItem.setPreEntryEndDate(scheduleItemJson.getPreEntryEndDate());

                scheduleItem.setType(scheduleItemJson.type);

                // Related trainer, group, workout, room and change rows are saved before the item,
                // so createOrUpdate stores the item with its references.
                if (saveToDb) {
                    scheduleItem.setTrainer(ScheduleHelper.saveTrainer(scheduleItemJson.trainer, club.getId()));

                    scheduleItem.setTrainers(ScheduleHelper.saveTrainerScheduleChain(scheduleItemJson.id, scheduleItemJson.trainers));
                    Group groupType = ScheduleHelper.saveWorkoutType(scheduleItemJson.group);
                    scheduleItem.setWorkout(ScheduleHelper.saveWorkout(scheduleItemJson.workout, groupType));
                    scheduleItem.setRoom(ScheduleHelper.saveRoom(scheduleItemJson.room));
                    scheduleItem.setChange(ScheduleHelper.saveChange(scheduleItemJson.change));
                    scheduleItemDao.createOrUpdate(scheduleItem);
                } else {
                    // Records the item and its related JSON in scheduleDbUpdate for the later
                    // batch write.
                    ScheduleHelper.addDbUpdate(scheduleDbUpdate, scheduleItem, scheduleItemJson, club.getId());
                }
                processed.add(scheduleItem);
            }

            // On the deferred path, every processed item is queued for the batch write.
            if (!saveToDb) {
                scheduleDbUpdate.items.addAll(processed);
            }
            // local items missing from the received list lose their flag; items left without any flag are deleted
            if (!computeFromDate) {
                // For example, with main-list rows A, B and C stored and a response listing only A
                // and C, B loses inMainList. B is then deleted, unless it is also a user item, in
                // which case it is only updated.
                List<ScheduleItem> updateItems = new ArrayList<>();
                List<ScheduleItem> deleteItems = new ArrayList<>();
                for (ScheduleItem item : schedule.values()) {
                    boolean update = false;
                    if (userSchedule && item.isUserItem()) {
                        item.setUserItem(false);
                        update = true;
                    } else if (!userSchedule && item.isInMainList()) {
                        item.setInMainList(false);
                        update = true;
                    }

                    // Rows whose flag was already off still count here: if neither flag is set,
                    // they are deleted too.
                    boolean delete = !item.isInMainList() && !item.isUserItem();
                    if (delete) {
                        deleteItems.add(item);
                    } else if (update) {
                        updateItems.add(item);
                    }
                }
                scheduleDbUpdate.items.addAll(updateItems);
                // Deletion is queued on the deferred path and immediate otherwise.
                if (!saveToDb) {
                    scheduleDbUpdate.toDeleteItems.addAll(deleteItems);
                } else {
                    DatabaseHelper.getInstance().getScheduleItemDao().delete(deleteItems);
                }
            }

            LogHelper.d(TAG, "after process: " + (System.currentTimeMillis() - start));
            return processed;
        }

        /**
         * Replaces the map with the given items keyed by id; a later duplicate id overwrites an
         * earlier one.
         */
        private void setLocalScheduleInfo(List<ScheduleItem> schedule) {
            this.schedule.clear();
            Stream.of(schedule).forEach(value -> ItemsProcessor.this.schedule.put(value.getId(), value));
        }

        /**
         * Clears the local map as well, so callers must set the club first and the local items
         * after it.
         */
        private void setClub(Club localStudio) {
            club = localStudio;
            schedule.clear();
        }

        ScheduleDbUpdate getDbUpdate() {
            return scheduleDbUpdate;
        }
    }

    /**
     * Batch of pending writes built by ScheduleHelper.addDbUpdate and ItemsProcessor, then applied
     * in one pass by ScheduleHelper.updateDbWithScheduleData. toDeleteItems holds rows to remove,
     * and items holds rows to create or update.
     */
    static class ScheduleDbUpdate {
        List<ScheduleItem> items = new ArrayList<>();
        Map<String, Trainer> trainers = new HashMap<>();
        Map<String, Group> groups = new HashMap<>();
        Map<String, Workout> workouts = new HashMap<>();
        Set<TrainerScheduleChain> trainerScheduleChains = new HashSet<>();
        Set<TrainerClubChain> trainerClubChains = new HashSet<>();
        Map<String, Room> rooms = new HashMap<>();
        Map<String, ScheduleChange> scheduleChanges = new HashMap<>();

        List<ScheduleItem> toDeleteItems = new ArrayList<>();
    }

    /**
     * Fire-and-forget: subscribes immediately and runs the batch on an io thread in its own
     * transaction. Success and failure are only logged, so the caller never sees a write error.
     */
    private void updateScheduleInDb(ScheduleDbUpdate scheduleDbUpdate) {
        Observable.create((Observable.OnSubscribe<Void>) subscriber -> {
            DatabaseUtils.callInTransaction(() -> {
                long start = System.currentTimeMillis();
                LogHelper.d(TAG, "before save");
                ScheduleHelper.updateDbWithScheduleData(scheduleDbUpdate);
                LogHelper.d(TAG, "before after save: " + (System.currentTimeMillis() - start));
                return null;
            });
            // Emits once so the success action logs after the transaction returns.
            subscriber.onNext(null);
            subscriber.onCompleted();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        LogHelper.d(TAG, "Saved in DB on background");
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failure in the batch is only logged; rows already returned to the
                        // caller are not rolled back or reported.
                        LogHelper.w(TAG, "Saving was interrupted. Reason: " + throwable.getLocalizedMessage(), throwable);
                    }
                });
    }
}
