/*
 * Keeps the account's deposit list as a process-wide singleton, backed by a JSON-serialized
 * SerializedModel row with id 3 and an in-memory cache guarded by cacheLock. Construction starts a
 * background read of that row, and getCache lazily performs the same read if it has not happened
 * yet. getAccountDeposits asks ServerApi for the list: a modified response is converted, cached
 * and written back, an unmodified one is answered from the cache, and a failed request falls back
 * to the stored row when one exists. Deposit history is fetched from the server per deposit and
 * wrapped into DepositHistoryItem objects; the private helpers query, replace or count stored
 * history rows in the deposit history table.
 */
package com.elsanor.mobifitnessdemo.settings;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elsanor.mobifitnessdemo.api.ApiUtils;
import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.models.AccountDepositJson;
import com.elsanor.mobifitnessdemo.api.models.DepositHistoryItemJson;
import com.elsanor.mobifitnessdemo.api.network.ServerApi;
import com.elsanor.mobifitnessdemo.database.DatabaseHelper;
import com.elsanor.mobifitnessdemo.database.DepositHistoryItem;
import com.elsanor.mobifitnessdemo.database.SerializedModel;
import com.elsanor.mobifitnessdemo.utils.DatabaseUtils;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AccountDepositService {
    private static final String TAG = LogHelper.getTag(AccountDepositService.class);
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static AccountDepositService sInstance;
    /**
     * Guards both cache and cacheLoadedFromDb, which are touched from io threads and from callers
     * of getCache.
     */
    private final Object cacheLock = new Object();
    private List<AccountDeposit> cache;
    /**
     * Set once the row has been read, so the database is queried at most once per instance even if
     * parsing left cache null.
     */
    private boolean cacheLoadedFromDb;

    /**
     * Starts reading the stored list on an io thread so that later getCache calls can return
     * without touching the database.
     */
    private AccountDepositService() {
        loadCache();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized AccountDepositService getInstance() {
        if (sInstance == null) {
            sInstance = new AccountDepositService();
        }
        return sInstance;
    }

    /**
     * Runs on the calling thread; when row 3 is absent it returns a fresh empty list, otherwise
     * Gson parses the stored JSON array into AccountDeposit objects.
     */
    public List<AccountDeposit> getDepositsFromDbSync() {
        SerializedModel model = DatabaseHelper.getInstance().getSerializedModelDao().queryForId(3L);
        return model == null ? new ArrayList<AccountDeposit>()
                : new Gson().fromJson(model.getData(), new TypeToken<List<AccountDeposit>>() {}.getType());
    }

    /**
     * The first call under the lock loads from the database; later calls return the same list
     * reference that saveToDb or the load installed.
     */
    public List<AccountDeposit> getCache() {
        synchronized (cacheLock) {
            if (cache == null && !cacheLoadedFromDb) {
                cache = getDepositsFromDbSync();
                cacheLoadedFromDb = true;
            }
            // Never returns null: a null cache yields a new empty list that is not stored.
            return cache != null ? cache : new ArrayList<AccountDeposit>(0);
        }
    }

    /**
     * defer postpones getCache until subscription on the io scheduler; the emitted true is only
     * there to complete the stream.
     */
    private void loadCache() {
        Observable.defer(() -> {
            getCache();
            return Observable.just(true);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleRxSubscriber<Boolean>());
    }


    /**
     * When the server reports no change, the cached list is emitted instead of the empty or
     * unchanged payload, so the cache must hold the last saved list.
     */
    public Observable<List<AccountDeposit>> getAccountDeposits() {
        return ServerApi.getInstance().getAccountDepositList()
                .map(response -> response.isResourceModified
                        ? saveToDb(response.result)
                        : getCache())
                .onErrorResumeNext(throwable -> {
                    // If no row has ever been stored, the original network error is passed on;
                    // otherwise the stored list is read on an io thread and emitted instead of the
                    // error.
                    return DatabaseHelper.getInstance().getSerializedModelDao().idExists(3L)
                            ? getDepositsFromDb()
                            : Observable.error(throwable);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Creates row 3 when it is missing and converts each JSON deposit, turning its balance into a
     * string, before serializing the whole list into that row.
     */
    private List<AccountDeposit> saveToDb(List<AccountDepositJson> deposits) {
        RuntimeExceptionDao<SerializedModel, Long> dao = DatabaseHelper.getInstance().getSerializedModelDao();

        SerializedModel model = dao.queryForId(3L);
        if (model == null) {
            model = new SerializedModel();
            model.setId(3L);
        }

        List<AccountDeposit> result = Stream.of(deposits)
                .map(json -> new AccountDeposit(json.id, json.name, json.balance.toString(), json.type))
                .collect(Collectors.toList());

        model.setData(new Gson().toJson(result));
        // The cache is replaced before the row is written, so the in-memory list changes even if
        // createOrUpdate then throws.
        synchronized (cacheLock) {
            cache = result;
        }
        dao.createOrUpdate(model);

        return result;
    }

    /**
     * Reads row 3 at subscription time; a missing row raises a RuntimeException inside the wrapped
     * call instead of emitting an empty list.
     */
    private Observable<List<AccountDeposit>> getDepositsFromDb() {
        return Observable.defer(() -> {
            return Observable.just(ApiUtils.<List<AccountDeposit>>executeWithRuntimeExceptionForResult(() -> {
                SerializedModel model = DatabaseHelper.getInstance().getSerializedModelDao().queryForId(3L);
                if (model != null) {
                    return new Gson().fromJson(model.getData(), new TypeToken<List<AccountDeposit>>() {}.getType());
                } else {
                    String error = "no deposits in DB";
                    throw new RuntimeException(error);
                }
            }));
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Items are built straight from the server response with the given depositId attached; nothing
     * is cached or stored here.
     */
    public Observable<List<DepositHistoryItem>> getHistoryForDeposit(String depositId, String lastTime, int ignoreCount, long limitCount) {
        return ServerApi.getInstance().getAccountDepositHistory(depositId, lastTime, ignoreCount, limitCount)
                .map(response -> Stream.of(response.result)
                        .map(json -> new DepositHistoryItem(depositId, json))
                        .collect(Collectors.toList()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns rows for one deposit ordered newest first by time; with a toDate only rows at or
     * before it are kept and the result is capped at limitCount, while without one every row is
     * returned. Any SQLException yields an empty list.
     */
    private List<DepositHistoryItem> getHistoryForDepositFromDbSync(String depositId, String toDate, long limitCount) {
        try {
            QueryBuilder<DepositHistoryItem, String> builder = DatabaseHelper.getInstance().getDepositHistoryDao().queryBuilder();
            builder.orderBy("time", false);
            Where<DepositHistoryItem, String> where = builder.where();
            where.eq("depositId", depositId);
            if (toDate != null) {
                where.and().le("time", toDate);
                builder.limit(limitCount);
            }
            return DatabaseHelper.getInstance().getDepositHistoryDao().query(builder.prepare());
        } catch (SQLException e) {
            return new ArrayList<>(0);
        }
    }

    /**
     * Runs inside one transaction; result is filled by the callback and returned after it
     * finishes.
     */
    private List<DepositHistoryItem> saveHistoryToDb(String depositId, List<DepositHistoryItemJson> entries, boolean append) {
        List<DepositHistoryItem> result = new ArrayList<>(entries.size());
        DatabaseUtils.callInTransaction(() -> {
            RuntimeExceptionDao<DepositHistoryItem, String> dao = DatabaseHelper.getInstance().getDepositHistoryDao();

            // Unless appending, drop the stored history of this deposit first
            if (!append) {
                // Object caching is switched off only around the bulk delete and switched back on
                // afterwards.
                dao.setObjectCache(false);
                dao.delete(dao.queryForEq("depositId", depositId));
                dao.setObjectCache(true);
            }

            // createOrUpdate means entries whose id already exists overwrite the stored row
            // instead of duplicating it.
            for (DepositHistoryItemJson json : entries) {
                DepositHistoryItem item = new DepositHistoryItem(depositId, json);
                dao.createOrUpdate(item);
                result.add(item);
            }
            return result.size();
        });
        return result;
    }

    /**
     * Uses a COUNT query rather than loading rows; a SQLException is printed and treated as no
     * history.
     */
    private boolean hasHistoryForDeposit(String depositId) {
        QueryBuilder<DepositHistoryItem, String> builder = DatabaseHelper.getInstance().getDepositHistoryDao().queryBuilder();
        builder.setCountOf(true);
        try {
            Where<DepositHistoryItem, String> where = builder.where();
            where.eq("depositId", depositId);
            return DatabaseHelper.getInstance().getDepositHistoryDao().countOf(builder.prepare()) > 0;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }
}
