/*
 * Drives ProfileActivity: it loads the settings with the club list, saves profile changes, changes
 * the default club, logs out, replenishes the balance and checks a second card number. Results
 * reach the view through runViewAction or after an isViewAttached check, so a detached activity is
 * not touched. When Config.twoCardNumbers() is on, the second card number is kept in Prefs and
 * copied into each AccountSettings handed to the view.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.text.TextUtils;
import android.util.Pair;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.ApiUtils;
import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.models.AccountUpdateResponse;
import com.elsanor.mobifitnessdemo.api.models.Customer;
import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.api.services.LoginService;
import com.elsanor.mobifitnessdemo.api.services.PurchaseService;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.database.PurchaseDetails;
import com.elsanor.mobifitnessdemo.database.Sku;
import com.elsanor.mobifitnessdemo.dialogs.RateDialog;
import com.elsanor.mobifitnessdemo.mvp.BlockingPresenter;
import com.elsanor.mobifitnessdemo.settings.AccountSettings;
import com.elsanor.mobifitnessdemo.settings.AccountSettingsService;
import com.elsanor.mobifitnessdemo.utils.Prefs;

import java.util.List;

public class ProfilePresenter extends BlockingPresenter<ProfileActivity> {

    public void loadData() {
        ApiUtils.zipInPairChain(
                AccountSettingsService.getInstance().getAccountSettings(),
                ClubService.getInstance().getClubs()
        ).subscribe(new PresenterRxObserver<Pair<AccountSettings, List<Club>>>() {
            @Override
            public void onNext(Pair<AccountSettings, List<Club>> pair) {
                // The second card number lives only in Prefs, so it is copied onto the loaded
                // settings before they reach the view.
                if (Config.twoCardNumbers()) {
                    String card2 = Prefs.getString(R.string.pref_crunch_card2_number);
                    pair.first.setCard2(card2);
                }
                runViewAction(() -> getView().onDataLoaded(pair.first, pair.second));
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                runViewAction(() -> getView().onDataLoadError(e));
            }
        });
    }

    /**
     * With logout true, a successful save is followed by logging out. Otherwise fresh settings are
     * fetched and passed to onProfileUpdated.
     */
    void saveData(boolean logout, String card2, Customer data) {
        if (!isViewAttached()) {
            return;
        }

        // Dismissed in onNext or onError below once a response or error arrives.
        getView().showLoadingDialog(getView().getActivity().getString(R.string.message_please_wait));

        AccountSettingsService.getInstance().setProfileData(data).subscribe(new SimpleRxSubscriber<AccountUpdateResponse>() {
            @Override
            public void onNext(AccountUpdateResponse accountUpdateResponse) {

                // Stored before the attached check, so the second card number is saved even if the
                // activity has gone.
                Prefs.putStringSync(R.string.pref_crunch_card2_number, card2);

                if (!isViewAttached()) {
                    return;
                }
                getView().dismissLoadingDialog();
                // A response with success false means the update was rejected. It is reported like
                // a failure but without an error.
                if (accountUpdateResponse.success) {
                    if (logout) {
                        LoginService.getInstance().logout().subscribe(new PresenterRxObserver<Boolean>() {
                            @Override
                            public void onCompleted() {
                                runViewAction(() -> getView().onLogoutSuccess());
                            }
                        });
                    } else {
                        AccountSettingsService.getInstance().getAccountSettings().subscribe(new SimpleRxSubscriber<AccountSettings>() {
                            @Override
                            public void onNext(AccountSettings accountSettings) {
                                // Same Prefs copy as in loadData, because the refetched settings
                                // do not carry the second card number.
                                if (Config.twoCardNumbers()) {
                                    accountSettings.setCard2(Prefs.getString(R.string.pref_crunch_card2_number));
                                }

                                runViewAction(() -> getView().onProfileUpdated(accountSettings));
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                            }
                        });
                    }
                } else {
                    runViewAction(() -> getView().onSettingUpdateFailed());
                }

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // On error the dialog is closed, then the error is shown, then the failure
                // callback runs.
                runViewAction(() -> {
                    getView().dismissLoadingDialog();
                    getView().onError(e);
                    getView().onSettingUpdateFailed();
                });
            }
        });
    }

    public void changeDefaultClub(long newClubId) {
        // Only a failure is reported to the view; success has no callback here.
        ClubService.getInstance().setDefaultClub(newClubId).subscribe(new PresenterRxObserver<Boolean>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                runViewAction(() -> getView().onDefaultClubChangeFailed());
            }
        });
    }

    public void showRateDialog() {
        runViewAction(() -> RateDialog.showDialog(getView().getActivity()));
    }

    public void logout() {
        // Assumes a view is attached, because getView() is used here without the isViewAttached
        // check.
        getView().showLoadingDialog(getView().getActivity().getString(R.string.message_please_wait));
        LoginService.getInstance().logout().subscribe(new PresenterRxObserver<Boolean>() {
            @Override
            public void onNext(Boolean logoutSuccess) {
                super.onNext(logoutSuccess);
                if (!isViewAttached()) {
                    return;
                }
                getView().dismissLoadingDialog();

                // A false result and an error both end in onLogoutFailure, which shows a snackbar.
                if (logoutSuccess) {
                    getView().onLogoutSuccess();
                } else {
                    onLogoutFailure();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (!isViewAttached()) {
                    return;
                }
                getView().dismissLoadingDialog();
                onLogoutFailure();
            }
        });
    }

    private void onLogoutFailure() {
        if (!isViewAttached()) {
            return;
        }
        getView().showSnackbar(R.string.message_default_error_retry);
    }

    public void replenishBalance(float sum) {
        if (!isViewAttached()) {
            return;
        }
        setExecutingRequest(true, getView().getActivity().getString(R.string.message_please_wait));
        // Purchases the replenish SKU for the default club id stored in Prefs.
        PurchaseService.getInstance().purchaseSku(Prefs.getLong(R.string.pref_default_club_id), Sku.getReplenishSku(), sum, true)
                .subscribe(new PurchaseDetailsSubscriber(getView().getActivity(), new SimplePurchaseCallback()) {
                    @Override
                    public void onNext(PurchaseDetails details) {
                        // The amount is stored scaled by 100, so 12.5 becomes 1250.
                        details.setSum(sum * 100);
                        super.onNext(details);
                    }
                });
    }

    /**
     * Accepts "PF" followed by digits, or "PFVIP" followed by digits, and card2 must not be null.
     * For example "PF123" and "PFVIP42" pass, while "PF", "PFVIP" and "PF12A" fail.
     */
    public boolean isCard2Valid(String card2) {
        if (!card2.startsWith("PF")) {
            return false;
        }
        String input = card2.substring(2);
        // matches checks the whole string, so any non-digit sends the input on to the VIP check.
        if (TextUtils.isEmpty(input) || !input.matches("[0-9]*")) {
            // After the VIP prefix at least one digit must remain.
            if (input.startsWith("VIP") && !TextUtils.isEmpty(input = input.substring(3)) && input.matches("[0-9]*")) {
                return true;
            }
            return false;
        }
        return true;
    }
}
