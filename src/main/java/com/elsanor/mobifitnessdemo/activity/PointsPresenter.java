/*
 * Loads account settings for the points screen and performs the "withdraw all points" action.
 * withdrawAllPoints marks a request as executing and reads the stored settings. It then sends a
 * "change" form with the card, user name, current credit balance and default club id, and after
 * that sets the local credits to zero. The updated settings reach the view together with a
 * confirmation snackbar, and the executing flag is cleared on both success and error.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.network.json.ChangeFormJson;
import com.elsanor.mobifitnessdemo.api.services.FormService;
import com.elsanor.mobifitnessdemo.mvp.BlockingPresenter;
import com.elsanor.mobifitnessdemo.settings.AccountSettings;
import com.elsanor.mobifitnessdemo.settings.AccountSettingsService;
import com.elsanor.mobifitnessdemo.snackbar.Snackbar;

public class PointsPresenter extends BlockingPresenter<PointsActivity> {
	public void loadSettings() {
		// There is no onError override here, so load failures go only to SimpleRxSubscriber's
		// handling and the view is never told.
		AccountSettingsService.getInstance().getAccountSettings().subscribe(new SimpleRxSubscriber<AccountSettings>() {
			@Override
			public void onNext(AccountSettings accountSettings) {
				runViewAction(() -> getView().onAccountSettingsLoaded(accountSettings));
			}
		});
	}

	public void withdrawAllPoints() {
		setExecutingRequest(true);

		AccountSettingsService.getInstance().getSettingsFromDb()
				.flatMap(settings -> {
					ChangeFormJson form = new ChangeFormJson();
					form.card = settings.getCard();
					form.name = settings.getUserName();
					// The whole current balance is sent as the amount to change.
					form.credits = settings.getBalance().getCredits();
					form.clubId = settings.getDefaultClubId();

					return FormService.getInstance().sendForm("change", form, true);
				})
				.flatMap(o -> AccountSettingsService.getInstance().setCurrentCredits(0))
				.subscribe(new PresenterRxObserver<AccountSettings>() {
					@Override
					public void onNext(AccountSettings accountSettings) {
						// The executing flag is cleared before the view is updated.
						setExecutingRequest(false);
						runViewAction(() -> {
							getView().onAccountSettingsLoaded(accountSettings);

							Snackbar.with(getView().getActivity())
									.message(R.string.all_points_withdrawn_message)
									.show();
						});
					}

					@Override
					public void onError(Throwable e) {
						super.onError(e);

						// The flag is also cleared on error, so the blocking state does not stay
						// stuck after a failed withdrawal.
						setExecutingRequest(false);
					}
				});
	}
}
