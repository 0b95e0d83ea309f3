/*
 * Loads trainers for one club, or for all clubs when the club id is not positive, from the server
 * and keeps them in a local ORMLite database together with their club links and workout types.
 * Stored data is rewritten only when the server reports the resource as modified, and the list
 * handed back is then read from the database again, so ordering and the saved trainer filter come
 * from the queries. Each club id whose full list has been saved is recorded in preferences, and
 * the "DbFirst" methods use that record to skip the network. Public methods return Observables
 * that work on the io scheduler and deliver on the Android main thread.
 */
package com.elsanor.mobifitnessdemo.api.services;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.network.ServerApi;
import com.elsanor.mobifitnessdemo.api.network.json.SubgroupJson;
import com.elsanor.mobifitnessdemo.api.network.json.TrainerJson;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.database.DatabaseHelper;
import com.elsanor.mobifitnessdemo.database.Trainer;
import com.elsanor.mobifitnessdemo.database.TrainerClubChain;
import com.elsanor.mobifitnessdemo.database.TrainerFilter;
import com.elsanor.mobifitnessdemo.database.TrainerScheduleChain;
import com.elsanor.mobifitnessdemo.database.TrainerWorkoutTypeChain;
import com.elsanor.mobifitnessdemo.database.WorkoutType;
import com.elsanor.mobifitnessdemo.database.WorkoutTypesGroup;
import com.elsanor.mobifitnessdemo.utils.DatabaseUtils;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TrainerService {

    private static final String TAG = LogHelper.getTag(TrainerService.class);

    private static TrainerService sInstance;

    /**
     * Lazily creates the one shared instance; synchronized so two threads racing on the first call
     * cannot each create one.
     */
    public static synchronized TrainerService getInstance() {
        if (sInstance == null)
            sInstance = new TrainerService();
        return sInstance;
    }

    public Observable<List<Trainer>> getTrainers(final long clubId) {
        // A positive clubId picks the per-club endpoint and anything else picks the all-trainers
        // endpoint; the same clubId is then used both for saving and for reading back.
        return (clubId > 0 ? ServerApi.getInstance().getTrainersForClub(clubId) : ServerApi.getInstance().getAllTrainers()) //network
                .map(trainersResult -> {
                    // When the data is unmodified the database is left untouched and the stored
                    // list is returned as is.
                    if (trainersResult.isResourceModified) {
                        LogHelper.i(TAG, "Trainers data changed");
                        // replaceExisting true makes this a full refresh: club links are
                        // rewritten, stale trainers for a positive clubId are removed, and the
                        // club id is marked as loaded.
                        saveToDb(trainersResult.result, clubId, true);
                    }
                    return getTrainersFromDbSync(clubId);
                })
                .onErrorResumeNext(throwable -> {
                    // Any error upstream, from the network or from the save step, falls back to
                    // stored data; only an empty stored result passes the original error on.
                    List<Trainer> trainers = getTrainersFromDbSync(clubId);
                    return trainers.isEmpty() ? Observable.error(throwable) : Observable.just(trainers); //db
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same as getTrainersDbFirst: the full, filtered list, from the database once this club has
     * been loaded.
     */
    public Observable<List<Trainer>> getAllTrainersDbFirst(final long clubId){
        return getTrainersDbFirst(clubId);
    }

    /**
     * Same as getActiveTrainers.
     */
    public Observable<List<Trainer>> getAllActiveTrainersDbFirst(final long clubId){
        return getActiveTrainers(clubId);
    }

    public Observable<List<Trainer>> getActiveTrainers(final long clubId){
        // A club already fully loaded is served from the database only; otherwise the server list
        // is fetched and saved, its result is discarded, and the active subset is queried afresh.
        // The preferences check runs on the calling thread.
        if (getLoadedTrainersInfo().getIds().contains(clubId))
            return getActiveTrainersFromDb(clubId);
        return getTrainers(clubId)
                .flatMap(trainers -> getActiveTrainersFromDb(clubId));
    }

    private Observable<List<Trainer>> getActiveTrainersFromDb(final long clubId) {
        // defer runs the query when subscribed, on the io thread, rather than at the moment the
        // Observable is built.
        return Observable.defer(()-> Observable.just(getActiveTrainersFromDbSync(clubId)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

    }

    private Observable<List<Trainer>> getTrainersFromDb(final long clubId) {
        return Observable.defer(()-> Observable.just(getTrainersFromDbSync(clubId)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

    }

    /**
     * Same loaded-club check as getActiveTrainers, but it returns the full filtered list instead
     * of only trainers with schedules.
     */
    public Observable<List<Trainer>> getTrainersDbFirst(final long clubId) {
        if (getLoadedTrainersInfo().getIds().contains(clubId))
            return getTrainersFromDb(clubId);
        return getTrainers(clubId);
    }

    /**
     * All writes go through DatabaseUtils.callInTransaction, and the method returns the Trainer
     * objects in the order the JSON list gave them.
     */
    private List<Trainer> saveToDb(final List<TrainerJson> trainers, final long clubId, final boolean replaceExisting) {
        return DatabaseUtils.callInTransaction(()-> {
                    // Drops every link row of this club up front, so the links rebuilt below
                    // reflect only the current server list.
                    if (replaceExisting && clubId > 0)
                        removeTrainers(clubId);
                    RuntimeExceptionDao<Trainer, String> dao = DatabaseHelper.getInstance().getTrainerDao();
                    LogHelper.i(TAG, "On trainer came = " + trainers.size() + ", was total " + dao.countOf());
                    List<Trainer> trainerList = new ArrayList<>(trainers.size());
                    for (TrainerJson trainerJson : trainers) {
                        // Negates each group sort order in place on the JSON, e.g. 3 becomes -3,
                        // before the fields are copied.
                        if (trainerJson.getWorkoutTypes() != null)
                            for (SubgroupJson item : trainerJson.getWorkoutTypes())// invert the server's sort order
                                item.groupSortOrder = -item.groupSortOrder;
                        Trainer trainer;
                        // An existing row is loaded and updated instead of being replaced by a
                        // fresh object.
                        if (!dao.idExists(trainerJson.id))
                            trainer = new Trainer();
                        else
                            trainer = dao.queryForId(trainerJson.id);
                        ServicesHelper.copyTrainerFields(trainerJson, trainer);
                        // Links are written only on a full refresh; single-trainer saves from
                        // getTrainer leave the club and workout-type links untouched.
                        if (replaceExisting) {
                            saveTrainerClubConnectionToDb(trainerJson);
                            saveTrainerWorkoutTypeConnectionToDb(trainerJson);
                        }
                        dao.createOrUpdate(trainer);
                        trainerList.add(trainer);
                    }
                    // Runs after every trainer is stored, so the list passed on holds all ids the
                    // server still reports for this club.
                    if (replaceExisting && clubId > 0)
                        deleteOldTrainersForClub(trainerList, clubId);
                    // The club id, including 0 for the all-trainers list, is appended to the
                    // stored list; addId does not check for duplicates, and the contains checks
                    // work either way.
                    if (replaceExisting) {
                        LoadedTrainersInfo trainersInfo = getLoadedTrainersInfo();
                        trainersInfo.addId(clubId);
                        Prefs.putObject(R.string.pref_loaded_trainers, trainersInfo);
                    }
                    return trainerList;
                }
        );
    }

    /**
     * Stale trainers are those linked to clubId but absent from list; their club links for this
     * club, all their schedule links and their workout-type links are deleted, and then workout
     * types no link row refers to any more.
     */
    private void deleteOldTrainersForClub(List<Trainer> list, long clubId) {
        Set<String> trainerIds = Stream.of(list)
                .map(Trainer::getId)
                .collect(Collectors.toSet());

        try {
            QueryBuilder<TrainerClubChain, String> trainersForClub = DatabaseHelper.getInstance()
                    .getTrainerClubDao().queryBuilder();
            trainersForClub.selectColumns("trainerId")
                    .where()
                    .eq("clubId", clubId);

            // Example: list holds trainers a and b while club links name a, b and c, so
            // oldTrainerIds is just c.
            List<String> oldTrainerIds = Stream.of(trainersForClub.query())
                    .map(TrainerClubChain::getTrainerId)
                    .filter(id -> !trainerIds.contains(id))
                    .collect(Collectors.toList());

            DatabaseHelper.getInstance().getTrainerClubDao().delete(
                    DatabaseHelper.getInstance().getTrainerClubDao().queryBuilder().where()
                            .in("trainerId", oldTrainerIds)
                            .and()
                            .eq("clubId", clubId).query());

            // Schedule links of stale trainers are removed for every club, not only this one.
            DatabaseHelper.getInstance().getTrainerScheduleChainDao()
                    .delete(DatabaseHelper.getInstance().getTrainerScheduleChainDao()
                            .queryBuilder().where()
                            .in("trainerId", oldTrainerIds).query());

            // Collects the ids referenced by the stale trainers' workout-type links before those
            // links are deleted, so they can be checked for leftovers below.
            Set<String> groupIds = Stream.of(DatabaseHelper.getInstance()
                    .getTrainerWorkoutTypeDao().queryBuilder().where()
                    .in("trainerId", oldTrainerIds).query())
                    .map(TrainerWorkoutTypeChain::getGroupId)
                    .distinct()
                    .collect(Collectors.toSet());

            DatabaseHelper.getInstance().getTrainerWorkoutTypeDao()
                    .delete(DatabaseHelper.getInstance().getTrainerWorkoutTypeDao()
                            .queryBuilder().where()
                            .in("trainerId", oldTrainerIds)
                            .and()
                            .in("groupId", groupIds).query());

            Set<String> oldGroups = new HashSet<>();

            // A count of zero means no remaining trainer links to that id, so it is queued for
            // deletion.
            for (String id : groupIds) {
                long count = DatabaseHelper.getInstance().getTrainerWorkoutTypeDao().queryBuilder()
                        .setCountOf(true)
                        .where().eq("groupId", id).countOf();
                if (count == 0)
                    oldGroups.add(id);
            }
            // The collected ids are deleted from the WorkoutType table.
            DatabaseHelper.getInstance().getWorkoutTypeDao().deleteIds(oldGroups);
        } catch (SQLException e) {
            LogHelper.e(TAG, "error on deleteOldTrainersForClub " + clubId);
            // Wrapping the SQLException lets it leave the transaction lambda; in getTrainers it
            // ends up in onErrorResumeNext.
            throw new RuntimeException("error on deleting old trainer info", e);
        }

    }

    /**
     * Kept in preferences through Prefs.putObject; ids is created on first access because an
     * instance read back from preferences can hold null there.
     */
    private static class LoadedTrainersInfo {
        private ArrayList<Long> ids;

        ArrayList<Long> getIds() {
            if (ids == null)
                ids = new ArrayList<>();
            return ids;
        }

        void addId(long id) {
            getIds().add(id);
        }
    }

    /**
     * An empty info object stands in when nothing has been stored yet, so callers never see null.
     */
    private LoadedTrainersInfo getLoadedTrainersInfo() {
        LoadedTrainersInfo info = Prefs.getObject(R.string.pref_loaded_trainers, LoadedTrainersInfo.class);
        if (info == null)
            info = new LoadedTrainersInfo();
        return info;
    }

    /**
     * A positive id removes only that club's link rows and keeps the Trainer rows; any other id
     * clears the whole Trainer and TrainerClubChain tables.
     */
    private void removeTrainers(long clubId) throws SQLException {
        if (clubId > 0) {
            DeleteBuilder<TrainerClubChain, String> deleteBuilder =
                    DatabaseHelper.getInstance().getTrainerClubDao().deleteBuilder();
            deleteBuilder.where().eq("clubId", clubId);
            deleteBuilder.delete();
        }
        else {
            DatabaseHelper.getInstance().clear(Trainer.class);
            DatabaseHelper.getInstance().clear(TrainerClubChain.class);
        }
    }

    /**
     * Makes sure each referenced club row exists, then adds a link row for each club in the
     * trainer's list that has none yet.
     */
    private void saveTrainerClubConnectionToDb(final TrainerJson trainer) {
        RuntimeExceptionDao<TrainerClubChain, String> trainerClubDAO = DatabaseHelper.getInstance().getTrainerClubDao();

        for (final long clubId : trainer.getClubs()) {
            saveClub(clubId);

            Map<String, Object> link = new HashMap<>();
            link.put(TrainerClubChain.COLUMN_TRAINER_ID, trainer.id);
            link.put(TrainerClubChain.COLUMN_CLUB_ID, clubId);
            // Matching on both columns keeps a trainer from getting a second link row for the same
            // club.
            if (trainerClubDAO.queryForFieldValuesArgs(link).isEmpty())
                trainerClubDAO.create(new TrainerClubChain(trainer.id, clubId));
        }
    }

    /**
     * Entries without an id are skipped; for the rest, the category group and the workout type are
     * created when missing, and then the trainer link is created or updated.
     */
    private void saveTrainerWorkoutTypeConnectionToDb(final TrainerJson trainer) {
        RuntimeExceptionDao<TrainerWorkoutTypeChain, String> trainerWorkoutTypeDAO = DatabaseHelper.getInstance().getTrainerWorkoutTypeDao();
        RuntimeExceptionDao<WorkoutType, String> workoutTypeDao = DatabaseHelper.getInstance().getWorkoutTypeDao();
        RuntimeExceptionDao<WorkoutTypesGroup, String> workoutTypesGroupDao = DatabaseHelper.getInstance().getWorkoutTypesGroupDao();
        for (final SubgroupJson workoutType : trainer.getWorkoutTypes()) {
            if (workoutType.id == null)
                continue;
            // A group is only created when categoryId is set, and an existing group keeps its
            // title even if the JSON brings a different one.
            if (workoutType.categoryId != null && !workoutTypesGroupDao.idExists(workoutType.categoryId)) {
                workoutTypesGroupDao.create(new WorkoutTypesGroup(workoutType.categoryId, workoutType.categoryTitle));
            }
            if (!workoutTypeDao.idExists(workoutType.id)) {
                workoutTypeDao.createIfNotExists(new WorkoutType(workoutType.id, workoutType.title, workoutType.categoryId));
            }
            trainerWorkoutTypeDAO.createOrUpdate(new TrainerWorkoutTypeChain(trainer.id, workoutType.id));
        }
    }

    /**
     * Creates a placeholder Club that holds only the id, so a link row can point at an existing
     * club row; clubs already stored are left as they are.
     */
    private void saveClub(final long id) {
        RuntimeExceptionDao<Club, Long> clubDAO = DatabaseHelper.getInstance().getClubDao();

        Club club = clubDAO.queryForId(id);

        if (club == null) {
            club = new Club();
            club.setId(id);

            clubDAO.create(club);
        }
    }

    /**
     * Sorts by position descending and then by name ascending. A positive clubId limits the result
     * through a subquery on TrainerClubChain, and an enabled saved filter adds a subquery on
     * workout-type links; with neither, every trainer is returned. On a SQLException an empty list
     * comes back, which getTrainers treats as having nothing cached.
     */
    private List<Trainer> getTrainersFromDbSync(long clubId) {
        try {
            QueryBuilder<Trainer, String> trainerBuilder = DatabaseHelper.getInstance().getTrainerDao().queryBuilder();
            trainerBuilder.orderBy("position", false);
            trainerBuilder.orderBy("name", true);
            Where<Trainer, String> where = null;

            if (clubId > 0) {
                QueryBuilder<TrainerClubChain, String> trainerClubBuilder = DatabaseHelper.getInstance().getTrainerClubDao().queryBuilder();
                trainerClubBuilder.selectColumns("trainerId").where().eq("clubId", clubId);
                where = trainerBuilder.where();
                where.in("id", trainerClubBuilder);
            }
            TrainerFilter filter = Prefs.getTrainerFilter(clubId);
            if (filter != null && filter.isEnabled()) {
                QueryBuilder<TrainerWorkoutTypeChain, String> trainerWorkoutTypeBuilder = DatabaseHelper.getInstance().getTrainerWorkoutTypeDao().queryBuilder();
                trainerWorkoutTypeBuilder.selectColumns("trainerId").where().in("groupId", filter.getGroups().toArray());
                // where is still null when clubId is not positive, so the filter opens a fresh
                // where; otherwise and() joins it to the club condition.
                if (where == null)
                    where = trainerBuilder.where();
                else
                    where.and();
                where.in("id", trainerWorkoutTypeBuilder);
            }
            return trainerBuilder.query();
        } catch (SQLException e) {
            LogHelper.printStackTrace(e);
            return new ArrayList<>();
        }
    }

    /**
     * A trainer counts as active when it is linked to the club and appears in at least one
     * TrainerScheduleChain row; a club id that is not positive is replaced by the default club id
     * from preferences. This query ignores the saved trainer filter.
     */
    private List<Trainer> getActiveTrainersFromDbSync(long clubId) {
        try {
            QueryBuilder<Trainer, String> trainerBuilder = DatabaseHelper.getInstance().getTrainerDao().queryBuilder();
            trainerBuilder.orderBy("position", false);
            trainerBuilder.orderBy("name", true);
            Where<Trainer, String> where = trainerBuilder.where();

            QueryBuilder<TrainerClubChain, String> trainerClubBuilder = DatabaseHelper.getInstance().getTrainerClubDao().queryBuilder();
            trainerClubBuilder.selectColumns("trainerId").where().eq("clubId", (clubId > 0) ? clubId : Prefs.getLong(R.string.pref_default_club_id)); //default club

            // Only trainerId is selected, so the subquery gives every trainer with a schedule; the
            // two in clauses are then joined by and(2).
            QueryBuilder<TrainerScheduleChain, String> trainerScheduleStringQueryBuilder = DatabaseHelper.getInstance().getTrainerScheduleChainDao().queryBuilder();
            trainerScheduleStringQueryBuilder.selectColumns("trainerId");

            where.in("id", trainerClubBuilder).in("id", trainerScheduleStringQueryBuilder).and(2);

            return trainerBuilder.query();
        }
        catch (SQLException e) {
            LogHelper.printStackTrace(e);
            return new ArrayList<>();
        }
    }

    /**
     * The club id is also passed on to saveToDb. If the data is unmodified,
     * the row is read from the database and may be null when it was never stored.
     */
    public Observable<Trainer> getTrainer(final String id, final long clubId) {
        return ServerApi.getInstance().getTrainerById(id, clubId) //network
                .map(trainerResult -> {
                    if (trainerResult.isResourceModified) {
                        // Saved with replaceExisting false, so this trainer's links stay as they
                        // are and the club is not marked as loaded.
                        return saveTrainerToDbSync(trainerResult.result, clubId);
                    }
                    return DatabaseHelper.getInstance().getTrainerDao().queryForId(id);
                 })
                .onErrorResumeNext(throwable -> DatabaseHelper.getInstance()
                        .getTrainerDao().idExists(id) ?
                        Observable.just(DatabaseHelper.getInstance().getTrainerDao().queryForId(id)) :
                        Observable.error(throwable) ) //db
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private Trainer saveTrainerToDbSync(final TrainerJson trainer, final long clubId) {
        if (trainer == null)
            return null;
        // Wraps the single trainer in a one-element list and returns that element, or null if
        // nothing came back.
        List<Trainer> list = saveToDb(Collections.singletonList(trainer), clubId, false);
        return list != null && !list.isEmpty() ? list.get(0) : null;
    }

    public Observable<List<WorkoutTypesGroup>> getGroupedWorkoutTypesForClub(final long clubId) {
        return Observable.defer(()-> Observable.just(getGroupedWorkoutTypesForClubSync(clubId)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

    }

    /**
     * Works in steps: trainer ids linked to the club, then those still present in the Trainer
     * table, then the ids in their workout-type links, then the WorkoutType rows with those ids
     * sorted by title, then their distinct group ids, and finally the WorkoutTypesGroup rows
     * sorted by title, each filled with its matching types.
     */
    private List<WorkoutTypesGroup> getGroupedWorkoutTypesForClubSync(final long clubId) {
        try {
            QueryBuilder<TrainerClubChain, String> trainersForClub = DatabaseHelper.getInstance()
                    .getTrainerClubDao().queryBuilder();
            trainersForClub.selectColumns("trainerId").where().eq("clubId", clubId);
            List<String> trainerIds = Stream.of(trainersForClub.query())
                    .map(TrainerClubChain::getTrainerId)
                    .collect(Collectors.toList());
            LogHelper.i(TAG, "ids TrainerClubChain " + trainerIds.size() + " of total " + DatabaseHelper.getInstance().getTrainerClubDao().countOf());

            QueryBuilder<Trainer, String> trainers = DatabaseHelper.getInstance()
                    .getTrainerDao().queryBuilder();
            trainers.selectColumns("id").where().in("id", trainerIds);
            List<String> activeTrainerIds = Stream.of(trainers.query())
                    .map(Trainer::getId)
                    .collect(Collectors.toList());
            LogHelper.i(TAG, "ids Trainer " + activeTrainerIds.size() + " of total " + DatabaseHelper.getInstance().getTrainerDao().countOf());

            QueryBuilder<TrainerWorkoutTypeChain, String> types = DatabaseHelper.getInstance()
                    .getTrainerWorkoutTypeDao().queryBuilder();
            types.selectColumns("groupId").where().in("trainerId", activeTrainerIds);
            List<String> typeIds = Stream.of(types.query())
                    .map(TrainerWorkoutTypeChain::getGroupId)
                    .collect(Collectors.toList());
            LogHelper.i(TAG, "ids TrainerWorkoutTypeChain " + typeIds.size() + " of total " + DatabaseHelper.getInstance().getTrainerWorkoutTypeDao().countOf());

            List<WorkoutType> workoutTypeList = DatabaseHelper.getInstance().getWorkoutTypeDao().queryBuilder()
                    .orderBy("title", true)
                    .where()
                    .in("id", typeIds).query();
            LogHelper.i(TAG, "items WorkoutType " + workoutTypeList.size() + " of total " + DatabaseHelper.getInstance().getWorkoutTypeDao().countOf());

            List<String> groupIds = Stream.of(workoutTypeList)
                    .map(WorkoutType::getWorkoutGroupId)
                    .distinct()
                    .collect(Collectors.toList());

            // Clearing the object cache makes the query build new group objects instead of
            // returning cached ones that may already hold types from an earlier call.
            DatabaseHelper.getInstance().getWorkoutTypesGroupDao().clearObjectCache();
            LogHelper.i(TAG, "ids WorkoutType " + groupIds.size() + " of selected " + workoutTypeList.size());
            List<WorkoutTypesGroup> groupList = DatabaseHelper.getInstance().getWorkoutTypesGroupDao().queryBuilder()
                    .orderBy("title", true)
                    .where()
                    .in("id", groupIds).query();
            // Types are added in the title order of workoutTypeList; types whose group id is null
            // are left out.
            for (WorkoutTypesGroup group : groupList) {
                for (WorkoutType workoutType : workoutTypeList) {
                    if (workoutType.getWorkoutGroupId() != null && workoutType.getWorkoutGroupId().equals(group.getId())) {
                        group.getTypes().add(workoutType);
                    }
                }
            }
            LogHelper.i(TAG, "items groups " + groupList.size() + " of total " + DatabaseHelper.getInstance().getWorkoutTypesGroupDao().countOf());
            LogHelper.i(TAG, "result groups " + groupList.size() + " of total " + groupList.size());
            return groupList;

        } catch (SQLException e) {
            // Any query failure is logged and yields an empty group list.
            LogHelper.printStackTrace(e);
        }

        return new ArrayList<>(0);
    }
}
