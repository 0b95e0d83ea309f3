/*
 * Keeps one franchise settings record, stored as JSON in the SerializedModel row keyed by
 * FranchiseSettings.ID and mirrored in an in-memory cache guarded by cacheLock. A server fetch in
 * getFranchiseSettings either converts a modified response through saveToDb or falls back to the
 * stored row. saveToDb writes through mutateSettings, a transactional read-modify-write that also
 * replaces the cache. The cache is filled lazily on its first read, and creating the singleton
 * starts that first read on an io thread. containsNavigationAction answers questions about allowed
 * actions from the cached franchise and its start buttons.
 */
package com.elsanor.mobifitnessdemo.settings;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.ApiUtils;
import com.elsanor.mobifitnessdemo.api.MobiException;
import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.models.Country;
import com.elsanor.mobifitnessdemo.api.models.Features;
import com.elsanor.mobifitnessdemo.api.models.FeedbackTopic;
import com.elsanor.mobifitnessdemo.api.models.Franchise;
import com.elsanor.mobifitnessdemo.api.models.NavigationItem;
import com.elsanor.mobifitnessdemo.api.models.Prize;
import com.elsanor.mobifitnessdemo.api.models.RatingSystem;
import com.elsanor.mobifitnessdemo.api.models.WelcomeScreenParams;
import com.elsanor.mobifitnessdemo.api.models.settings.FranchiseSettingsJson;
import com.elsanor.mobifitnessdemo.api.network.ServerApi;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.database.CustomerScheme;
import com.elsanor.mobifitnessdemo.database.DatabaseHelper;
import com.elsanor.mobifitnessdemo.database.NavigationActionInfo;
import com.elsanor.mobifitnessdemo.database.SerializedModel;
import com.elsanor.mobifitnessdemo.utils.DatabaseUtils;
import com.elsanor.mobifitnessdemo.utils.ErrorUtils;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FranchiseSettingsService {

    private static final String TAG = LogHelper.getTag(FranchiseSettingsService.class);

    private static FranchiseSettingsService sInstance;

    /**
     * Latest known settings, set either by the first database load in
     * getFranchiseSettingsFromCache or by each mutateSettings call; read and written only while
     * holding cacheLock.
     */
    private FranchiseSettings cache;

    private final Object cacheLock = new Object();

    /**
     * Set after the first database load so later cache reads skip the database; from then on only
     * mutateSettings changes the cache.
     */
    private boolean cacheLoadedFromDb;

    /**
     * Creating the singleton starts the asynchronous cache load, so the database read begins as
     * soon as the service is first requested.
     */
    private FranchiseSettingsService() {
        loadCache();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance and start only one
     * cache load.
     */
    public static synchronized FranchiseSettingsService getInstance() {
        if (sInstance == null) {
            sInstance = new FranchiseSettingsService();
        }
        return sInstance;
    }

    /**
     * A modified server result is converted and stored, and an unmodified one is answered from the
     * stored row. Any error other than access denied, including a failed save, also resumes with
     * the stored row, which itself errors if no row exists. Work runs on io and results arrive on
     * the main thread.
     */
    public Observable<FranchiseSettings> getFranchiseSettings() {
        return ServerApi.getInstance().getFranchiseSettings()
                .flatMap(result -> {
                    try {
                        if (result.isResourceModified) {
                            return Observable.just(saveToDb(result.result));
                        } else {
                            return getFranchiseSettingsFromDb();
                        }
                    } catch (SQLException e) {
                        // Turning the checked exception into an error item lets onErrorResumeNext
                        // below route it to the database fallback.
                        return Observable.error(e);
                    }
                })
                .onErrorResumeNext(throwable -> ErrorUtils.isAccessDenied(throwable)
                        ? Observable.error(throwable)
                        : getFranchiseSettingsFromDb())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Defer runs the database query at subscription time on the io thread. An existing row is
     * parsed and emitted without any network call, and only a missing row falls through to the
     * server fetch.
     */
    public Observable<FranchiseSettings> getFranchiseSettingsDbFirst() {
        return Observable
                .defer(() -> {
                    SerializedModel model = DatabaseHelper.getInstance().getSerializedModelDao()
                            .queryForId(FranchiseSettings.ID);
                    return model == null ? getFranchiseSettings() :
                            Observable.just(new Gson().fromJson(model.getData(), FranchiseSettings.class));
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Fire-and-forget refresh: the result is only consumed for its side effect of updating the
     * database row and the cache through saveToDb.
     */
    public void updateSettings() {
        getFranchiseSettings()
                .subscribe(new SimpleRxSubscriber<>());
    }

    /**
     * Builds new Features and Franchise objects from the server JSON and replaces them, along with
     * statuses and prizes, in the stored settings; other stored fields are kept as loaded. A
     * missing features or franchise block still replaces the old one with a default-constructed
     * object.
     */
    private FranchiseSettings saveToDb(FranchiseSettingsJson settings) throws SQLException {
        return DatabaseUtils.callInTransaction(new Callable<FranchiseSettings>() {
            @Override
            public FranchiseSettings call() throws Exception {
                return mutateSettings(new FranchiseSettingsMutator() {
                    @Override
                    public void saveData(FranchiseSettings oldSettings) {
                        Features features = new Features();
                        Franchise franchise = new Franchise();
                        if (settings.features != null) {
                            features.setVideoEnabled(settings.features.video);
                            features.setBonusesEnabled(settings.features.bonuses);
                            features.setPrizesEnabled(settings.features.prizes);
                            features.setStatusesEnabled(settings.features.statuses);
                            features.setPurchasesEnabled(settings.features.purchases);
                            features.setPaymentsEnabled(settings.features.payments);
                            features.setSpa(settings.features.spa);
                        }
                        if (settings.franchise != null) {
                            franchise.setCode(settings.franchise.code);
                            franchise.setTitle(settings.franchise.title);
                            franchise.setLoyaltyText(settings.franchise.loyaltyText);
                            franchise.setLoyaltyMode(settings.franchise.getLoyaltyMode());
                            franchise.setClubSpelling(settings.franchise.clubSpelling);
                            franchise.setTrainerSpelling(settings.franchise.trainerSpelling);
                            franchise.setClassSpelling(settings.franchise.classSpelling);
                            franchise.setMinFreezeDays(settings.franchise.minFreezeDays);
                            franchise.setSiteUrl(settings.franchise.siteUrl);
                            franchise.setVkUrl(settings.franchise.vkUrl);
                            franchise.setFacebookUrl(settings.franchise.facebookUrl);
                            franchise.setTwitterUrl(settings.franchise.twitterUrl);
                            franchise.setInstagramUrl(settings.franchise.instagramUrl);
                            // A missing welcome block is stored as null rather than as an empty
                            // params object.
                            franchise.setWelcomeScreenParams(settings.franchise.welcomeScreenParams == null ? null :
                                    new WelcomeScreenParams(settings.franchise.welcomeScreenParams)
                            );
                            franchise.setCustomPageUrl1(settings.franchise.customPageUrl1);
                            franchise.setCustomPageUrl2(settings.franchise.customPageUrl2);
                            franchise.setCustomPageUrl3(settings.franchise.customPageUrl3);
                            franchise.setHashtag(settings.franchise.hashtag);
                            franchise.setVkHashtag(settings.franchise.vkHashtag);
                            franchise.setTwitterHashtag(settings.franchise.twitterHashtag);
                            franchise.setInstagramHashtag(settings.franchise.instagramHashtag);
                            franchise.setMorning(settings.franchise.getMorning());
                            franchise.setAfternoon(settings.franchise.getAfternoon());
                            franchise.setEvening(settings.franchise.getEvening());
                            franchise.setType(settings.franchise.type);
                            franchise.setLoyaltyRulesUrl(settings.franchise.loyaltyRulesUrl);

                            franchise.setLoyaltyIntroText(settings.franchise.loyaltyIntroText);

                            franchise.setAutoGeneratedCard(settings.franchise.autoGeneratedCard);

                            franchise.setPreEntryEnabled(settings.franchise.preEntryEnabled);
                            franchise.setNewsAtIndex(settings.franchise.newsAtIndex);
                            franchise.setColored(settings.franchise.colored);
                            franchise.setCallButtonAtHomeScreenNeeded(settings.franchise.isCallButtonAtHomeScreenNeeded);
                            // Null cancellation values from the server are stored as 0.
                            franchise.setReserveCancellation(
                                    settings.franchise.reserveCancellation == null ? 0 : settings.franchise.reserveCancellation);
                            franchise.setReservePersonalCancellation(
                                    settings.franchise.reservePersonalCancellation == null ? 0 : settings.franchise.reservePersonalCancellation);
                            franchise.setAfterGroupBookingText(settings.franchise.afterGroupBookingText);
                            franchise.setAfterPersonalBookingText(settings.franchise.afterPersonalBookingText);
                            // Zero is treated like a missing value, so 0 or null gives 2 weeks
                            // while 3 stays 3.
                            franchise.setVisibleWeeksCount(settings.franchise.visibleWeeksCount != null && settings.franchise.visibleWeeksCount != 0
                                    ? settings.franchise.visibleWeeksCount
                                    : 2); // defaults to 2 weeks when not set
                            franchise.setReferralText(settings.franchise.referralText);
                            // A missing flag means allowed; only an explicit false disables
                            // suspension, and prolongation below follows the same rule.
                            franchise.setCardSuspensionAllowed(settings.franchise.isSuspendingAllowed == null || settings.franchise.isSuspendingAllowed);
                            franchise.setCardProlongationAllowed(settings.franchise.isProlongationAllowed == null || settings.franchise.isProlongationAllowed);
                            franchise.setBookingWithoutTrainerAllowed(settings.franchise.isBookingWithoutTrainerAllowed);
                            franchise.setCountry(new Country(settings.franchise.countryCallingCode, settings.franchise.countryCallingPattern));
                            franchise.setCustomerScheme(new CustomerScheme(settings.franchise.customerScheme));
                            franchise.setStartButtonsInfo(new StartButtonsInfo(settings.franchise.startScreenButtonInfo));
                            franchise.setReferralProgram(settings.franchise.referralProgram);
                            // Colors go straight into preferences, not into the settings row, and
                            // only when the stored default club id equals -1 and the server sent
                            // color settings. This write is outside the database transaction.
                            if (Prefs.getLong(R.string.pref_default_club_id) == -1L
                                    && settings.franchise.colorSettings != null) {
                                Prefs.setColorSettings(settings.franchise.colorSettings.asColorSettings());
                            }

                            // A null or empty topic list is stored as an empty list, so readers
                            // never see null.
                            if (settings.franchise.feedbackTopics != null && !settings.franchise.feedbackTopics.isEmpty()) {
                                franchise.setFeedbackTopics(
                                        Stream.of(settings.franchise.feedbackTopics)
                                                .map(FeedbackTopic::new)
                                                .collect(Collectors.toList())
                                );
                            } else {
                                franchise.setFeedbackTopics(new ArrayList<FeedbackTopic>(0));
                            }
                            franchise.setRatingSystem(new RatingSystem(settings.franchise.ratingSystem));

                            // Replacing null menu lists with empty ones lets the Stream.of calls
                            // below run on a list; this modifies the incoming JSON object itself.
                            if (settings.franchise.mainMenuList == null) {
                                settings.franchise.mainMenuList = new ArrayList<>(0);
                            }
                            if (settings.franchise.secondaryMenuList == null) {
                                settings.franchise.secondaryMenuList = new ArrayList<>(0);
                            }

                            Prefs.setNavigationItemsInfo(settings.franchise.navigationItemsInfo);
                            List<NavigationItem> menuItems = new ArrayList<>(
                                    (settings.franchise.mainMenuList == null ? 0 : settings.franchise.mainMenuList.size())
                                + (settings.franchise.secondaryMenuList == null ? 0 : settings.franchise.secondaryMenuList.size())
                            );
                            // Main-menu items come first and are flagged true, then secondary
                            // items flagged false. Null entries are dropped, and each group is
                            // sorted by NavigationItem's own ordering, so main items always
                            // precede secondary ones regardless of sort keys.
                            menuItems.addAll(
                                    Stream.of(settings.franchise.mainMenuList)
                                            .filter(item -> item != null)
                                            .map(item -> new NavigationItem(item, true))
                                            .sorted()
                                            .collect(Collectors.toList())
                            );
                            menuItems.addAll(
                                    Stream.of(settings.franchise.secondaryMenuList)
                                            .filter(item -> item != null)
                                            .map(item -> new NavigationItem(item, false))
                                            .sorted()
                                            .collect(Collectors.toList())
                            );
                            franchise.setNavigationList(menuItems);
                            // Null integrations become an empty list.
                            franchise.setIntegrations(settings.franchise.integrations == null ? new ArrayList<>(0) : settings.franchise.integrations);
                            // Server values take priority; a null value falls back to the Config
                            // default, and adding to favourites below follows the same rule.
                            franchise.setAddPersonalTrainingEnabled(
                                    settings.franchise.addPersonalTrainingEnabled != null ?
                                            settings.franchise.addPersonalTrainingEnabled : Config.isAddPersonalEnabled()
                            );
                            franchise.setAddToFavouritesEnabled(
                                    settings.franchise.addToFavouritesEnabled !=  null ?
                                            settings.franchise.addToFavouritesEnabled : Config.isAddFavouritesEnabled()

                            );
                        }

                        // The franchise is replaced even when the server sent no franchise block,
                        // in which case it is a default-constructed Franchise.
                        oldSettings.setFranchise(franchise);
                        oldSettings.setStatuses(settings.statuses);
                        // Null prizes become an empty list; otherwise each entry is converted into
                        // a Prize.
                        oldSettings.setPrizes(settings.prizes == null ? new ArrayList<>(0) :
                                Stream.of(settings.prizes).map(Prize::new).collect(Collectors.toList())
                        );
                        oldSettings.setFeatures(features);
                    }
                });
            }
        });
    }

    /**
     * Blocking read of the stored row. A missing row, null data or empty data gives a fresh
     * default instance instead of null. Malformed JSON deletes the row and the FRANCHISE_SETTINGS
     * ETag entry, then also returns a default instance.
     */
    public FranchiseSettings getFranchiseSettingsFromDbSync() {
        SerializedModel model = DatabaseHelper.getInstance().getSerializedModelDao()
                .queryForId(FranchiseSettings.ID);
        if (model == null || model.getData() == null || model.getData().isEmpty()) {
            return FranchiseSettings.newInstance();
        } else {
            try {
                return new Gson().fromJson(model.getData(), FranchiseSettings.class);
            } catch (JsonSyntaxException ex) {
                // Maybe the data is corrupted.
                // clean old settings data
                DatabaseHelper.getInstance().getSerializedModelDao()
                        .delete(model);
                // in this case reset Etag too
                DatabaseHelper.getInstance().getEtagDao()
                        .deleteById(ServerApi.RequestType.FRANCHISE_SETTINGS.name());
                return FranchiseSettings.newInstance();
            }
        }
    }

    /**
     * The first call loads from the database while holding the lock, so concurrent callers wait
     * for that load. Later calls return the cached object directly, and a null cache yields a
     * fresh default that is not stored.
     */
    public FranchiseSettings getFranchiseSettingsFromCache() {
        synchronized (cacheLock) {
            if (cache == null && !cacheLoadedFromDb) {
                cache = getFranchiseSettingsFromDbSync();
                cacheLoadedFromDb = true;
            }
            return cache != null ? cache : FranchiseSettings.newInstance();
        }
    }

    /**
     * Runs the first cache read on an io thread so a later caller on the main thread usually finds
     * the cache already filled.
     */
    private void loadCache() {
        Observable
                .defer(() -> {
                    getFranchiseSettingsFromCache();
                    return Observable.just(true);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleRxSubscriber<>());
    }

    /**
     * Unlike getFranchiseSettingsFromDbSync, a missing row is not replaced by defaults: the
     * MobiException thrown inside the helper call makes the observable fail instead.
     */
    public Observable<FranchiseSettings> getFranchiseSettingsFromDb() {
        return Observable
                .defer(() -> Observable.just(ApiUtils.executeWithRuntimeExceptionForResult(() -> {
                    SerializedModel model = DatabaseHelper.getInstance().getSerializedModelDao()
                            .queryForId(FranchiseSettings.ID);
                    if (model == null) {
                        throw new MobiException(1, "no FranchiseSettings in DB");
                    }
                    return new Gson().fromJson(model.getData(), FranchiseSettings.class);
                })))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Read-modify-write inside a transaction. It loads the row, or seeds a new model with default
     * JSON, and deserializes it into a fresh object for the mutator to change in place. The result
     * is then published to the cache, serialized back and written with createOrUpdate.
     */
    private FranchiseSettings mutateSettings(FranchiseSettingsMutator mutator) {
        return DatabaseUtils.callInTransaction(new Callable<FranchiseSettings>() {
            @Override
            public FranchiseSettings call() throws Exception {
                RuntimeExceptionDao<SerializedModel, Long> dao = DatabaseHelper.getInstance()
                        .getSerializedModelDao();
                SerializedModel model = dao.queryForId(FranchiseSettings.ID);
                if (model == null) {
                    model = new SerializedModel();
                    model.setId(FranchiseSettings.ID);
                    // Seeding with a serialized default instance means fromJson below always has
                    // JSON to parse. Fields the mutator leaves alone then keep their default
                    // values.
                    model.setData(new Gson().toJson(FranchiseSettings.newInstance()));
                }

                FranchiseSettings newSettings = new Gson().fromJson(model.getData(),
                        FranchiseSettings.class);
                mutator.saveData(newSettings);

                // The cache is replaced before the row is written, under the same lock that
                // getFranchiseSettingsFromCache uses.
                synchronized (cacheLock) {
                    cache = newSettings;
                }

                model.setId(FranchiseSettings.ID);
                model.setData(new Gson().toJson(newSettings));
                dao.createOrUpdate(model);
                return newSettings;
            }
        });
    }

    /**
     * Returns true when the action matches the action of the navigation item found for
     * "personaltraining", or the action of any locale's start button for the current login state.
     * For example, when logged out, a button with anonymous action A and auth action B matches A
     * but not B.
     */
    public boolean containsNavigationAction(@NavigationActionInfo.Action String action) {
        boolean isLoggedIn = Prefs.isLoggedIn();
        Franchise franchise = getFranchiseSettingsFromCache().getFranchise();

        if (action.equals(franchise.findNavigationItemByAction("personaltraining").getAction())) {
            return true;
        }

        for (StartButtonsInfo.ButtonInfo buttonInfo : franchise.getStartButtonsInfo()
                .getButtonInfoForLocale().values()) {

            // Logged-out users are checked only against the anonymous action of each button, and
            // logged-in users only against the auth action below.
            if (!isLoggedIn && action.equals(buttonInfo.getAnonymousInfo().getActionType())) {
                return true;
            }

            if (isLoggedIn && action.equals(buttonInfo.getAuthInfo().getActionType())) {
                return true;
            }

        }

        return false;
    }

    /**
     * Receives the deserialized stored settings to change in place; mutateSettings then caches and
     * persists that same object.
     */
    private interface FranchiseSettingsMutator {
        void saveData(FranchiseSettings oldSettings);
    }

}
