/*
 * Runs the older club and card-number login screen: it loads the saved account settings and the
 * club list for OldLoginActivity, and sends the login request. Each method subscribes a
 * PresenterRxObserver to an Observable from a service singleton and passes results to the view
 * through runViewAction or an isViewAttached check. The club-list Observable is kept in a field
 * and rebuilt after a failure. login marks a request as executing from its start until it
 * completes or fails.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.api.services.LoginService;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.mvp.BlockingPresenter;
import com.elsanor.mobifitnessdemo.settings.AccountSettings;
import com.elsanor.mobifitnessdemo.settings.AccountSettingsService;

import java.util.List;

import rx.Observable;

public class OldLoginPresenter extends BlockingPresenter<OldLoginActivity> {
    /**
     * cache() runs the clubs request once and replays its result to later subscribers, so repeated
     * loadClubs() calls do not refetch after a successful load; a failed load is requested again.
     */
    private Observable<List<Club>> mClubsObservable = ClubService.getInstance().getClubs().cache();

    public void loadSettings() {
        AccountSettingsService.getInstance()
                    .getSettingsFromDb()
                    .subscribe(new PresenterRxObserver<AccountSettings>() {
                        @Override
                        public void onNext(AccountSettings accountSettings) {
                            runViewAction(() -> getView().onSettingsLoaded(accountSettings));
                        }
                    });
    }

    public void loadClubs() {
        mClubsObservable.subscribe(new PresenterRxObserver<List<Club>>() {
            @Override
            public void onNext(List<Club> o) {
                if (isViewAttached()) {
                    getView().onClubsLoaded(o);
                }
            }

            @Override
            public void onError(Throwable e) {
                // Replacing the field before delegating means the next loadClubs() starts a new
                // request instead of replaying the cached error to the new subscriber.
                mClubsObservable = ClubService.getInstance().getClubs().cache();
                super.onError(e);
            }
        });
    }

    public void login(String clubId, String cardNumber, long hash) {
        setExecutingRequest(true);
        LoginService.getInstance()
                    .oldLogin(clubId, cardNumber, hash)
                    .subscribe(new PresenterRxObserver<Boolean>() {
                        @Override
                        public void onCompleted() {
                            // Success is signalled on completion, and onNext is not overridden, so
                            // any Boolean the login stream emits is ignored. Only finishing
                            // without an error counts.
                            setExecutingRequest(false);
                            runViewAction(() -> getView().onLoginSuccess());
                        }

                        @Override
                        public void onError(Throwable e) {
                            // The base observer's error handling runs first and then the executing
                            // flag is cleared. onLoginSuccess is never reached on this path.
                            super.onError(e);
                            setExecutingRequest(false);
                        }
                    });
    }
}
