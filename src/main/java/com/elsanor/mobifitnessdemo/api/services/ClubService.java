/*
 * Caches and serves fitness clubs. It fetches clubs from the server and, when the response is
 * marked modified, replaces the local ORMLite club and photo rows with it. Otherwise, or when the
 * request fails, it falls back to the stored rows. The default club's id lives in Prefs, and its
 * Club row is held in a cache guarded by cacheLock, which the constructor warms on an io thread
 * and saveDefaultClubInfoLocally refreshes. Most public methods return Observables that run on
 * Schedulers.io and deliver on the Android main thread. Prizes are kept as one Gson-serialized
 * row, and trainer image tokens are memoised per club id.
 */
package com.elsanor.mobifitnessdemo.api.services;

import android.text.TextUtils;
import android.util.LongSparseArray;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.ApiErrorType;
import com.elsanor.mobifitnessdemo.api.ApiException;
import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.models.FullClub;
import com.elsanor.mobifitnessdemo.api.models.Prize;
import com.elsanor.mobifitnessdemo.api.models.ScheduleFilter;
import com.elsanor.mobifitnessdemo.api.models.settings.PrizeJson;
import com.elsanor.mobifitnessdemo.api.network.ServerApi;
import com.elsanor.mobifitnessdemo.api.network.json.ClubJson;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.database.DatabaseHelper;
import com.elsanor.mobifitnessdemo.database.Photo;
import com.elsanor.mobifitnessdemo.database.SerializedModel;
import com.elsanor.mobifitnessdemo.event.DefaultClubChangedEvent;
import com.elsanor.mobifitnessdemo.settings.AccountSettingsService;
import com.elsanor.mobifitnessdemo.utils.DatabaseUtils;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.TimeUtils;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ClubService {

    private static ClubService sInstance;
    /**
     * Lock for cache and cacheLoadedFromDb, taken by both updateCache and getDefaultClubFromCache.
     */
    private final Object cacheLock = new Object();
    private Club cache;
    /**
     * True only when cache holds a club with a non-zero id, so an empty Club (id 0) leaves it
     * false.
     */
    private boolean cacheLoadedFromDb;
    /**
     * Memo of integrationImageAuthToken per club id, created lazily by saveAndGetTokenInCache; a
     * null token stored for an id still counts as a hit through indexOfKey.
     */
    private LongSparseArray<String> clubTokenCache;

    /**
     * Starts an asynchronous cache warm-up, so getInstance returns before the default club has
     * been read.
     */
    private ClubService() {
        loadCache();
    }

    public synchronized static ClubService getInstance() {
        if (sInstance == null) {
            sInstance = new ClubService();
        }
        return sInstance;
    }

    public static boolean isDefaultClubSet() {
        // Zero means no default club; saveDefaultClubInfoLocally stores 0 when given a null id.
        return Prefs.getLong(R.string.pref_default_club_id) != 0;
    }

    public static boolean isBalanceReplenishmentEnabled() {
        return Prefs.getBoolean(R.string.pref_replenish_balance_enabled);
    }

    /**
     * Runs getDefaultClubFromCache on an io thread so the database read stays off the main thread;
     * the emitted true only signals completion.
     */
    private void loadCache() {
        Observable.defer(() -> {
            getDefaultClubFromCache();
            return Observable.just(true);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleRxSubscriber());
    }

    /**
     * Accepts whatever getDefaultClubSync returns, including an empty Club; because that value is
     * non-null, getDefaultClubFromCache will not query again until the next update.
     */
    private void updateCache(Club club) {
        synchronized (cacheLock) {
            cache = club;
            cacheLoadedFromDb = cache != null && cache.getId() != 0;
        }
    }

    public Club getDefaultClubFromCache() {
        synchronized (cacheLock) {
            // Queries only while nothing is cached; getDefaultClubSync returns new Club() when no
            // default exists, so after the first call this branch is normally skipped.
            if (cache == null && !cacheLoadedFromDb) {
                cache = getDefaultClubSync();
                cacheLoadedFromDb = cache != null && cache.getId() != 0;
            }
            // Callers never receive null: a fresh Club.newInstance() is returned when the cache is
            // empty.
            return cache != null ? cache : Club.newInstance();
        }
    }

    /**
     * Emits the stored club with this id, or an ApiException with UNKNOWN_ERROR when no row
     * exists.
     */
    public Observable<Club> getClubFromDb(final long clubId) {
        return Observable.create(new Observable.OnSubscribe<Club>() {
            @Override
            public void call(Subscriber<? super Club> subscriber) {
                Club club = DatabaseHelper.getInstance().getClubDao().queryForId(clubId);
                if (club != null) {
                    subscriber.onNext(club);
                    subscriber.onCompleted();
                } else {
                    subscriber.onError(new ApiException(ApiErrorType.UNKNOWN_ERROR));
                }
            }
        })
                .flatMap(club -> club == null ? Observable.error(new ApiException(ApiErrorType.NO_NETWORK)) : Observable.just(club))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<FullClub> getFullClubFromDb(final long clubId) {
        return Observable.create(new Observable.OnSubscribe<FullClub>() {
            @Override
            public void call(Subscriber<? super FullClub> subscriber) {

                Club club = DatabaseHelper.getInstance().getClubDao().queryForId(clubId);

                try {
                    // A missing row is raised as SQLException only to reach the catch below, which
                    // logs it and emits UNKNOWN_ERROR.
                    if (club == null) {
                        throw new SQLException();
                    }
                    subscriber.onNext(new FullClub(club, getClubPhotos(club)));
                    subscriber.onCompleted();

                } catch (SQLException e) {
                    LogHelper.printStackTrace(e);
                    subscriber.onError(new ApiException(ApiErrorType.UNKNOWN_ERROR));
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Matches photos on ownerType CLUB and ownerId equal to the club id; on a query failure it
     * prints the trace and returns an empty list, so a FullClub may carry no photos.
     */
    private List<Photo> getClubPhotos(Club club) {
        try {
            return DatabaseHelper
                    .getInstance()
                    .getPhotoDao()
                    .queryBuilder()
                    .where()
                    .eq("ownerType", Photo.OwnerType.CLUB)
                    .and()
                    .eq("ownerId", club.getId())
                    .query();
        } catch (SQLException ignored) {
            ignored.printStackTrace();
        }
        return new ArrayList<>(0);
    }


    /**
     * Server first: a modified response replaces every stored club through saveToDb, and an
     * unmodified one returns the stored list. Any error falls back to the stored list and is
     * re-emitted only when that list is empty.
     */
    public Observable<List<Club>> getClubs() {
        return ServerApi.getInstance()
                .getClubs()
                .map(response -> response.isResourceModified ? saveToDb(response.result) : getClubsFromDbSync())
                .onErrorResumeNext(e -> {
                    List<Club> clubs = getClubsFromDbSync();
                    return clubs.isEmpty() ? Observable.error(e) : Observable.just(clubs);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Skips clubs whose title is null and orders by position descending, the same order saveToDb
     * produces; SQLException is wrapped in RuntimeException so Rx callers receive it as an error.
     */
    private List<Club> getClubsFromDbSync() {
        try {
            return DatabaseHelper
                    .getInstance()
                    .getClubDao()
                    .queryBuilder()
                    .orderBy("position", false)
                    .where()
                    .isNotNull("title")
                    .query();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Database only; an empty result becomes ApiException NO_NETWORK, so callers treat having
     * nothing stored as being offline.
     */
    public Observable<List<Club>> getClubsFromDb() {
        return Observable.create(new Observable.OnSubscribe<List<Club>>() {
            @Override
            public void call(Subscriber<? super List<Club>> subscriber) {
                subscriber.onNext(getClubsFromDbSync());
                subscriber.onCompleted();
            }
        })
                .flatMap(clubs -> clubs == null || clubs.isEmpty() ? Observable.error(new ApiException(ApiErrorType.NO_NETWORK)) : Observable.just(clubs))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits the stored clubs and calls the server through getClubs only when none are stored.
     */
    public Observable<List<Club>> getClubsDbFirst() {
        return Observable.create(new Observable.OnSubscribe<List<Club>>() {
            @Override
            public void call(Subscriber<? super List<Club>> rxSubscriber) {
                rxSubscriber.onNext(getClubsFromDbSync());
                rxSubscriber.onCompleted();
            }
        })
                .flatMap(clubs -> clubs.isEmpty() ? getClubs() : Observable.just(clubs))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Runs the whole replacement through DatabaseUtils.callInTransaction. It first deletes all
     * club rows and all CLUB photos, then writes each JSON club with its photos. The returned list
     * is sorted by position descending, for example positions 1, 5, 3 become 5, 3, 1.
     */
    private List<Club> saveToDb(final List<ClubJson> clubsJson) {
        return DatabaseUtils.callInTransaction(() -> {
            clearClubData();
            RuntimeExceptionDao<Club, Long> clubDao = DatabaseHelper.getInstance().getClubDao();
            List<Club> clubs = new ArrayList<>(clubsJson.size());
            for (ClubJson json : clubsJson) {
                Club club = createClubFromJson(json);
                clubDao.createOrUpdate(club);
                savePhotos(club, json.photos);
                clubs.add(club);
            }
            Collections.sort(clubs, (lhs, rhs) -> rhs.getPosition() - lhs.getPosition());
            return clubs;
        });
    }

    /**
     * Builds an unsaved Club from server JSON; the callers persist it.
     */
    private Club createClubFromJson(ClubJson json) {
        Club club = new Club();
        club.setId(json.id);
        club.setTitle(json.title);
        club.setCity(json.city);
        club.setAddress(json.address);
        club.setSiteUrl(json.siteUrl);
        club.setEmail(json.email);
        club.setPhone(json.phone);
        club.setIntegrationImageAuthToken(json.integrationImageAuthToken);
        club.setDescription(json.description);
        club.setWorkingHours(json.workingHours);
        club.setVirtualTourUrl(json.virtualTourUrl);

        // Coordinates are used only from a two-element list, with index 0 as latitude and index 1
        // as longitude; otherwise latitude and longitude are not set.
        if (json.coordinatesLatLong != null && json.coordinatesLatLong.size() == 2) {
            club.setLatitude(json.coordinatesLatLong.get(0));
            club.setLongitude(json.coordinatesLatLong.get(1));
        }

        club.setPosition(json.position);
        club.setScheduleOpenAt(TimeUtils.getDateTimeFromDateString(json.scheduleOpenAt));
        // A missing scheduleCache is stored as 0 hours.
        club.setScheduleCacheHours(json.scheduleCache != null ? json.scheduleCache : 0);
        club.setTimeZone(json.getTimeZone());
        club.setLogo(json.logo);
        club.setPurchaseApiKey(json.paymoApiKey);
        club.setIntegration(json.integration);
        club.setCurrentLoad(json.currentLoad);
        club.setBalanceReplenishEnabled(json.replenishAccountBalance);
        // Any authType other than exactly "email", null included, is stored as "sms".
        club.setAuthType(TextUtils.equals("email", json.authType) ? "email" : "sms");

        // When logs are enabled, an empty payment key is logged together with the club id.
        if (Config.LOGS_ENABLED && TextUtils.isEmpty(json.paymoApiKey)) {
            LogHelper.e("ClubApiKeyFailure", "for club " + json.id + " key: " + json.paymoApiKey);
        }

        // Converted only when present; otherwise the Club keeps whatever color settings it had on
        // construction.
        if (json.colorSettings != null) {
            club.setColorSettings(json.colorSettings.asColorSettings());
        }
        club.setVkUrl(json.vkUrl);
        club.setFacebookUrl(json.facebookUrl);
        club.setTwitterUrl(json.twitterUrl);
        club.setInstagramUrl(json.instagramUrl);
        return club;
    }

    /**
     * Deletes every club row and every photo whose ownerType is CLUB, whatever its owner id;
     * photos of other owner types remain.
     */
    private void clearClubData() throws SQLException {
        DatabaseHelper.getInstance().clear(Club.class);
        //remove all club photo
        DeleteBuilder<Photo, Long> photoDeleteBuilder = DatabaseHelper.getInstance().getPhotoDao().deleteBuilder();
        photoDeleteBuilder.where().eq("ownerType", Photo.OwnerType.CLUB);
        photoDeleteBuilder.delete();
    }

    /**
     * Removes club photos whose ownerId equals the club id. A failure is only logged, and the caller
     * goes on to save new photos.
     */
    private void clearClubPhoto(Club club) {
        try {
            DeleteBuilder<Photo, Long> photoDeleteBuilder = DatabaseHelper.getInstance().getPhotoDao().deleteBuilder();
            photoDeleteBuilder.where().eq("ownerType", Photo.OwnerType.CLUB).and().eq("ownerId", club.getId());
            photoDeleteBuilder.delete();
        } catch (SQLException e) {
            LogHelper.e("DB", "clear photo error", e);
        }
    }

    /**
     * Inserts one new Photo row per JSON photo with create, so callers delete the club's old
     * photos first or they accumulate. The photos list must be non-null.
     */
    private void savePhotos(Club club, List<ClubJson.ClubPhotoJson> photos) {
        RuntimeExceptionDao<Photo, Long> photoDao = DatabaseHelper.getInstance().getPhotoDao();
        for (ClubJson.ClubPhotoJson photoJson : photos) {
            Photo photo = new Photo();
            photo.setOwnerType(Photo.OwnerType.CLUB);
            photo.setOwnerId(club.getId());
            photo.setNormal(photoJson.normal);
            photo.setHigh(photoJson.high);
            photo.setIsDefault(photoJson.isDefault);
            photoDao.create(photo);
        }

    }

    /**
     * Returns the stored default club, or new Club() with id 0 when the pref is 0 or the row no
     * longer exists.
     */
    private Club getDefaultClubSync() {
        return isDefaultClubSet()
                && DatabaseHelper.getInstance().getClubDao().idExists(Prefs.getLong(R.string.pref_default_club_id))
                ? DatabaseHelper.getInstance().getClubDao()
                .queryForId(Prefs.getLong(R.string.pref_default_club_id))
                : new Club();
    }

    /**
     * Same fallback as getDefaultClubSync, but for any club id.
     */
    private Club getClubSync(long clubId) {
        return DatabaseHelper.getInstance().getClubDao().idExists(clubId)
                ? DatabaseHelper.getInstance().getClubDao()
                .queryForId(clubId)
                : new Club();
    }

    /**
     * When the default club has no color settings, the colors and flag already in Prefs are left
     * as they are.
     */
    private void setColorSettingsFromDefaultClub() {
        Club c = getDefaultClubFromCache();
        if (c.getColorSettings() != null) {
            Prefs.setColorSettings(c.getColorSettings());
            Prefs.putBoolean(R.string.pref_color_settings_set_for_club, true);
        }
    }

    /**
     * Tells the server the new default, re-reads the account settings, and stores the default id
     * those settings report rather than the requested clubId; listeners are notified.
     */
    public Observable<Boolean> setDefaultClub(long clubId) {
        return ServerApi.getInstance()
                .setDefaultClub(clubId)
                .flatMap(response -> AccountSettingsService.getInstance().getAccountSettings())
                .map(accountSettings -> {
                    saveDefaultClubInfoLocally(accountSettings.getDefaultClubId(), true);
                    return true;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Counts all club rows, including those with a null title that getClubsFromDbSync skips.
     */
    public long getClubsCountSync() {
        return DatabaseHelper.getInstance().getClubDao().countOf();
    }

    /**
     * When the id changes, the schedule filter is reset and the new id is stored (a null id, no
     * club on the server, clears it), and listeners are notified if asked. The cache, colors and
     * replenish flag are refreshed on every call, including an unchanged id.
     */
    public void saveDefaultClubInfoLocally(Long defaultClubId, boolean needNotifyListeners) {
        long clubId = defaultClubId != null ? defaultClubId : 0;
        if (Prefs.getLong(R.string.pref_default_club_id) != clubId) {
            Prefs.setScheduleFilter(new ScheduleFilter());
            // Written before updateCache below, because getDefaultClubSync reads this pref.
            Prefs.putLongSync(R.string.pref_default_club_id, clubId);
            if (needNotifyListeners) {
                // The event carries the original id, which may be null, not the 0 stored in Prefs.
                EventBus.getDefault().post(new DefaultClubChangedEvent(defaultClubId));
            }
        }
        updateCache(getDefaultClubSync());
        ClubService.getInstance().setColorSettingsFromDefaultClub();
        // Copies the default club's replenish setting into the pref read by the static
        // isBalanceReplenishmentEnabled().
        Prefs.putBooleanSync(R.string.pref_replenish_balance_enabled, getDefaultClubFromCache().isBalanceReplenishEnabled());
    }

    /**
     * True only when the row exists and its isBalanceReplenishEnabled column is true; a count
     * query avoids loading the club, and a SQL failure yields false.
     */
    public boolean isBalanceReplenishmentEnabled(long clubId) {
        boolean enabled = false;
        try {
            enabled = DatabaseHelper.getInstance().getClubDao().idExists(clubId)
                    && DatabaseHelper.getInstance().getClubDao().queryBuilder().setCountOf(true).where()
                    .idEq(clubId).and().eq("isBalanceReplenishEnabled", true).countOf() > 0;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return enabled;
    }

    /**
     * Lookup order: a null or 0 id gives null, then the token memo, then the cached default club,
     * then a single-column database query. Results from the last two steps are memoised, while an
     * unknown id returns null without being memoised.
     */
    public String getTrainerAuthIntegrationToken(Long clubId) {
        if (clubId == null || clubId == 0) {
            return null;
        } else if (clubTokenCache != null && clubTokenCache.indexOfKey(clubId) >= 0) {
            return clubTokenCache.get(clubId);
        } else if (cache != null && cache.getId() == clubId) {
            return saveAndGetTokenInCache(clubId, cache.getIntegrationImageAuthToken());
        } else if (!DatabaseHelper.getInstance().getClubDao().idExists(clubId)) {
            return null;
        } else {
            try {
                Club club = DatabaseHelper.getInstance()
                        .getClubDao()
                        .queryBuilder()
                        .selectColumns("integrationImageAuthToken")
                        .where()
                        .idEq(clubId)
                        .queryForFirst();
                // A null row gives null without memoising.
                return club == null ? null : saveAndGetTokenInCache(club.getId(), club.getIntegrationImageAuthToken());
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * A null token is stored too, so the next lookup for that id returns null from the memo
     * without querying.
     */
    private String saveAndGetTokenInCache(Long clubId, String integrationImageAuthToken) {
        if (clubTokenCache == null) {
            clubTokenCache = new LongSparseArray<>();
        }
        clubTokenCache.put(clubId, integrationImageAuthToken);
        return integrationImageAuthToken;
    }


    public String getNowTimeStampForPagination(long clubId) {
        return null;
    }

    /**
     * When the response is modified, it upserts the club row and replaces only this club's photos.
     * Otherwise it reads the stored row, which is an empty Club when absent. Photos are read back
     * from the database in both branches.
     */
    public Observable<FullClub> getFullClubFromServer(long clubId) {
        return ServerApi
                .getInstance()
                .getClubById(clubId)
                .map(response -> {
                    Club club;
                    if (response.isResourceModified) {
                        club = createClubFromJson(response.result);
                        DatabaseHelper.getInstance().getClubDao().createOrUpdate(club);
                        clearClubPhoto(club);
                        savePhotos(club, response.result.photos);
                    } else {
                        club = getClubSync(clubId);
                    }
                    return new FullClub(club, getClubPhotos(club));
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    public Observable<List<Prize>> getPrizes(long clubId) {
        return ServerApi.getInstance()
                .getClubPrizes(clubId)
                .map(response -> {
                    List<PrizeJson> prizes;
                    if (response.isResourceModified) {
                        // A null result is saved as an empty list, so a modified but empty
                        // response wipes the stored prizes.
                        prizes = response.result == null ? new ArrayList<>() : response.result;
                        savePrizesSync(prizes);
                    } else {
                        prizes = getPrizesSync();
                    }
                    return Stream.of(prizes).map(Prize::new).collect(Collectors.toList());
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Stores all prizes as one Gson JSON array in the SerializedModel row with id 4, creating that
     * row on first save and overwriting it afterwards.
     */
    private void savePrizesSync(List<PrizeJson> prizes) {
        RuntimeExceptionDao<SerializedModel, Long> dao = DatabaseHelper.getInstance().getSerializedModelDao();
        SerializedModel serializedModel = dao.queryForId(4L);
        if (serializedModel == null) {
            serializedModel = new SerializedModel();
            serializedModel.setId(4L);
        }
        serializedModel.setData(new Gson().toJson(prizes));
        dao.createOrUpdate(serializedModel);
    }

    /**
     * A missing row or null data gives an empty list; otherwise the TypeToken lets Gson rebuild a
     * List of PrizeJson.
     */
    private List<PrizeJson> getPrizesSync() {
        List<PrizeJson> prizes;
        RuntimeExceptionDao<SerializedModel, Long> dao = DatabaseHelper.getInstance().getSerializedModelDao();
        SerializedModel serializedModel = dao.queryForId(4L);
        if (serializedModel != null && serializedModel.getData() != null) {
            prizes = new Gson().fromJson(serializedModel.getData(), new TypeToken<List<PrizeJson>>() {
            }.getType());
        } else {
            prizes = new ArrayList<>();
        }
        return prizes;
    }
}
