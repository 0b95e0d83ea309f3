/*
 * Stores schedule data from the server in the local ORMLite database, reads it back, and plans the
 * next background refresh of the user's schedule. addDbUpdate first collects the entities for each
 * parsed item into a ScheduleService.ScheduleDbUpdate, whose maps are keyed by id, and
 * updateDbWithScheduleData then writes the batch in one transaction. The save* methods instead
 * write single entities right away, merging into rows already stored. Read paths attach trainers
 * through the trainer–schedule link table and sort items by date and title. Other methods prune
 * past weeks, flip the user flag on items, run work on the io scheduler with delivery on the main
 * thread, and register a JobScheduler job or AlarmManager alarm.
 */
package com.elsanor.mobifitnessdemo.api.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.elsanor.mobifitnessdemo.api.network.json.GroupJson;
import com.elsanor.mobifitnessdemo.api.network.json.RoomJson;
import com.elsanor.mobifitnessdemo.api.network.json.ScheduleChangeJson;
import com.elsanor.mobifitnessdemo.api.network.json.ScheduleItemJson;
import com.elsanor.mobifitnessdemo.api.network.json.TrainerJson;
import com.elsanor.mobifitnessdemo.api.network.json.WorkoutJson;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.application.MobiFitnessApplication;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.database.DatabaseHelper;
import com.elsanor.mobifitnessdemo.database.Group;
import com.elsanor.mobifitnessdemo.database.Room;
import com.elsanor.mobifitnessdemo.database.ScheduleChange;
import com.elsanor.mobifitnessdemo.database.ScheduleItem;
import com.elsanor.mobifitnessdemo.database.Trainer;
import com.elsanor.mobifitnessdemo.database.TrainerClubChain;
import com.elsanor.mobifitnessdemo.database.TrainerScheduleChain;
import com.elsanor.mobifitnessdemo.database.Workout;
import com.elsanor.mobifitnessdemo.event.UserScheduleChangedEvent;
import com.elsanor.mobifitnessdemo.fragment.WeekYear;
import com.elsanor.mobifitnessdemo.receiver.ScheduleReceiver;
import com.elsanor.mobifitnessdemo.services.ScheduleJobService;
import com.elsanor.mobifitnessdemo.utils.DatabaseUtils;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.elsanor.mobifitnessdemo.utils.TimeUtils;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.joda.time.DateTime;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ScheduleHelper {
    private static final String TAG = "ScheduleHelper";

    /**
     * Returns the stored club or, when none exists, inserts a new one holding only the id, so
     * later links to this club id have a row to point at.
     */
    static Club getOrCreateClubFromDbById(long clubId) {
        RuntimeExceptionDao<Club, Long> dao = DatabaseHelper.getInstance().getClubDao();
        Club club = dao.queryForId(clubId);
        if (club == null) {
            club = new Club();
            club.setId(clubId);

            dao.create(club);
        }

        return club;
    }

    /**
     * Maps each item through the single-item overload; a null entry stays null in the returned
     * list.
     */
    static List<ScheduleItem> fillScheduleWithTrainers(List<ScheduleItem> schedule) {
        return Stream.of(schedule).map(ScheduleHelper::fillScheduleWithTrainers).collect(Collectors.toList());
    }

    /**
     * Loads the item's trainers with a subquery: trainer ids are selected from the link table by
     * scheduleId, and the trainer table is then queried with IN on those ids.
     */
    static ScheduleItem fillScheduleWithTrainers(ScheduleItem item) {
        if (item == null) {
            return null;
        }

        try {
            QueryBuilder<TrainerScheduleChain, String> trainerScheduleQuery = DatabaseHelper.getInstance()
                    .getTrainerScheduleChainDao().queryBuilder();

            trainerScheduleQuery.selectColumns("trainerId")
                    .where().eq("scheduleId", item.getId());

            item.setTrainers(DatabaseHelper.getInstance().getTrainerDao().queryBuilder()
                    .where().in("id", trainerScheduleQuery).query());
        } catch (SQLException e) {
            // On a query error the item gets an empty list instead of keeping its old one, so
            // callers can iterate without a null check.
            LogHelper.printStackTrace(e);
            item.setTrainers(new ArrayList<>());
        }

        return item;
    }

    /**
     * Turns one parsed item's related objects into entities, attaches them to db and queues them
     * in update without touching the database. Because update's maps are keyed by id, a trainer,
     * group or room shared by many items is written once.
     */
    static void addDbUpdate(ScheduleService.ScheduleDbUpdate update, ScheduleItem db, ScheduleItemJson json, long clubId) {
        if (json.trainer != null) {
            Trainer trainer = new Trainer();
            ServicesHelper.copyTrainerFields(json.trainer, trainer);
            update.trainers.put(trainer.getId(), trainer);
            db.setTrainer(trainer);
            // Each trainer seen here gets a trainer–club link queued for this club.
            update.trainerClubChains.add(new TrainerClubChain(trainer.getId(), clubId));
        }

        if (json.trainers != null) {
            // Every listed trainer is also set as the single trainer, so the last one wins: for
            // trainers A then B the item's trainer is B.
            for (TrainerJson trainerJson : json.trainers) {
                Trainer trainer = new Trainer();
                ServicesHelper.copyTrainerFields(trainerJson, trainer);
                update.trainers.put(trainer.getId(), trainer);
                db.setTrainer(trainer);
                update.trainerClubChains.add(new TrainerClubChain(trainer.getId(), clubId));
            }
        }

        if (json.group != null) {
            Group group = new Group();
            ServicesHelper.copyGroupFields(json.group, group);
            update.groups.put(group.getId(), group);

            // A workout is recorded only when its group is present, since copyWorkoutFields links
            // the workout to that group.
            if (json.workout != null) {
                Workout workout = new Workout();
                ServicesHelper.copyWorkoutFields(json.workout, workout, group);
                update.workouts.put(workout.getId(), workout);
                db.setWorkout(workout);
            }
        }

        if (json.room != null) {
            Room room = new Room();
            ServicesHelper.copyRoomFields(json.room, room);
            update.rooms.put(room.getId(), room);
            db.setRoom(room);
        }

        // With a change the item keeps the change entity; without one the actual date comes
        // straight from the JSON date.
        if (json.change != null) {
            ScheduleChange change = new ScheduleChange(json.change);
            update.scheduleChanges.put(change.getId(), change);
            db.setChange(change);
        } else {
            db.setActualDate(json.getDate());
        }

        // Rebuilds the trainer list from scratch, clearing earlier entries so trainers no longer
        // listed drop out, and queues a link row per trainer keyed by the JSON item id.
        if (json.trainers != null) {
            if (db.getTrainers() == null) {
                db.setTrainers(new ArrayList<>(json.trainers.size()));
            } else {
                db.getTrainers().clear();
            }

            for (TrainerJson trainerJson : json.trainers) {
                Trainer trainer = new Trainer();
                ServicesHelper.copyTrainerFields(trainerJson, trainer);
                update.trainers.put(trainer.getId(), trainer);
                db.getTrainers().add(trainer);
                update.trainerScheduleChains.add(new TrainerScheduleChain(trainer.getId(), json.id));
            }
        }
    }

    /**
     * Writes a collected update in one transaction. Referenced rows (trainers, workouts, groups,
     * rooms, changes, link rows) are written before the schedule items that point to them, and
     * items marked for deletion are removed last.
     */
    static void updateDbWithScheduleData(final ScheduleService.ScheduleDbUpdate update) {
        DatabaseUtils.callInTransaction(() -> {
            RuntimeExceptionDao<ScheduleItem, String> scheduleDao = DatabaseHelper.getInstance().getScheduleItemDao();
            RuntimeExceptionDao<Trainer, String> trainersDao = DatabaseHelper.getInstance().getTrainerDao();
            RuntimeExceptionDao<Workout, String> workoutDao = DatabaseHelper.getInstance().getWorkoutDao();
            RuntimeExceptionDao<Group, String> groupDao = DatabaseHelper.getInstance().getGroupDao();
            RuntimeExceptionDao<Room, String> roomDao = DatabaseHelper.getInstance().getRoomDao();
            RuntimeExceptionDao<ScheduleChange, String> changeDao = DatabaseHelper.getInstance().getScheduleChangeDao();
            RuntimeExceptionDao<TrainerScheduleChain, String> trainerScheduleDao = DatabaseHelper.getInstance().getTrainerScheduleChainDao();
            RuntimeExceptionDao<TrainerClubChain, String> trainerClubDao = DatabaseHelper.getInstance().getTrainerClubDao();

            for (Map.Entry<String, Trainer> trainer : update.trainers.entrySet()) {
                trainersDao.createOrUpdate(trainer.getValue());
            }

            for (Map.Entry<String, Workout> workout : update.workouts.entrySet()) {
                workoutDao.createOrUpdate(workout.getValue());
            }

            for (Map.Entry<String, Group> group : update.groups.entrySet()) {
                groupDao.createOrUpdate(group.getValue());
            }

            for (Map.Entry<String, Room> room : update.rooms.entrySet()) {
                roomDao.createOrUpdate(room.getValue());
            }

            for (Map.Entry<String, ScheduleChange> change : update.scheduleChanges.entrySet()) {
                changeDao.createOrUpdate(change.getValue());
            }

            for (TrainerScheduleChain chain : update.trainerScheduleChains) {
                trainerScheduleDao.createOrUpdate(chain);
            }

            // These link rows are inserted with create rather than createOrUpdate, so a matching
            // row is looked up first to avoid a duplicate trainer–club pair.
            for (TrainerClubChain chain : update.trainerClubChains) {
                if (trainerClubDao.queryForMatchingArgs(chain).isEmpty()) {
                    trainerClubDao.create(chain);
                }
            }

            for (ScheduleItem scheduleItem : update.items) {
                scheduleDao.createOrUpdate(scheduleItem);
            }
            scheduleDao.delete(update.toDeleteItems);

            return null;
        });
    }

    /**
     * Loads the stored trainer when the id exists, so fields the JSON leaves empty keep their
     * stored values through copyTrainerFields. Null input returns null and writes nothing.
     */
    static Trainer saveTrainer(TrainerJson json, long clubId) {
        if (json == null) {
            return null;
        }

        Trainer trainer;
        if (DatabaseHelper.getInstance().getTrainerDao().idExists(json.id)) {
            trainer = DatabaseHelper.getInstance().getTrainerDao().queryForId(json.id);
        } else {
            trainer = new Trainer();
        }
        ServicesHelper.copyTrainerFields(json, trainer);

        // The club link is written before the trainer row itself is saved.
        saveTrainerClubConnection(json, clubId);

        DatabaseHelper.getInstance().getTrainerDao().createOrUpdate(trainer);

        return trainer;
    }

    /**
     * Same merge-then-save pattern as saveTrainer; when workoutGroup is null the stored group link
     * is kept.
     */
    static Workout saveWorkout(WorkoutJson json, Group workoutGroup) {
        if (json == null) {
            return null;
        }

        Workout workout;
        if (DatabaseHelper.getInstance().getWorkoutDao().idExists(json.id)) {
            workout = DatabaseHelper.getInstance().getWorkoutDao().queryForId(json.id);
        } else {
            workout = new Workout();
        }

        ServicesHelper.copyWorkoutFields(json, workout, workoutGroup);
        DatabaseHelper.getInstance().getWorkoutDao().createOrUpdate(workout);

        return workout;
    }

    /**
     * Merges into the stored group when one exists, then upserts it; null input returns null.
     */
    static Group saveWorkoutType(GroupJson json) {
        if (json == null) {
            return null;
        }

        Group group;
        if (DatabaseHelper.getInstance().getGroupDao().idExists(json.id)) {
            group = DatabaseHelper.getInstance().getGroupDao().queryForId(json.id);
        } else {
            group = new Group();
        }

        ServicesHelper.copyGroupFields(json, group);
        DatabaseHelper.getInstance().getGroupDao().createOrUpdate(group);

        return group;
    }

    /**
     * Merges into the stored room when one exists, then upserts it; null input returns null.
     */
    static Room saveRoom(RoomJson json) {
        if (json == null) {
            return null;
        }

        Room room;
        if (DatabaseHelper.getInstance().getRoomDao().idExists(json.id)) {
            room = DatabaseHelper.getInstance().getRoomDao().queryForId(json.id);
        } else {
            room = new Room();
        }

        ServicesHelper.copyRoomFields(json, room);
        DatabaseHelper.getInstance().getRoomDao().createOrUpdate(room);

        return room;
    }

    /**
     * Null or invalid changes are skipped and return null. A valid one is built fresh from the
     * JSON and replaces any row with the same id.
     */
    static ScheduleChange saveChange(ScheduleChangeJson json) {
        if (json == null || !json.isValid()) {
            return null;
        }

        ScheduleChange scheduleChange = new ScheduleChange(json);
        DatabaseHelper.getInstance().getScheduleChangeDao().createOrUpdate(scheduleChange);

        return scheduleChange;
    }

    /**
     * Replaces all trainer links of one item in a transaction. The existing links for
     * scheduleItemId are deleted first, so trainers no longer listed are unlinked; then each
     * trainer is upserted and relinked. The returned list is filled inside the transaction
     * callback and holds entities built only from the JSON.
     */
    static List<Trainer> saveTrainerScheduleChain(final String scheduleItemId, List<TrainerJson> dbTrainers) {
        List<Trainer> trainerList = new ArrayList<>();

        DatabaseUtils.callInTransaction(() -> {
            RuntimeExceptionDao<Trainer, String> trainerDao = DatabaseHelper.getInstance().getTrainerDao();
            RuntimeExceptionDao<TrainerScheduleChain, String> chainDao
                    = DatabaseHelper.getInstance().getTrainerScheduleChainDao();

            DeleteBuilder<TrainerScheduleChain, String> deleteBuilder
                    = chainDao.deleteBuilder();
            deleteBuilder.where().eq("scheduleId", scheduleItemId);
            chainDao.delete(deleteBuilder.prepare());

            for (TrainerJson dbTrainer : dbTrainers) {
                Trainer trainer = new Trainer();
                ServicesHelper.copyTrainerFields(dbTrainer, trainer);
                trainerList.add(trainer);

                trainerDao.createOrUpdate(trainer);
                chainDao.createOrUpdate(new TrainerScheduleChain(dbTrainer.id, scheduleItemId));
            }

            return null;
        });

        return trainerList;
    }

    /**
     * Adds the trainer–club row only when no row with this clubId and trainerId exists. A query
     * error is printed and ignored, so the caller still saves the trainer.
     */
    private static void saveTrainerClubConnection(TrainerJson json, long clubId) {
        RuntimeExceptionDao<TrainerClubChain, String> trainerClubDao = DatabaseHelper.getInstance().getTrainerClubDao();

        try {
            TrainerClubChain chain = trainerClubDao.queryBuilder().where()
                    .eq("clubId", clubId).and()
                    .eq("trainerId", json.id)
                    .queryForFirst();

            if (chain == null) {
                trainerClubDao.create(new TrainerClubChain(json.id, clubId));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Orders by real date, then by workout title ignoring case for items at the same date. Every
     * item needs a non-null real date and a workout with a title. Returns a new list and leaves
     * the input untouched.
     */
    static List<ScheduleItem> sortScheduleItems(List<ScheduleItem> items) {
        return Stream.of(items).sorted((scheduleItem1, scheduleItem2) -> {
            int compareDateResult = scheduleItem1.getRealDate().compareTo(scheduleItem2.getRealDate());
            if (compareDateResult != 0) {
                return compareDateResult;
            }

            return scheduleItem1.getWorkout().getTitle().compareToIgnoreCase(scheduleItem2.getWorkout().getTitle());
        }).collect(Collectors.toList());
    }

    /**
     * Runs the cleanup on the io scheduler without waiting; the caller gets no result or
     * completion signal.
     */
    public static void cleanUpDatabase() {
        Observable.create(subscriber -> {
            cleanUpDatabaseSync();
            subscriber.onCompleted();
        })
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    /**
     * An item is too old when it is from an earlier year, or from this year and at least two weeks
     * back. With today in week 10, weeks 8 and earlier go and week 9 stays. In weeks 1 and 2 the
     * limit is 0 or less, so only earlier years qualify.
     */
    private static boolean isTooOld(ScheduleItem item, WeekYear today) {
        return item.getYear() < today.year || (item.getYear() == today.year && item.getWeek() <= today.week - 2);
    }

    private static void cleanUpDatabaseSync() {
        // remove schedule items of past weeks
        deleteOldScheduleItems();
    }

    private static List<String> deleteOldScheduleItems() {
        WeekYear today = WeekYear.getInstance(DateTime.now());
        List<String> idsToDelete = new ArrayList<>(0);

        RuntimeExceptionDao<ScheduleItem, String> dao = DatabaseHelper.getInstance().getScheduleItemDao();
        try {
            // Only the id, year and week columns are loaded, so the object cache is turned off to
            // keep these partial objects from being cached and handed to other queries. The
            // finally block turns it back on, even after an error.
            dao.setObjectCache(false);
            idsToDelete = Stream.of(dao.queryBuilder().selectColumns("id", "year", "week").query())
                    .filter(item -> isTooOld(item, today))
                    .map(ScheduleItem::getId)
                    .collect(Collectors.toList());
            // Rows are deleted one by one by id, because age is decided in Java from both year and
            // week.
            Stream.of(idsToDelete).forEach(dao::deleteById);
        } catch (SQLException e) {
            LogHelper.e(TAG, "error on cleanUpDatabase.");
            LogHelper.printStackTrace(e);
        } finally {
            dao.setObjectCache(true);
        }

        return idsToDelete;
    }

    /**
     * A single UPDATE clears the userItem flag on every flagged row; subscription ids are left as
     * they are. Errors are printed and swallowed.
     */
    static void clearUserSchedule() {
        try {
            UpdateBuilder<ScheduleItem, String> updateBuilder
                    = DatabaseHelper.getInstance().getScheduleItemDao().updateBuilder();
            updateBuilder.updateColumnValue("userItem", false)
                    .where().eq("userItem", true);
            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts from the current moment, moves to the given week of the week-based year and adds one
     * week, keeping today's weekday and time of day. Joda rolls over weekyear boundaries, so the
     * last week of a weekyear becomes week 1 of the next.
     */
    static DateTime getNextWeek(int year, int week) {
        return new DateTime()
                .withWeekyear(year).withWeekOfWeekyear(week)
                .weekOfWeekyear().addToCopy(1);              // +1 week
    }

    /**
     * Picks the next refresh time and registers it. On Lollipop and later a JobScheduler job
     * needing any network is registered with a fixed minimum delay of one or twelve hours. On
     * older versions a wakeup alarm fires ScheduleReceiver at the computed time; otherwise that
     * time is only logged.
     */
    public static void scheduleNextUserScheduleUpdate() {
        final int UPDATE_FREQUENTLY_HOURS = 1;
        final int UPDATE_RARELY_HOURS = 12;

        Context context = MobiFitnessApplication.getInstance();
        DateTime now = TimeUtils.getDateWithoutSeconds(DateTime.now());
        DateTime updateTime;
        if (Config.updateUserScheduleFrequently()) {
            int currentMinute = now.getMinuteOfHour();
            // Example: at 14:20 the copy moves 40 minutes to 15:00. The random part (bound
            // 3,000,000 ms) then places it between 15:00 and 15:50.
            updateTime = now.minuteOfHour().addToCopy(60 - currentMinute)   // 60 minutes minus current minutes
                    .plusMillis(new Random().nextInt(50 * 60 * 1000));           // extra random 50 minutes
        } else {
            DateTime time = now.withMinuteOfHour(0);
            // Before noon the target is 12:00 today, otherwise midnight at the start of the next
            // day: 09:35 gives 12:00, and 15:10 gives 00:00 next day. The random part of up to 11
            // hours (39,600,000 ms, within int range) then spreads this over 12:00–23:00 or
            // 00:00–11:00.
            updateTime = time.getHourOfDay() < (UPDATE_RARELY_HOURS) ? time.withHourOfDay(UPDATE_RARELY_HOURS)
                    : time.withHourOfDay(0).dayOfMonth().addToCopy(1);
            updateTime = updateTime.plusMillis(new Random().nextInt(11 * 60 * 60 * 1000)); // extra random 11 hours
        }
        LogHelper.i(TAG, "set user schedule append at " + updateTime);
        if (Config.hasLollipop()) {
            int delay = Config.updateUserScheduleFrequently() ? UPDATE_FREQUENTLY_HOURS : UPDATE_RARELY_HOURS;
            // The L suffix makes the last multiplication long; twelve hours is 43,200,000 ms.
            long updatePeriodMillis = delay * 60 * 60 * 1000L;
            JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (scheduler == null) {
                return;
            }

            // Cancelling the same job id first replaces any pending job instead of adding a second
            // one.
            scheduler.cancel(Config.SCHEDULE_JOB_ID);
            scheduler.schedule(new JobInfo.Builder(Config.SCHEDULE_JOB_ID,
                    new ComponentName(context, ScheduleJobService.class))
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setMinimumLatency(updatePeriodMillis)
                    .build());
        } else {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Request code 0 and FLAG_UPDATE_CURRENT reuse one PendingIntent, so each new alarm
            // replaces the previous one.
            PendingIntent scheduleIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, ScheduleReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
            if (alarmManager != null) {
                // From KitKat on, set is inexact, so setExact is used to keep the chosen time.
                if (Config.hasKitKat()) {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, updateTime.getMillis(), scheduleIntent);
                } else {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, updateTime.getMillis(), scheduleIntent);
                }
            }
        }
    }

    /**
     * Wraps onSubscribe so its work runs on the io scheduler and results arrive on the Android
     * main thread.
     */
    static Observable<List<ScheduleItem>> createObservableForScheduleItemList(Observable.OnSubscribe<List<ScheduleItem>> onSubscribe) {
        return manageThreadsForScheduleItemList(Observable.create(onSubscribe));
    }

    static Observable<List<ScheduleItem>> manageThreadsForScheduleItemList(Observable<List<ScheduleItem>> observable) {
        return observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same threading as the list variant, for a single item.
     */
    static Observable<ScheduleItem> manageThreadsForScheduleItem(Observable<ScheduleItem> observable) {
        return observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * In one transaction, either marks one item as the user's or removes a whole subscription.
     * With userItem true the item must exist, or an exception is thrown inside the transaction;
     * the item gets the flag and subscriptionId. With false, every item carrying subscriptionId is
     * unflagged and reset to DEFAULT_SUB_ID. scheduleItemId then only picks which item to return,
     * and the result is null if that item is not among them.
     */
    static ScheduleItem toggleUserScheduleInDb(String scheduleItemId, Long subscriptionId, boolean userItem) {
        ScheduleItem item = DatabaseUtils.callInTransaction(() -> {
            RuntimeExceptionDao<ScheduleItem, String> dao = DatabaseHelper.getInstance().getScheduleItemDao();

            List<ScheduleItem> itemsToUpdate = new ArrayList<>();
            if (userItem) {
                if (!dao.idExists(scheduleItemId)) {
                    throw new Exception("ScheduleItem is not present in DB");
                }

                itemsToUpdate.add(dao.queryForId(scheduleItemId));
            } else {
                List<ScheduleItem> items = dao.queryBuilder().where()
                        .eq("subscriptionId", subscriptionId).query();
                itemsToUpdate.addAll(items);
            }

            ScheduleItem schedule = null;
            for (ScheduleItem item1 : itemsToUpdate) {
                item1.setUserItem(userItem);
                item1.setSubscriptionId(userItem ? subscriptionId : ScheduleItem.DEFAULT_SUB_ID);
                dao.update(item1);

                if (scheduleItemId.equals(item1.getId())) {
                    schedule = item1;
                }
            }

            return schedule;
        });

        // The change event is posted after the transaction returns, on the calling thread.
        EventBus.getDefault().post(new UserScheduleChangedEvent(true));

        return item;
    }
}
