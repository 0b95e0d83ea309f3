/*
 * Handles loyalty points: it loads the points history and the earning rules (PointsInfo) from the
 * server, caches them in the local database, and credits points for actions named by the CODE_
 * constants. Both read paths follow the same pattern. A modified server response replaces the
 * cached table, an unmodified one is answered from the table, and a failure falls back to the
 * cache unless the cache is empty. Crediting points also updates the stored account balance
 * through AccountSettingsService and reports whether the loyalty status changed as a result. Every
 * public observable works on the io scheduler and delivers on the Android main thread.
 */
package com.elsanor.mobifitnessdemo.api.services;

import android.text.TextUtils;

import com.elsanor.mobifitnessdemo.api.ApiErrorType;
import com.elsanor.mobifitnessdemo.api.ApiException;
import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.models.AddPointsResponse;
import com.elsanor.mobifitnessdemo.api.network.ServerApi;
import com.elsanor.mobifitnessdemo.api.network.ServerResponse;
import com.elsanor.mobifitnessdemo.api.network.json.AddPointsJson;
import com.elsanor.mobifitnessdemo.api.network.json.PointsHistoryJson;
import com.elsanor.mobifitnessdemo.api.network.json.PointsInfoJson;
import com.elsanor.mobifitnessdemo.database.DatabaseHelper;
import com.elsanor.mobifitnessdemo.database.PointsHistory;
import com.elsanor.mobifitnessdemo.database.PointsInfo;
import com.elsanor.mobifitnessdemo.settings.AccountSettings;
import com.elsanor.mobifitnessdemo.settings.AccountSettingsService;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettings;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettingsService;
import com.elsanor.mobifitnessdemo.utils.DatabaseUtils;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.elsanor.mobifitnessdemo.utils.Utils;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PointsService {

    /**
     * Action codes sent to the server as the code argument of addPoints to say which action earned
     * points.
     */
    public static final String CODE_REGULAR_APP_USAGE = "loyalty";
    public static final String CODE_FOURSQUARE_CHECK_IN = "checkin";
    public static final String CODE_SHARE_TO_FACEBOOK_NEWS = "facebook_promo";
    public static final String CODE_SHARE_TO_FACEBOOK_VIDEO = "facebook_video";
    public static final String CODE_SHARE_TO_FACEBOOK_WORKOUT = "facebook_activity";
    public static final String CODE_SHARE_TO_TWITTER_NEWS = "twitter_promo";
    public static final String CODE_SHARE_TO_TWITTER_VIDEO = "twitter_video";
    public static final String CODE_SHARE_TO_TWITTER_WORKOUT = "twitter_activity";
    public static final String CODE_SHARE_TO_INSTAGRAM_NEWS = "instagram_promo";
    public static final String CODE_SHARE_TO_INSTAGRAM_WORKOUT = "twitter_activity";
    public static final String CODE_SHARE_PROMO_CODE = "friend";
    public static final String CODE_SHARE_TO_VK_WORKOUT = "vk_activity";
    public static final String CODE_SHARE_TO_VK_NEWS = "vk_promo";
    public static final String CODE_SHARE_TO_VK_VIDEO = "vk_video";
    public static final String CODE_SHARE_TO_FACEBOOK = "facebook_post";
    public static final String CODE_SHARE_TO_TWITTER = "twitter_post";
    public static final String CODE_SHARE_TO_VK = "vk_post";
    public static final String CODE_SHARE_TO_INSTAGRAM = "instagram";

    private static PointsService sInstance = null;

    /**
     * Lazily created singleton; synchronized so concurrent first calls still get one shared
     * instance.
     */
    public static synchronized PointsService getInstance() {
        if (sInstance == null) {
            sInstance = new PointsService();
        }
        return sInstance;
    }

    public Observable<List<PointsHistory>> getHistory() {
        return ServerApi.getInstance().getPointsHistory()
                .map(response -> {
                    // isResourceModified false means the server sent nothing new, so the cached
                    // rows are returned instead of response.result.
                    if (response.isResourceModified) {
                        return saveHistoryToDb(response.result);
                    } else {
                        return getHistoryFromDb();
                    }
                })
                .onErrorResumeNext(throwable -> {
                    List<PointsHistory> fromCache = getHistoryFromDb();
                    if (fromCache.isEmpty()) {
                        return Observable.error(throwable);
                    } else {
                        return Observable.just(fromCache);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Clears the whole PointsHistory table and inserts one row per server entry, all inside the
     * callable given to DatabaseUtils.callInTransaction. An empty server list therefore leaves the
     * table empty.
     */
    private List<PointsHistory> saveHistoryToDb(final List<PointsHistoryJson> history) {
        return DatabaseUtils.callInTransaction(new Callable<List<PointsHistory>>() {
            @Override
            public List<PointsHistory> call() throws Exception {
                DatabaseHelper.getInstance().clear(PointsHistory.class);
                RuntimeExceptionDao<PointsHistory, Long> dao = DatabaseHelper.getInstance().getPointsHistoryDao();
                List<PointsHistory> result = new ArrayList<>(history.size());
                for (PointsHistoryJson h : history) {
                    PointsHistory item = new PointsHistory();
                    item.setId(h.id);
                    item.setDate(h.getDate());
                    item.setDirection(h.getDirection());
                    item.setCredits(h.credits);
                    item.setComment(h.comment);
                    dao.create(item);
                    result.add(item);
                }
                // The list is sorted newest first, so fresh data comes out in the same order as
                // getHistoryFromDb.
                return sortHistory(result);
            }
        });
    }

    private List<PointsHistory> getHistoryFromDb() {
        try {
            // On an SQLException the stack trace is logged and an empty list is returned, which
            // getHistory then treats as an empty cache.
            return DatabaseHelper.getInstance().getPointsHistoryDao().queryBuilder().orderBy("date", false).query();
        } catch (SQLException e) {
            LogHelper.printStackTrace(e);
        }
        return new ArrayList<>();
    }

    private List<PointsHistory> sortHistory(List<PointsHistory> history) {
        // The compareLong result is negated, so a larger date comes first. For example, dates 200
        // and 100 come out as 200, 100, which matches the descending orderBy on "date".
        Collections.sort(history, (Comparator<PointsHistory>) (lhs, rhs) -> -Utils.compareLong(lhs.getDate(), rhs.getDate()));
        return history;
    }

    public Observable<List<PointsInfo>> getInfo() {
        return ServerApi.getInstance().getPointsInfo()
                .map(response -> {
                    if (response.isResourceModified) {
                        // Same cache rule as getHistory: a modified response replaces the
                        // PointsInfo table, and an unmodified one is answered from it.
                        return saveInfoToDb(response.result);
                    } else {
                        return getInfoFromDb();
                    }
                })
                .onErrorResumeNext(throwable -> {
                    List<PointsInfo> fromCache = getInfoFromDb();
                    if (fromCache.isEmpty()) {
                        return Observable.error(throwable);
                    } else {
                        return Observable.just(fromCache);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Rebuilds the PointsInfo table from the server list, deleting the old rows before inserting
     * the new ones.
     */
    private List<PointsInfo> saveInfoToDb(final List<PointsInfoJson> info) {
        return DatabaseUtils.callInTransaction(new Callable<List<PointsInfo>>() {
            @Override
            public List<PointsInfo> call() throws Exception {
                DatabaseHelper.getInstance().clear(PointsInfo.class);
                RuntimeExceptionDao<PointsInfo, Long> dao = DatabaseHelper.getInstance().getPointsInfoDao();
                List<PointsInfo> result = new ArrayList<>(info.size());
                for (PointsInfoJson item : info) {
                    PointsInfo it = new PointsInfo();
                    it.setType(item.getType());
                    it.setCode(item.code);
                    it.setCredits(item.credits);
                    it.setComment(item.comment);
                    it.setHelp(item.help);
                    dao.create(it);
                    result.add(it);
                }
                return sortInfo(result);
            }
        });
    }

    private List<PointsInfo> sortInfo(List<PointsInfo> pointsInfos) {
        // Ascending by credits. For example, 50, 10, 30 become 10, 30, 50, which matches the
        // ascending orderBy on "credits" in getInfoFromDb.
        Collections.sort(pointsInfos, (Comparator<PointsInfo>) (o1, o2) -> o1.getCredits() - o2.getCredits());
        return pointsInfos;
    }

    private List<PointsInfo> getInfoFromDb() {
        try {
            return DatabaseHelper.getInstance().getPointsInfoDao().queryBuilder().orderBy("credits", true).query();
        } catch (SQLException e) {
            LogHelper.printStackTrace(e);
        }
        return new ArrayList<>();
    }

    /**
     * Shared by every way of earning points. The caller passes in the server observable, and this
     * method turns its AddPointsJson into an AddPointsResponse.
     */
    private Observable<AddPointsResponse> addPointsImpl(Observable<ServerResponse<AddPointsJson>> o) {
        FranchiseSettings settings = FranchiseSettingsService.getInstance().getFranchiseSettingsFromCache();
        // Checked once, on the calling thread, when the observable is built. If bonuses are off,
        // the server observable is never subscribed, and subscribers only get completion with no
        // value.
        if (!settings.getFeatures().isBonusesEnabled()) {
            return Observable.empty();
        }
        return o.map(response -> {
                    final AddPointsJson json = response.result;
                    // Both balance and bonus must be present; if either is missing, the map throws
                    // ApiException with UNKNOWN_ERROR, which ends the stream with an error.
                    if (json.balance != null && json.bonus != null) {
                        FranchiseSettings franchiseSettings = FranchiseSettingsService.getInstance().getFranchiseSettingsFromCache();
                        // The old settings must be read before setBalanceSync stores the new
                        // balance; otherwise both sides of the status comparison would see the
                        // same balance.
                        AccountSettings prevSettings = AccountSettingsService.getInstance().getSettingsFromDbSync();
                        AccountSettings newSettings = AccountSettingsService.getInstance().setBalanceSync(json.balance);
                        // Counts as a change only when both the old and the new current status
                        // exist and their ids differ. A null status on either side gives false.
                        boolean isStatusChanged = newSettings.getCurrentStatus(franchiseSettings) != null &&
                                prevSettings.getCurrentStatus(franchiseSettings) != null &&
                                !TextUtils.equals(newSettings.getCurrentStatus(franchiseSettings).getId(), prevSettings.getCurrentStatus(franchiseSettings).getId());
                        if (isStatusChanged) {
                            String currentStatusId = newSettings.getCurrentStatus(franchiseSettings).getId();
                            // Sends the new status id with a SimpleRxSubscriber and does not wait
                            // for it, so the points result is emitted whatever that call returns.
                            AccountSettingsService.getInstance().setStatus(currentStatusId).subscribe(new SimpleRxSubscriber());
                        }
                        // Passes on the credits and help text of this bonus, the updated account
                        // settings and the franchise settings, so the caller can show both the
                        // award and any change of status.
                        return new AddPointsResponse(json.bonus.credits, newSettings, franchiseSettings, isStatusChanged, json.bonus.help);
                    } else {
                        throw new ApiException(ApiErrorType.UNKNOWN_ERROR);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Credits points for an action code and an optional comment, through the shared addPointsImpl
     * path.
     */
    public Observable<AddPointsResponse> addPoints(String code, String comment) {
        return addPointsImpl(ServerApi.getInstance().addPoints(code, comment));
    }

    /**
     * Same handling as addPoints, using the server's weight-achievement call.
     */
    public Observable<AddPointsResponse> sendWeightAchievement() {
        return addPointsImpl(ServerApi.getInstance().sendWeightAchievement());
    }
}
