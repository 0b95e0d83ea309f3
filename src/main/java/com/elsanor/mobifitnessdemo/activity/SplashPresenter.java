/*
 * Runs the startup load on an io thread in a fixed order. It cleans the schedule database, fetches
 * account settings, syncs the locale, fetches franchise settings and clubs, and then decides the
 * default club. selectedClubId and isSingleClub are written by earlier steps and read by the last
 * flatMap, so the steps must keep this order. The result reaches the view on the main thread as
 * mIsDefaultClubSet and a routing call, or as an error.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.ApiErrorType;
import com.elsanor.mobifitnessdemo.api.ApiException;
import com.elsanor.mobifitnessdemo.api.MobiException;
import com.elsanor.mobifitnessdemo.api.models.settings.FranchiseType;
import com.elsanor.mobifitnessdemo.api.network.ServerApi;
import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.api.services.ScheduleHelper;
import com.elsanor.mobifitnessdemo.database.DatabaseHelper;
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;
import com.elsanor.mobifitnessdemo.settings.AccountSettings;
import com.elsanor.mobifitnessdemo.settings.AccountSettingsService;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettings;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettingsService;
import com.elsanor.mobifitnessdemo.utils.DatabaseUtils;
import com.elsanor.mobifitnessdemo.utils.ErrorUtils;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.Utils;

import java.util.Locale;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SplashPresenter extends BaseAppPresenter<SplashActivity> {

    private static final String TAG = LogHelper.getTag(SplashPresenter.class);

    /**
     * The default club from account settings, where null means none is set. It is refreshed on
     * every loadData.
     */
    private Long selectedClubId;
    private boolean isSingleClub;

    /**
     * Read by needToSelectClub. It stays false until onNext sets it, so reading it before the load
     * finishes asks for club selection.
     */
    boolean mIsDefaultClubSet;

    public void loadData() {
        // defer makes the clean-up run at subscription, on the io thread because of subscribeOn,
        // rather than on the caller's thread.
        Observable.defer(() -> {
            ScheduleHelper.cleanUpDatabase();
            return Observable.just(true);
        })
                .subscribeOn(Schedulers.io())
                .flatMap(it -> AccountSettingsService.getInstance().getAccountSettings())
                .onErrorResumeNext(throwable -> {
                    // On MobiException code 2, deletes the cached account settings, the serialized
                    // entry with id 4 and the account-settings ETag, then fetches once more. Any
                    // error from that retry passes downstream.
                    if (throwable instanceof MobiException && ((MobiException) throwable).getCode() == 2) {
                        DatabaseHelper.getInstance().getSerializedModelDao().deleteById(AccountSettings.ID);
                        DatabaseHelper.getInstance().getSerializedModelDao().deleteById(4L);
                        DatabaseHelper.getInstance().getEtagDao().deleteById(ServerApi.RequestType.ACCOUNT_SETTINGS.name());
                        return AccountSettingsService.getInstance().getAccountSettings();
                    } else {
                        return Observable.error(throwable);
                    }
                })
                .flatMap(accountSettings -> {
                    // Stores the device locale on every run, along with the logged-in flag and
                    // default club. The server is asked to change the locale only when it differs
                    // from the account's locale.
                    final String lang = Utils.getFormattedLocale(Locale.getDefault());
                    Prefs.putString(R.string.pref_locale, lang);
                    boolean isSameLocale = lang.equals(accountSettings.getLocale());
                    Prefs.setLoggedIn(accountSettings.isLoggedIn());
                    selectedClubId = accountSettings.getDefaultClubId();
                    updatePrefDefaultClub(selectedClubId);

                    // The value emitted here is ignored by the next step, which only starts the
                    // franchise fetch.
                    return isSameLocale ?
                            Observable.just(true)
                            : AccountSettingsService.getInstance().changeLocale(Prefs.getString(R.string.pref_locale));
                })
                .flatMap(it -> FranchiseSettingsService.getInstance().getFranchiseSettings())
                .onErrorResumeNext(throwable -> {
                    // On MobiException code 1, deletes the cached franchise settings and their
                    // ETag and fetches once. Other errors, including any from the steps above,
                    // pass on unchanged.
                    if (throwable instanceof MobiException && ((MobiException) throwable).getCode() == 1) {
                        DatabaseHelper.getInstance().getSerializedModelDao().deleteById(FranchiseSettings.ID);
                        DatabaseHelper.getInstance().getEtagDao().deleteById(ServerApi.RequestType.FRANCHISE_SETTINGS.name());
                        return FranchiseSettingsService.getInstance().getFranchiseSettings();
                    } else {
                        return Observable.error(throwable);
                    }
                })
                .flatMap(it -> {
                    isSingleClub = it.getFranchise().getType().equals(FranchiseType.SINGLE_CLUB);
                    return Observable.just(it);
                })
                .flatMap(it -> ClubService.getInstance().getClubs())
                .flatMap(clubs -> {
                    // There are three cases. A saved club is stored locally and gives true. A
                    // single-club franchise makes the first club the default, or raises TRY_LATER
                    // when the list is null or empty. Any other franchise gives false, which sends
                    // the user to ClubsActivity.
                    if (selectedClubId != null) {
                        ClubService.getInstance().saveDefaultClubInfoLocally(selectedClubId, false);
                        return Observable.just(true);
                    } else if (isSingleClub) {
                        if (clubs == null || clubs.isEmpty()) {
                            return Observable.error(new ApiException(ApiErrorType.TRY_LATER));
                        } else {
                            return ClubService.getInstance().setDefaultClub(clubs.get(0).getId());
                        }
                    } else {
                        return Observable.just(false);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new PresenterRxObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean isDefaultClubSet) {
                        super.onNext(isDefaultClubSet);
                        // In the single-club case this is the value emitted by setDefaultClub.
                        mIsDefaultClubSet = isDefaultClubSet;
                        runViewAction(() -> getView().launchNextActivityIfNeeded());
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Blocking errors open the non-cancellable dialog instead of the retry
                        // panel.
                        if (ErrorUtils.isErrorBlocking(e)) {
                            runViewAction(() -> getView().showBlockingDialog());
                        } else {
                            super.onError(e);
                        }
                    }
                });
    }

    /**
     * Removing the preference when the id is null keeps an earlier club id from surviving a reset.
     */
    private void updatePrefDefaultClub(Long clubId) {
        if (clubId == null) {
            Prefs.remove(R.string.pref_default_club_id);
        } else {
            Prefs.putLong(R.string.pref_default_club_id, clubId);
        }
    }

    public boolean needToSelectClub() {
        return !mIsDefaultClubSet;
    }

    public boolean needToShowRating() {
        // Either the local stub flag or a new event rating from the account service is enough to
        // show the rating.
        return DatabaseUtils.getNeedToShowRatingStub() || AccountSettingsService.getInstance().hasNewEventRating();
    }
}
