/*
 * Keeps the user's account settings as one JSON row in the local database and keeps that row in
 * step with the server. Server reads go through getAccountSettings: a modified response is merged
 * into the stored row by saveToDb, and otherwise the stored row is returned. That merge also syncs
 * the pending event ratings, sets the logged-in flag, pushes a locally derived status to the
 * server and posts an event when points grew remotely. Changes to the row, local or from the
 * server, go through mutateSettings, a synchronized read-modify-write that also replaces the
 * in-memory cache guarded by cacheLock. Weight history and ratings live in their own tables, and
 * the Observables run on io threads and deliver on the Android main thread.
 */
package com.elsanor.mobifitnessdemo.settings;

import android.text.TextUtils;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.google.gson.Gson;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.ApiUtils;
import com.elsanor.mobifitnessdemo.api.MobiException;
import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.models.AccountUpdateResponse;
import com.elsanor.mobifitnessdemo.api.models.Balance;
import com.elsanor.mobifitnessdemo.api.models.Customer;
import com.elsanor.mobifitnessdemo.api.models.NotificationType;
import com.elsanor.mobifitnessdemo.api.models.settings.AccountSettingsJson;
import com.elsanor.mobifitnessdemo.api.models.settings.BalanceJson;
import com.elsanor.mobifitnessdemo.api.models.settings.Status;
import com.elsanor.mobifitnessdemo.api.network.ServerApi;
import com.elsanor.mobifitnessdemo.api.network.json.AccountUpdateJson;
import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.database.DatabaseHelper;
import com.elsanor.mobifitnessdemo.database.HistoryEventRating;
import com.elsanor.mobifitnessdemo.database.SerializedModel;
import com.elsanor.mobifitnessdemo.database.Weight;
import com.elsanor.mobifitnessdemo.event.DesiredWeightReachedEvent;
import com.elsanor.mobifitnessdemo.event.PointsAddedRemotelyEvent;
import com.elsanor.mobifitnessdemo.utils.DatabaseUtils;
import com.elsanor.mobifitnessdemo.utils.ErrorUtils;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.TimeUtils;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Process-wide singleton; building it starts an asynchronous warm-up of the cache.
 */
public class AccountSettingsService {

    private static final String TAG = LogHelper.getTag(AccountSettingsService.class);
    private static AccountSettingsService sInstance;
    /**
     * Last settings loaded from or written to the database; read and replaced only while holding
     * cacheLock.
     */
    private AccountSettings cache;
    private final Object cacheLock = new Object();
    /**
     * Set after the first lazy database read, so getSettingsFromCache queries the database at most
     * once and later calls rely on mutateSettings to refresh the cache.
     */
    private boolean cacheLoadedFromDb;

    /**
     * The cache load runs on an io thread, so the first getInstance call does not wait for the
     * database.
     */
    private AccountSettingsService() {
        loadCache();
    }

    /**
     * Synchronized on the class so two threads racing on the first call still create a single
     * instance.
     */
    public synchronized static AccountSettingsService getInstance() {
        if (sInstance == null) {
            sInstance = new AccountSettingsService();
        }
        return sInstance;
    }

    /**
     * When the server reports the resource as modified, the response is merged and stored;
     * otherwise the stored row is emitted. Any error other than access-denied falls back to the
     * stored row, so offline callers still get data, while access-denied reaches the subscriber;
     * with no stored row the fallback fails with MobiException code 2.
     */
    public Observable<AccountSettings> getAccountSettings() {
        return ServerApi.getInstance().getAccountSettings().flatMap(response -> {
            try {
                if (response.isResourceModified) {
                    return Observable.just(saveToDb(response.result));
                } else {
                    return getSettingsFromDb();
                }
            } catch (SQLException e) {
                // A database failure while merging becomes an error here, which onErrorResumeNext
                // below then replaces with the stored row.
                return Observable.error(e);
            }
        }).onErrorResumeNext(e -> ErrorUtils.isAccessDenied(e) ? Observable.error(e) : getSettingsFromDb())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Reads only the database when a row exists and goes to the server just when none has been
     * stored yet; defer delays the query until subscription so it runs on the io thread.
     */
    public Observable<AccountSettings> getSettingsDbFirst() {
        return Observable.defer(() -> {
            SerializedModel model = DatabaseHelper.getInstance().getSerializedModelDao().queryForId(AccountSettings.ID);
            if (model == null) {
                return getAccountSettings();
            }
            return Observable.just(new Gson().fromJson(model.getData(), AccountSettings.class));
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Fire-and-forget refresh: the result lands in the database and cache through saveToDb, and
     * errors end in SimpleRxSubscriber.
     */
    public void updateSettings() {
        getAccountSettings().subscribe(new SimpleRxSubscriber<>());
    }

    /**
     * The old row is read before the merge so the change in total credits can be measured
     * afterwards. The mutator sets only locale, edit flag, balance, default club, notification
     * type and customer, so other stored fields such as weight, height, age and card keep their
     * local values. updateLoggedInState must run before setStatusIfNeeded, which checks
     * Prefs.isLoggedIn.
     */
    private AccountSettings saveToDb(AccountSettingsJson json) throws SQLException {
        AccountSettings oldAccountSettings = getSettingsFromDbSync();
        AccountSettings accountSettings = mutateSettings(new SettingsMutator() {
            @Override
            public void saveData(AccountSettings accountSettings) {
                // A response without a balance replaces the stored balance with a new Balance
                // object instead of keeping the old credit values.
                Balance balance = new Balance();
                if(json.balance != null) {
                    balance.setCredits(json.balance.credits);
                    balance.setTotalCredits(json.balance.totalCredits);
                }

                accountSettings.setLocale(json.locale);
                accountSettings.setEditAllowed(json.editAllowed);
                accountSettings.setBalance(balance);
                accountSettings.setDefaultClubId(json.club == null ? null : json.club.id);
                accountSettings.setNotificationType(json.getNotificationType());

                // Customer data is merged into the existing customer object rather than replacing
                // it.
                accountSettings.getCustomer().updateByCustomerInfo(json.customer);

                ClubService.getInstance().saveDefaultClubInfoLocally(json.club != null ? json.club.id : null, false);

                // An empty or null external client id removes the preference, so a stale id from
                // an earlier account does not remain.
                if (!TextUtils.isEmpty(accountSettings.getCustomer().getExternalClientID()))
                    Prefs.putString(R.string.pref_external_id, accountSettings.getCustomer().getExternalClientID());
                else
                    Prefs.remove(R.string.pref_external_id);
            }
        });
        updateEventRates(json);
        updateLoggedInState(json);
        setStatusIfNeeded(accountSettings, json);
        checkRemoteAdditionOfPoints(oldAccountSettings, accountSettings);
        return accountSettings;
    }

    /**
     * Under either login method the logged-in flag ends up true exactly when the response's
     * customer login is non-empty.
     */
    private void updateLoggedInState(AccountSettingsJson json) {
        boolean oldWayOfLogin = !Config.isNewLoginMethod();
        boolean oldWayLoggedIn = oldWayOfLogin && !TextUtils.isEmpty(json.customer.login);
        boolean newWayLoggedIn = !oldWayOfLogin && !TextUtils.isEmpty(json.customer.login);
        Prefs.setLoggedIn(newWayLoggedIn || oldWayLoggedIn);
    }

    /**
     * Derives the status that the cached franchise's status list gives for the new settings. When
     * logged in, and the server reports no status or a different id (derived A, server B), it
     * sends A to the server without waiting for the result.
     */
    private void setStatusIfNeeded(AccountSettings newSettings, AccountSettingsJson json) {
        Status status = newSettings.getCurrentStatus(FranchiseSettingsService.getInstance().getFranchiseSettingsFromCache());
        if (status != null && (json.status == null
                || !TextUtils.equals(status.getId(), json.status.getId())) && Prefs.isLoggedIn()) {
            LogHelper.i(TAG, "setting new status "+ status.getTitle());
            setStatus(status.getId()).subscribe(new SimpleRxSubscriber<>());
        }
    }

    /**
     * Example: total credits 100 before and 150 after gives a difference of 50 and posts the event
     * with 50. Equal or lower totals, or a previously logged-out user, post nothing. statusChanged
     * is true only when both the old and new status exist and their ids differ, so a move from no
     * status to a first status counts as false.
     */
    private void checkRemoteAdditionOfPoints(AccountSettings oldSettings, AccountSettings newSettings) {
        int creditsDifference = newSettings.getBalance().getTotalCredits() - oldSettings.getBalance().getTotalCredits();
        if (creditsDifference > 0 && oldSettings.isLoggedIn()) {
            LogHelper.i(TAG, "points added remotely " + creditsDifference);
            FranchiseSettings franchiseSettings = FranchiseSettingsService.getInstance().getFranchiseSettingsFromCache();
            boolean statusChanged = newSettings.getCurrentStatus(franchiseSettings) != null
                    && oldSettings.getCurrentStatus(franchiseSettings) != null
                    && !TextUtils.equals(newSettings.getCurrentStatus(franchiseSettings).getId(), oldSettings.getCurrentStatus(franchiseSettings).getId());
            EventBus.getDefault().post(new PointsAddedRemotelyEvent(creditsDifference, newSettings, franchiseSettings, statusChanged));
        }
    }

    /**
     * Never returns null: a missing row yields a fresh default instance, which is not saved.
     */
    public AccountSettings getSettingsFromDbSync() {
        SerializedModel model = DatabaseHelper.getInstance().getSerializedModelDao().queryForId(AccountSettings.ID);
        return model != null ?
                new Gson().fromJson(model.getData(), AccountSettings.class) : AccountSettings.newInstance();
    }

    /**
     * Loads lazily from the database under cacheLock on the first call; after that it returns
     * whatever mutateSettings last stored in the cache.
     */
    public AccountSettings getSettingsFromCache() {
        synchronized (cacheLock) {
            if (cache == null && !cacheLoadedFromDb) {
                cache = getSettingsFromDbSync();
                cacheLoadedFromDb = true;
            }

            return cache != null ? cache : AccountSettings.newInstance();
        }
    }

    /**
     * The emitted value is ignored; only the side effect of filling the cache matters.
     */
    private void loadCache() {
        Observable.defer(() -> {
            getSettingsFromCache();
            return Observable.just(true);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleRxSubscriber<>());
    }

    /**
     * Unlike getSettingsFromDbSync, a missing row is an error here rather than defaults. Anything
     * thrown inside the deferred factory reaches the subscriber as onError.
     */
    public Observable<AccountSettings> getSettingsFromDb() {
        return Observable.defer(() -> Observable.just(ApiUtils.executeWithRuntimeExceptionForResult(() -> {
            SerializedModel model = DatabaseHelper.getInstance().getSerializedModelDao().queryForId(AccountSettings.ID);
            if (model == null) {
                throw new MobiException(2, "no accountSettings in DB");
            }
            return new Gson().fromJson(model.getData(), AccountSettings.class);
        }))).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Runs the synchronous mutateSettings on an io thread and emits the resulting settings once on
     * the main thread.
     */
    private Observable<AccountSettings> mutateSettingsAsyncObservable(final SettingsMutator settingsMutator) {
        return Observable.create(new Observable.OnSubscribe<AccountSettings>() {
            @Override
            public void call(Subscriber<? super AccountSettings> subscriber) {
                subscriber.onNext(mutateSettings(settingsMutator));
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Fire-and-forget; the emitted settings are discarded and errors end in SimpleRxSubscriber.
     */
    private void mutateSettingsAsync(SettingsMutator settingsMutator) {
        mutateSettingsAsyncObservable(settingsMutator).subscribe(new SimpleRxSubscriber<>());
    }

    public void setAge(final int age) {
        mutateSettingsAsync(accountSettings -> accountSettings.setAge(age));
    }

    /**
     * Sends the customer, refreshes from the server (which stores a modified response), then runs
     * an empty mutation just to re-read and re-save the stored row; the response wraps that
     * re-read object rather than the refreshed value.
     */
    public Observable<AccountUpdateResponse> setProfileData(final Customer customer) {
        return ServerApi.getInstance().updateAccount(new AccountUpdateJson(customer))
                .flatMap(aBoolean -> getAccountSettings())
                .map(accountSettings -> new AccountUpdateResponse(mutateSettings(settings -> {
                })))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same server update and refresh, but emits the refreshed settings directly.
     */
    public Observable<AccountSettings> setProfileDataV3(final Customer customer) {
        return ServerApi.getInstance().updateAccount(new AccountUpdateJson(customer))
                .flatMap(aBoolean -> getAccountSettings())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * No settings refresh: when the server answers true the given customer is stored locally as
     * is; on false an empty response is returned and the row is left unchanged.
     */
    public Observable<AccountUpdateResponse> updateCustomer(Customer customer) {
        return ServerApi.getInstance().updateAccount(new AccountUpdateJson(customer)).map(aBoolean -> {
            if (aBoolean) {
                return new AccountUpdateResponse(mutateSettings(settings -> settings.setCustomer(customer)));
            } else {
                return new AccountUpdateResponse();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * addWeight receives the desired weight still stored before this call, because the desired
     * weight is only replaced further down. Setting a new target resets the reached flag, records
     * today's start as the set date and stores the direction: weight 80 with target 70 means
     * trying to slim down. Both steps run inside mutateSettings, so they are serialized with other
     * writes.
     */
    public void setWeight(final float weight, final float desiredWeight) {
        mutateSettingsAsync(new SettingsMutator() {
            @Override
            public void saveData(AccountSettings accountSettings) {
                boolean weightChanged = weight != accountSettings.getWeight();
                accountSettings.setWeight(weight);
                if (weightChanged) {
                    addWeight(weight, accountSettings.getDesiredWeight());
                }
                if (desiredWeight != accountSettings.getDesiredWeight()) {
                    accountSettings.setDesiredWeight(desiredWeight);
                    Prefs.putLong(R.string.pref_desired_weight_set_date, TimeUtils.getTodayStart());
                    Prefs.putBoolean(R.string.pref_desired_weight_reached, false);
                    Prefs.putBoolean(R.string.pref_trying_to_slim_down, desiredWeight < weight);
                    LogHelper.d(TAG, "set new desired weight");
                }
            }
        });
    }

    /**
     * Keeps one Weight per day keyed by the start of today and overwrites it on later entries that
     * day. The goal is checked only for the first entry of a day, only once per target, and only
     * when the previous entry is dated on or after the day the target was set and differs from the
     * new weight. Example: target 70 while slimming, yesterday 72, first entry today 69.5 reaches
     * it; an entry of 69 later that day does not re-trigger. The direction test groups as
     * (slimming and weight <= target) or (not slimming and weight >= target).
     */
    private void addWeight(final float weight, final float desiredWeight) {
        DatabaseUtils.callInTransaction(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                long date = TimeUtils.getTodayStart();
                RuntimeExceptionDao<Weight, Long> dao = DatabaseHelper.getInstance().getWeightDao();
                Weight lastWeight = getLastWeight();
                Weight todayWeight = dao.queryForId(date);
                long desiredWeightSetDate = Prefs.getLong(R.string.pref_desired_weight_set_date);
                boolean tryingToSlimDown = Prefs.getBoolean(R.string.pref_trying_to_slim_down);
                if (todayWeight == null && lastWeight != null
                        && !Prefs.getBoolean(R.string.pref_desired_weight_reached)
                        && desiredWeightSetDate > 0
                        && desiredWeightSetDate <= lastWeight.getDate()
                        && lastWeight.getWeight() != weight
                        && (tryingToSlimDown && weight <= desiredWeight || !tryingToSlimDown && weight >= desiredWeight)) {
                    LogHelper.d(TAG, "desired weight reached");
                    Prefs.putBoolean(R.string.pref_need_to_send_weight_achievement, true);
                    Prefs.putBoolean(R.string.pref_desired_weight_reached, true);
                    EventBus.getDefault().post(new DesiredWeightReachedEvent());
                }
                LogHelper.d(TAG, "set weight = " + weight + "  for " + DateFormat.getDateTimeInstance().format(new Date(date)));
                // createOrUpdate with today's date as key replaces an earlier entry from the same
                // day.
                dao.createOrUpdate(new Weight(date, weight));
                return null;
            }
        });
    }

    /**
     * Newest entry by date, or null when the table is empty.
     */
    private Weight getLastWeight() throws SQLException {
        return DatabaseHelper.getInstance().getWeightDao().queryBuilder().orderBy("date", false).queryForFirst();
    }

    public void setHeight(final int height) {
        mutateSettingsAsync(accountSettings -> accountSettings.setHeight(height));
    }

    // Account settings are stored as JSON in the serialized model with id 1
    private synchronized AccountSettings mutateSettings(SettingsMutator settingsMutator) {
        // Synchronous read-modify-write on the caller's thread, one at a time (setWeight and
        // setHeight run together on io threads). A missing row is seeded with default settings
        // before the mutator runs.
        RuntimeExceptionDao<SerializedModel, Long> dao = DatabaseHelper.getInstance().getSerializedModelDao();
        // The row is re-read on every call, so each mutation starts from the stored state and not
        // from the cache.
        SerializedModel model = dao.queryForId(AccountSettings.ID);
        if (model == null) {
            model = new SerializedModel();
            model.setId(AccountSettings.ID);
            // Defaults are serialized first so a new row and an existing one go through the same
            // JSON parse below.
            model.setData(new Gson().toJson(AccountSettings.newInstance()));
        }
        AccountSettings accountSettings = new Gson().fromJson(model.getData(), AccountSettings.class);
        // If the mutator throws, nothing is saved and the cache keeps its previous object; its
        // side effects on preferences or other tables happen before the row is written.
        settingsMutator.saveData(accountSettings);
        // Swapping the reference under cacheLock means getSettingsFromCache returns either the old
        // object or the new one as a whole.
        synchronized (cacheLock) {
            cache = accountSettings;
        }
        model.setId(AccountSettings.ID);
        model.setData(new Gson().toJson(accountSettings));
        // Inserts the seeded row on the first write and replaces it afterwards.
        dao.createOrUpdate(model);
        LogHelper.d("SPLASH_ISSUE", "updated model");
        return accountSettings;
    }

    /**
     * A null balance leaves the credits untouched but still re-saves the row and refreshes the
     * cache.
     */
    public AccountSettings setBalanceSync(final BalanceJson json) {
        return mutateSettings(settings -> {
            if (json == null) {
                return;
            }
            settings.getBalance().setTotalCredits(json.totalCredits);
            settings.getBalance().setCredits(json.credits);
        });
    }

    public AccountSettings setCardSync(final String card) {
        return mutateSettings(settings -> settings.setCard(card));
    }

    /**
     * Changes only the current credits; total credits stay as they are.
     */
    public Observable<AccountSettings> setCurrentCredits(final int credits) {
        return Observable.create(new Observable.OnSubscribe<AccountSettings>() {
            @Override
            public void call(Subscriber<? super AccountSettings> subscriber) {
                subscriber.onNext(mutateSettings(settings -> settings.getBalance().setCredits(credits)));
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Server-only call; the local row reflects the new status after the next settings refresh.
     */
    public Observable<Boolean> setStatus(String statusId) {
        return ServerApi.getInstance().setStatus(statusId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Boolean> changeLocale(String locale) {
        return ServerApi.getInstance().changeLocale(locale).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public AccountSettings setNotificationTypeSync(final NotificationType notificationType) {
        return mutateSettings(settings -> settings.setNotificationType(notificationType));
    }

    /**
     * Emits the whole weight history oldest first.
     */
    public Observable<List<Weight>> getWeights() {
        return Observable.create(new Observable.OnSubscribe<List<Weight>>() {
            @Override
            public void call(Subscriber<? super List<Weight>> subscriber) {
                ApiUtils.executeWithRuntimeException(new ApiUtils.ApiTask() {
                    @Override
                    public void execute() throws Exception {
                        List<Weight> weights = DatabaseHelper.getInstance().getWeightDao().queryBuilder()
                                .orderBy("date", true).query();
                        subscriber.onNext(weights);
                        subscriber.onCompleted();
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Mirrors the server's list of events to rate: a missing or empty list clears the table; an
     * empty table receives every event. Otherwise new ids are inserted, existing rows are kept
     * with their postponed flag, and ids absent from the response are deleted. Example: stored {a,
     * b} and server {b, c} inserts c, keeps b and deletes a.
     */
    private void updateEventRates(AccountSettingsJson json) {
        if (json.eventsToRate == null || json.eventsToRate.isEmpty()) {
            DatabaseHelper.getInstance().clear(HistoryEventRating.class);
            return;
        }
        try {
            RuntimeExceptionDao<HistoryEventRating, String> dao = DatabaseHelper.getInstance().getHistoryEventRatingDao();
            if (dao.countOf() == 0) {
                for (AccountSettingsJson.EventRatingJson eventRatingJson : json.eventsToRate) {
                    dao.create(new HistoryEventRating(eventRatingJson.eventId, eventRatingJson.startDate, eventRatingJson.title, eventRatingJson.trainerTitle, false));
                }
            } else {
                // Only the id column is loaded to build the list of stored ids.
                List<String> ids = Stream.of(dao.queryBuilder().selectColumns("id").query())
                        .map(HistoryEventRating::getId).collect(Collectors.toList());
                for (AccountSettingsJson.EventRatingJson eventRatingJson : json.eventsToRate) {
                    if (!ids.contains(eventRatingJson.eventId)) {
                        dao.create(new HistoryEventRating(eventRatingJson.eventId, eventRatingJson.startDate, eventRatingJson.title, eventRatingJson.trainerTitle, false));
                    } else {
                        // Removing each matched id leaves in the list exactly the stored ids the
                        // server no longer sends.
                        ids.remove(eventRatingJson.eventId);
                    }
                }
                dao.deleteIds(ids);
            }
        } catch (SQLException e) {
            LogHelper.printStackTrace(e);
        }
    }

    /**
     * Newest event that is not postponed, or null when there is none or the query fails.
     */
    public HistoryEventRating getLatestHistoryEventForRating() {
        HistoryEventRating result = null;
        try {
            if (DatabaseHelper.getInstance().getHistoryEventRatingDao().countOf() != 0) {
                result = DatabaseHelper.getInstance().getHistoryEventRatingDao().queryBuilder()
                        .orderBy("startDate", false).where().eq("postponed", false)
                        .queryForFirst();
            }
        } catch (SQLException e) {
            LogHelper.printStackTrace(e);
        }
        return result;
    }

    /**
     * Whatever Boolean the server emits, the local row is deleted and true is emitted; a server
     * error skips the deletion.
     */
    public Observable<Boolean> rateEvent(String eventId, int rate, String comment) {
        return ServerApi.getInstance().rateEvent(eventId, rate, comment).map(aBoolean -> {
            RuntimeExceptionDao<HistoryEventRating, String> dao = DatabaseHelper.getInstance().getHistoryEventRatingDao();
            dao.deleteById(eventId);
            return true;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Counts only rows not postponed; a query failure reports false.
     */
    public boolean hasNewEventRating() {
        try {
            return DatabaseHelper.getInstance().getHistoryEventRatingDao().queryBuilder()
                    .setCountOf(true).where().eq("postponed", false).countOf() > 0;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Runs on an io thread and is not awaited. Postponed rows stay in the table but drop out of
     * the rating queries until the server list removes them or rateEvent deletes them.
     */
    public void setEventRatingPostponed(String eventId) {
        Observable.defer(() -> {
            HistoryEventRating rating = DatabaseHelper.getInstance().getHistoryEventRatingDao().queryForId(eventId);
            if (rating != null) {
                rating.setPostponed(true);
            }
            DatabaseHelper.getInstance().getHistoryEventRatingDao().update(rating);
            return Observable.just(true);
        }).subscribeOn(Schedulers.io()).subscribe();
    }

    /**
     * Newest first and only rows not postponed; an empty table or a failed query gives an empty
     * list.
     */
    public List<HistoryEventRating> getAllHistoryEventsForRating() {
        try {
            if (DatabaseHelper.getInstance().getHistoryEventRatingDao().countOf() == 0) {
                return new ArrayList<>(0);
            } else {
                return DatabaseHelper.getInstance().getHistoryEventRatingDao().queryBuilder()
                        .orderBy("startDate", false).where().eq("postponed", false).query();
            }
        } catch (SQLException e) {
            LogHelper.printStackTrace(e);
            return new ArrayList<>(0);
        }
    }

    /**
     * Edits a freshly parsed settings object inside mutateSettings; the edits are saved and cached
     * after it returns.
     */
    private interface SettingsMutator {
        void saveData(AccountSettings accountSettings);
    }
}
