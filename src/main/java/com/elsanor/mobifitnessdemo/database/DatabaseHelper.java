/*
 * Opens the app's SQLite database through OrmLite and hands out one RuntimeExceptionDao per entity
 * type. On a first install it builds every table in DATA_CLASSES. When the version rises,
 * onUpgrade may first rebuild the tables listed in ID_EFFECTED_CLASSES. It then tries to add a
 * column for each plain field of every entity, creates any table still missing, and finally
 * empties four tables. Most getters create their DAO on the first call, keep it in a volatile
 * field and choose whether OrmLite's object cache is on; close() releases the connection and
 * forgets those stored DAOs so later calls fetch new ones.
 */
package com.elsanor.mobifitnessdemo.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.application.MobiFitnessApplication;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    /**
     * Shared helper for the whole process, created on the first getInstance() call; the public
     * constructor can still make further instances that do not share its stored DAOs.
     */
    private static DatabaseHelper sInstance;

    /**
     * File name of the SQLite database in the app's database directory; changing it makes the app
     * open a new, empty database instead of the existing file.
     */
    public static final String DATABASE_NAME = "mobifitness.db";
    /**Increment this every changing the database structure*/
    private static final int DATABASE_VERSION = 49;


    //tables of these classes are dropped and recreated when upgrading from a version below 27
    private static final Set<Class<?>> ID_EFFECTED_CLASSES = new HashSet<Class<?>>(
            Arrays.asList(
                    Trainer.class,
                    Group.class,
                    Room.class,
                    Workout.class,
                    ScheduleItem.class,
                    ScheduleChange.class,
                    Etag.class,
                    PersonalScheduleItem.class,
                    TrainerClubChain.class,
                    TrainerWorkoutTypeChain.class,
                    NomenclatureType.class,
                    Nomenclature.class,
                    NomenclatureClubChain.class,
                    NomenclatureSkuChain.class,
                    Sku.class,
                    TrainerScheduleChain.class,
                    WorkoutType.class,
                    WorkoutTypesGroup.class
            ));

    /**
     * Every entity that gets a table. onCreate creates each of these, and autoUpgrade adds missing
     * columns and missing tables for each, so a new entity class must be listed here to get
     * storage. Being a HashSet, the order in which tables are created or altered is not fixed.
     */
    private static final Set<Class<?>> DATA_CLASSES = new HashSet<Class<?>>(
            Arrays.asList(
                    Trainer.class,
                    Club.class,
                    Group.class,
                    Room.class,
                    News.class,
                    NewsClubChain.class,
                    Workout.class,
                    ScheduleItem.class,
                    ScheduleChange.class,
                    Photo.class,
                    Promo.class,
                    Etag.class,
                    SerializedModel.class,
                    PersonalScheduleItem.class,
                    PointsHistory.class,
                    PointsInfo.class,
                    Weight.class,
                    UserNotificationModel.class,
                    Video.class,
                    VideoClubChain.class,
                    TrainerClubChain.class,
                    TrainerWorkoutTypeChain.class,
                    NomenclatureType.class,
                    Nomenclature.class,
                    NomenclatureClubChain.class,
                    NomenclatureSkuChain.class,
                    Sku.class,
                    TrainerScheduleChain.class,
                    WorkoutType.class,
                    WorkoutTypesGroup.class,
                    DepositHistoryItem.class,
                    HistoryEventRating.class
            ));

    /**
     * Stored DAOs, filled lazily by the getters below and reset to null in close(); volatile so a
     * DAO stored by one thread is seen by others. Any new field of this kind also needs a line in
     * close().
     */
    private volatile RuntimeExceptionDao<Trainer, String> mTrainerDao = null;
    private volatile RuntimeExceptionDao<Club, Long> mClubDao = null;
    private volatile RuntimeExceptionDao<Group, String> mGroupDao = null;
    private volatile RuntimeExceptionDao<Room, String> mRoomDao = null;
    private volatile RuntimeExceptionDao<News, Long> mNewsDao = null;
    private volatile RuntimeExceptionDao<NewsClubChain, Long> mNewsClubChainDao = null;
    private volatile RuntimeExceptionDao<Workout, String> mWorkoutDao = null;
    private volatile RuntimeExceptionDao<ScheduleItem, String> mScheduleItemDao = null;
    private volatile RuntimeExceptionDao<ScheduleChange, String> mScheduleChangeDao = null;
    private volatile RuntimeExceptionDao<Photo, Long> mPhotosDao = null;
    private volatile RuntimeExceptionDao<Promo, Integer> mPromoDao = null;
    private volatile RuntimeExceptionDao<Etag, String> mEtagDao = null;
    private volatile RuntimeExceptionDao<SerializedModel, Long> mSerializedModelDao = null;
    private volatile RuntimeExceptionDao<PersonalScheduleItem, Long> mPersonalScheduleDao = null;
    private volatile RuntimeExceptionDao<PointsHistory, Long> mPointsHistoryDao = null;
    private volatile RuntimeExceptionDao<PointsInfo, Long> mPointsInfoDao = null;
    private volatile RuntimeExceptionDao<TrainerWorkoutTypeChain, String> mTrainerWorkoutTypeDao = null;
    private volatile RuntimeExceptionDao<NomenclatureType, String> mNomenclatureTypeDao = null;
    private volatile RuntimeExceptionDao<Nomenclature, String> mNomenclatureDao = null;
    private volatile RuntimeExceptionDao<Sku, String> mSkuDao = null;
    private volatile RuntimeExceptionDao<NomenclatureClubChain, String> mNomeClubChainDao = null;
    private volatile RuntimeExceptionDao<NomenclatureSkuChain, String> mNomeSkuChainDao = null;
    private volatile RuntimeExceptionDao<TrainerScheduleChain, String> mTrainerScheduleChainDao = null;
    private volatile RuntimeExceptionDao<WorkoutType, String> mWorkoutTypeDao = null;
    private volatile RuntimeExceptionDao<WorkoutTypesGroup, String> mWorkoutTypesGroupDao = null;
    private volatile RuntimeExceptionDao<DepositHistoryItem, String> mDepositHistoryDao = null;
    private volatile RuntimeExceptionDao<HistoryEventRating, String> mHistoryEventRatingDao = null;

    /**
     * Synchronized so two threads calling at once cannot both build an instance; it takes the
     * Application object as its context, so that object must already exist when this is first
     * called.
     */
    public static synchronized DatabaseHelper getInstance() {
        if (sInstance == null) {
            sInstance = new DatabaseHelper(MobiFitnessApplication.getInstance());
        }
        return sInstance;
    }

    /**
     * Passing the application context keeps the helper from holding a shorter-lived context such
     * as an Activity; R.raw.ormlite_config is the OrmLite table configuration file the helper
     * loads for its DAOs.
     */
    public DatabaseHelper(Context context) {
        super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);
    }


    /**
     * Runs only when the database file does not exist yet. A failure on any table is logged and
     * rethrown unchecked, so opening the database fails rather than going on with missing tables.
     */
    @Override
    public void onCreate(final SQLiteDatabase database, final
    ConnectionSource connectionSource) {
        try {
            for (Class<?> aClass : DATA_CLASSES) {
                TableUtils.createTable(connectionSource, aClass);
            }

        } catch (SQLException e) {
            LogHelper.e(DatabaseHelper.class.getSimpleName(), "Can't create database", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Android calls this when the stored version is below DATABASE_VERSION. For example, a version
     * 30 file opened with version 49 skips the rebuild and goes straight to autoUpgrade and the
     * four clears. The steps run in a fixed order: optional rebuild, then column and table
     * additions, then clearing, so the cleared tables already have their new columns.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, final ConnectionSource connectionSource, int
            oldVersion, int newVersion) {
        // Only databases older than version 27 get the drop and recreate, and rebuilding discards
        // every row in those tables. An error partway is printed and the upgrade goes on. Any
        // table left dropped is built again by autoUpgrade's createTable pass, since every class
        // here is also in DATA_CLASSES.
        if (oldVersion < 27) {
            try {
                for (Class<?> aClass : ID_EFFECTED_CLASSES) {
                    // The true flag tells OrmLite to ignore errors, so a table that does not exist
                    // yet does not stop the loop.
                    TableUtils.dropTable(connectionSource, aClass, true);
                }
                for (Class<?> aClass : ID_EFFECTED_CLASSES) {
                    TableUtils.createTable(connectionSource, aClass);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        // Runs on every upgrade, whatever the old version, so each version bump picks up fields
        // added to the entity classes since the last one.
        autoUpgrade(db);

        // These four tables are emptied after every upgrade, whatever the old version; clear()
        // also drops each DAO's cached objects so no deleted row is still held in memory.
        clear(Etag.class);
        clear(Group.class);
        clear(Room.class);
        clear(NewsClubChain.class);

    }

    /**
     * Brings existing tables in line with the entity classes without hand-written migrations. For
     * each class in DATA_CLASSES it tries to add one column per non-static, non-final declared
     * field, then tries to create every table. Both steps depend on failures being logged and
     * skipped, because most are expected: SQLite rejects adding a column that already exists, and
     * CREATE TABLE fails for a table that is already there.
     */
    private void autoUpgrade(final SQLiteDatabase database) {
        // Maps Java field types to SQLite column types; boolean becomes INTEGER and char becomes
        // TEXT, and any type absent here, such as a date, an enum or another entity, falls back to
        // INTEGER below.
        Map<Class<?>, String> typeMap = new HashMap<Class<?>, String>();
        typeMap.put(byte.class, "INTEGER");
        typeMap.put(short.class, "INTEGER");
        typeMap.put(int.class, "INTEGER");
        typeMap.put(long.class, "INTEGER");
        typeMap.put(float.class, "REAL");
        typeMap.put(double.class, "REAL");
        typeMap.put(char.class, "TEXT");
        typeMap.put(boolean.class, "INTEGER");
        typeMap.put(Byte.class, "INTEGER");
        typeMap.put(Short.class, "INTEGER");
        typeMap.put(Integer.class, "INTEGER");
        typeMap.put(Long.class, "INTEGER");
        typeMap.put(Float.class, "REAL");
        typeMap.put(Double.class, "REAL");
        typeMap.put(Boolean.class, "INTEGER");
        typeMap.put(String.class, "TEXT");

        for (Class<?> newTable : DATA_CLASSES) {
            // Each table is addressed by the class's simple name, for example Trainer, and each
            // column by the Java field name.
            final String tableName = newTable.getSimpleName();
            // getDeclaredFields returns only fields declared in this class, so fields inherited
            // from a superclass are never given columns here.
            for (Field field : newTable.getDeclaredFields()) {
                if (fieldWithRightModifiers(field)) {
                    final String colName = field.getName();
                    final String colType;
                    final String typeFromMap = typeMap.get(field.getType());
                    // An unmapped type becomes INTEGER; a field of type java.util.Date, for
                    // example, has no entry and gets an INTEGER column.
                    if (typeFromMap == null) {
                        colType = "INTEGER";
                    } else {
                        colType = typeFromMap;
                    }
                    // For a new Float field named rating in Trainer this builds "ALTER TABLE
                    // Trainer ADD COLUMN rating REAL".
                    String statement = "ALTER TABLE "
                            + tableName
                            + " ADD COLUMN "
                            + colName
                            + " " + colType;

                    // For a field whose column already exists SQLite rejects the statement; the
                    // error is logged and the loop moves to the next field, which is what happens
                    // for most fields on most upgrades.
                    try {
                        database.execSQL(statement);
                    } catch (Exception e) {
                        LogHelper.printStackTrace(e);
                    }
                }
            }
        }

        // Creates tables for entity classes added since the last version; for tables already
        // present the create fails and the error is only logged. This pass uses the inherited
        // connectionSource, not the database argument. Because it runs after the ALTER loop, a
        // brand-new table's ALTERs fail first and the table is then built here with all its
        // columns.
        for (Class<?> newTable : DATA_CLASSES) {
            try {
                TableUtils.createTable(connectionSource, newTable);
            } catch (SQLException e) {
                LogHelper.printStackTrace(e);
            }
        }
    }

    /**
     * Accepts a field unless it is final or static, so transient fields and fields without OrmLite
     * annotations are still given a column.
     */
    private boolean fieldWithRightModifiers(final Field field) {
        final int mods = field.getModifiers();
        return !(Modifier.isFinal(mods) || Modifier.isStatic(mods));
    }


    /**
     * Deletes every row of the class's table, then empties that DAO's object cache so later
     * queries cannot return deleted objects from memory. Fetching the DAO with true also switches
     * the object cache on for the DAO it fetches. SQL errors are logged and swallowed, not thrown.
     */
    public <T> void clear(Class<T> classKey) {
        try {
            LogHelper.i(DatabaseHelper.class.getSimpleName(), "onClearTable " + classKey.getName());
            TableUtils.clearTable(connectionSource, classKey);
            getRuntimeExceptionDao(classKey, true).clearObjectCache();
        } catch (SQLException e) {
            LogHelper.e(DatabaseHelper.class.getSimpleName(), "Can't clear table " + classKey.getName
                    (), e);
        }
    }
    
    /*
     * TABLE GETTERS!
     * Most getters create the DAO only at the first call and then
     * reuse this instance
     */

    public RuntimeExceptionDao<HistoryEventRating, String> getHistoryEventRatingDao() {
        // Like most getters below, this creates the DAO on the first call and keeps it until
        // close(), fixing its object cache setting at that point. This getter and the Trainer,
        // Club, ScheduleItem and TrainerScheduleChain getters turn the cache off; the rest turn it
        // on.
        if(mHistoryEventRatingDao == null) {
            mHistoryEventRatingDao = getRuntimeExceptionDao(HistoryEventRating.class, false);
        }
        return mHistoryEventRatingDao;
    }

    public RuntimeExceptionDao<WorkoutType, String> getWorkoutTypeDao() {
        if(mWorkoutTypeDao == null) {
            mWorkoutTypeDao = getRuntimeExceptionDao(WorkoutType.class, true);
        }
        return mWorkoutTypeDao;
    }

    public RuntimeExceptionDao<WorkoutTypesGroup, String> getWorkoutTypesGroupDao() {
        if(mWorkoutTypesGroupDao == null) {
            mWorkoutTypesGroupDao = getRuntimeExceptionDao(WorkoutTypesGroup.class, true);
        }
        return mWorkoutTypesGroupDao;
    }

    public RuntimeExceptionDao<DepositHistoryItem, String> getDepositHistoryDao() {
        if(mDepositHistoryDao == null) {
            mDepositHistoryDao = getRuntimeExceptionDao(DepositHistoryItem.class, true);
        }
        return mDepositHistoryDao;
    }

    public RuntimeExceptionDao<TrainerScheduleChain, String> getTrainerScheduleChainDao() {
        if(mTrainerScheduleChainDao == null) {
            mTrainerScheduleChainDao = getRuntimeExceptionDao(TrainerScheduleChain.class, false);
        }
        return mTrainerScheduleChainDao;
    }

    public RuntimeExceptionDao<Trainer, String> getTrainerDao() {
        if(mTrainerDao == null) {
            mTrainerDao = getRuntimeExceptionDao(Trainer.class, false);
        }
        return mTrainerDao;
    }

    public RuntimeExceptionDao<Club, Long> getClubDao() {
        if(mClubDao == null) {
            mClubDao = getRuntimeExceptionDao(Club.class, false);
        }
        return mClubDao;
    }

    public RuntimeExceptionDao<Group, String> getGroupDao() {
        if(mGroupDao == null) {
            mGroupDao = getRuntimeExceptionDao(Group.class, true);
        }
        return mGroupDao;
    }

    public RuntimeExceptionDao<Room, String> getRoomDao() {
        if(mRoomDao == null) {
            mRoomDao = getRuntimeExceptionDao(Room.class, true);
        }
        return mRoomDao;
    }

    public RuntimeExceptionDao<News, Long> getNewsDao() {
        if(mNewsDao == null) {
            mNewsDao = getRuntimeExceptionDao(News.class, true);
        }
        return mNewsDao;
    }

    public RuntimeExceptionDao<NewsClubChain, Long> getNewsClubChainDao() {
        if(mNewsClubChainDao == null) {
            mNewsClubChainDao = getRuntimeExceptionDao(NewsClubChain.class, true);
        }
        return mNewsClubChainDao;
    }

    public RuntimeExceptionDao<Workout, String> getWorkoutDao() {
        if(mWorkoutDao == null) {
            mWorkoutDao = getRuntimeExceptionDao(Workout.class, true);
        }
        return mWorkoutDao;
    }

    public RuntimeExceptionDao<ScheduleItem, String> getScheduleItemDao() {
        if(mScheduleItemDao == null) {
            mScheduleItemDao = getRuntimeExceptionDao(ScheduleItem.class, false);
        }
        return mScheduleItemDao;
    }

    public RuntimeExceptionDao<ScheduleChange, String> getScheduleChangeDao() {
        if(mScheduleChangeDao == null) {
            mScheduleChangeDao = getRuntimeExceptionDao(ScheduleChange.class, true);
        }
        return mScheduleChangeDao;
    }

    public RuntimeExceptionDao<Photo, Long> getPhotoDao() {
        if(mPhotosDao == null) {
            mPhotosDao = getRuntimeExceptionDao(Photo.class, true);
        }
        return mPhotosDao;
    }

    public RuntimeExceptionDao<Promo, Integer> getPromoDao() {
        if(mPromoDao == null) {
            mPromoDao = getRuntimeExceptionDao(Promo.class, true);
        }
        return mPromoDao;
    }

    public RuntimeExceptionDao<Etag, String> getEtagDao() {
        if(mEtagDao == null) {
            mEtagDao = getRuntimeExceptionDao(Etag.class, true);
        }
        return mEtagDao;
    }

    public RuntimeExceptionDao<SerializedModel, Long> getSerializedModelDao() {
        if(mSerializedModelDao == null) {
            mSerializedModelDao = getRuntimeExceptionDao(SerializedModel.class, true);
        }
        return mSerializedModelDao;
    }

    public RuntimeExceptionDao<PersonalScheduleItem, Long> getPersonalScheduleDao() {
        if(mPersonalScheduleDao == null) {
            mPersonalScheduleDao = getRuntimeExceptionDao(PersonalScheduleItem.class, true);
        }
        return mPersonalScheduleDao;
    }

    public RuntimeExceptionDao<PointsHistory, Long> getPointsHistoryDao() {
        if(mPointsHistoryDao == null) {
            mPointsHistoryDao = getRuntimeExceptionDao(PointsHistory.class, true);
        }
        return mPointsHistoryDao;
    }

    public RuntimeExceptionDao<PointsInfo, Long> getPointsInfoDao() {
        if(mPointsInfoDao == null) {
            mPointsInfoDao = getRuntimeExceptionDao(PointsInfo.class, true);
        }
        return mPointsInfoDao;
    }

    /**
     * The Weight, UserNotificationModel, Video, VideoClubChain and TrainerClubChain getters store
     * nothing: each call fetches the DAO again and reapplies the cache setting, and close() has
     * nothing to reset for them.
     */
    public RuntimeExceptionDao<Weight, Long> getWeightDao() {
        return getRuntimeExceptionDao(Weight.class, true);
    }

    public RuntimeExceptionDao<UserNotificationModel, Long> getUserNotificationDao() {
        return getRuntimeExceptionDao(UserNotificationModel.class, true);
    }

    public RuntimeExceptionDao<Video, Long> getVideoDao() {
        return getRuntimeExceptionDao(Video.class, true);
    }

    public RuntimeExceptionDao<VideoClubChain, Long> getVideoClubDao() {
        return getRuntimeExceptionDao(VideoClubChain.class, true);
    }

    public RuntimeExceptionDao<TrainerClubChain, String> getTrainerClubDao() {
        return getRuntimeExceptionDao(TrainerClubChain.class, true);
    }

    public RuntimeExceptionDao<TrainerWorkoutTypeChain, String> getTrainerWorkoutTypeDao() {
        if(mTrainerWorkoutTypeDao == null) {
            mTrainerWorkoutTypeDao = getRuntimeExceptionDao(TrainerWorkoutTypeChain.class, true);
        }
        return mTrainerWorkoutTypeDao;
    }

    public RuntimeExceptionDao<NomenclatureType, String> getNomenclatureTypeDao() {
        if(mNomenclatureTypeDao == null) {
            mNomenclatureTypeDao = getRuntimeExceptionDao(NomenclatureType.class, true);
        }
        return mNomenclatureTypeDao;
    }

    public RuntimeExceptionDao<Nomenclature, String> getNomenclatureDao() {
        if(mNomenclatureDao == null) {
            mNomenclatureDao = getRuntimeExceptionDao(Nomenclature.class, true);
        }
        return mNomenclatureDao;
    }

    public RuntimeExceptionDao<NomenclatureClubChain, String> getNomenclatureClubChainDao() {
        if(mNomeClubChainDao == null) {
            mNomeClubChainDao = getRuntimeExceptionDao(NomenclatureClubChain.class, true);
        }
        return mNomeClubChainDao;
    }

    public RuntimeExceptionDao<NomenclatureSkuChain, String> getNomenclatureSkuChainDao() {
        if(mNomeSkuChainDao == null) {
            mNomeSkuChainDao = getRuntimeExceptionDao(NomenclatureSkuChain.class, true);
        }
        return mNomeSkuChainDao;
    }

    public RuntimeExceptionDao<Sku, String> getSkuDao() {
        if(mSkuDao == null) {
            mSkuDao = getRuntimeExceptionDao(Sku.class, true);
        }
        return mSkuDao;
    }
    
    
    /**
     * Routes the library's one-argument lookup through the two-argument form with caching on, so a
     * DAO fetched this way has its object cache enabled.
     */
    @Override
    public <D extends RuntimeExceptionDao<T, ?>, T> D getRuntimeExceptionDao(Class<T> type) {
        return getRuntimeExceptionDao(type, true);
    }
    
    /**
     * Fetches the DAO from OrmLite and sets its object cache on or off on every call. The cast to
     * D is unchecked: the caller's declared id type is not checked here, and a mismatch only shows
     * up as a ClassCastException where the DAO is used.
     */
    public <D extends RuntimeExceptionDao<T, ?>, T> D getRuntimeExceptionDao(Class<T> type, boolean cacheable) {
        RuntimeExceptionDao<T, ?> runtimeDao = super.getRuntimeExceptionDao(type);
        runtimeDao.setObjectCache(cacheable);
        return (D) runtimeDao;
    }
    
    @Override
    public void close() {
        // Closes the connection source first, then nulls every stored DAO field so the next getter
        // call fetches a new DAO rather than reusing a stored one.
        super.close();
        mTrainerDao = null;
        mClubDao = null;
        mGroupDao = null;
        mRoomDao = null;
        mNewsDao = null;
        mNewsClubChainDao = null;
        mWorkoutDao = null;
        mScheduleItemDao = null;
        mScheduleChangeDao = null;
        mPhotosDao = null;
        mPromoDao = null;
        mTrainerWorkoutTypeDao = null;
        mWorkoutTypeDao = null;
        mWorkoutTypesGroupDao = null;
        mDepositHistoryDao = null;
        mHistoryEventRatingDao = null;
        mEtagDao = null;
        mSerializedModelDao = null;
        mPersonalScheduleDao = null;
        mPointsHistoryDao = null;
        mPointsInfoDao = null;
        mNomenclatureTypeDao = null;
        mNomenclatureDao = null;
        mSkuDao = null;
        mNomeClubChainDao = null;
        mNomeSkuChainDao = null;
        mTrainerScheduleChainDao = null;
    }
}
