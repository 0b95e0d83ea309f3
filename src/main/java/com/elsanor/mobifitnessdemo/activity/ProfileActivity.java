/*
 * Loads the account settings and the club list through the presenter and draws them as a list of
 * icon rows, which showSettings rebuilds from scratch on every load or update. The stored settings
 * also mark whether anything has been shown yet; that decides between the loading or error states
 * and the quiet refreshes that follow. Row taps start other screens for a result, open dialogs
 * whose answers come back through request codes, or call the presenter. Successful purchases,
 * top-ups and default club changes reload the data, while failed updates only show a snackbar.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.BindView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.dialogs.AlertDialogFragment;
import com.elsanor.mobifitnessdemo.dialogs.PromptDialogFragment;
import com.elsanor.mobifitnessdemo.dialogs.ReplenishmentDialogFragment;
import com.elsanor.mobifitnessdemo.event.DefaultClubChangedEvent;
import com.elsanor.mobifitnessdemo.logic.AccountLogic;
import com.elsanor.mobifitnessdemo.logic.ProfileLogic;
import com.elsanor.mobifitnessdemo.mvp.view.impl.ProfileView;
import com.elsanor.mobifitnessdemo.settings.AccountSettings;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.SpellingResHelper;
import com.elsanor.mobifitnessdemo.utils.ViewStateSwitcher;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Profile for clubs without an integration: name, cards, club and account balance, with editing
 * of the personal data, the local second card number, a club change (only before login), a
 * balance top-up, the password change, the rate-app dialog and logout.
 */
public class ProfileActivity extends BaseMvpActivity<ProfilePresenter>
        implements ProfileView, PromptDialogFragment.PromptDialogListener {

    /**
     * Bundle key that carries the typed second card number from the card dialog, through the
     * confirmation dialog, to onPositiveButtonClicked.
     */
    private static final String PARAM_CARD2 = "card2";

    @BindView(R.id.contentContainer)
    ViewGroup mContentContainer;

    private ViewStateSwitcher mViewStateSwitcher;
    /**
     * Null until the first showSettings. loadData and onDataLoadError use that to tell the first
     * load from a refresh, and the card confirmation needs its customer.
     */
    private AccountSettings mAccountSettings;
    /**
     * Starts empty so the club row can be drawn before any list arrives; onDataLoaded replaces a
     * null list with an empty one.
     */
    private List<Club> mClubs = new ArrayList<>();

    @Override
    protected ProfilePresenter createPresenter() {
        return new ProfilePresenter();
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_profile, "profile", true);
        // The whole scrolling area is switched, so the progress and the retry panel are centred.
        mViewStateSwitcher = ViewStateSwitcher.createStandardSwitcher(this, (View) mContentContainer.getParent(), true);
        // The error panel's retry calls loadData, which brings back the loading state while
        // nothing has been shown yet.
        ViewStateSwitcher.addStandardErrorView(mViewStateSwitcher, this::loadData);
        mViewStateSwitcher.switchToLoading(false);
        attachToPresenter();
    }

    @Override
    protected void loadDataOnResume() {
        // Each resume reloads, so the rows are rebuilt from fresh data whenever another screen
        // closes over this one.
        loadData();
    }

    private void loadData() {
        // Only a screen with nothing on it switches to loading; later reloads keep the current
        // rows visible until showSettings replaces them.
        if (mAccountSettings == null) {
            mViewStateSwitcher.switchToLoading(false);
        }
        getPresenter().loadData();
    }

    /**
     * A login asked for from the profile row leaves the screen open when cancelled; only the
     * screen's own login gate closes it.
     */
    @Override
    protected void onAuthFinished(boolean isSuccess) {
        if (isSuccess || mIsAuthNeeded) {
            super.onAuthFinished(isSuccess);
        }
    }

    @Override
    public void onDataLoaded(AccountSettings accountSettings, List<Club> clubs) {
        // A null list counts as no clubs: the club row then falls back to the cached default club
        // and cannot be tapped.
        mClubs = clubs != null ? clubs : new ArrayList<>();
        showSettings(accountSettings);
    }

    public void onDataLoadError(Throwable error) {
        // Data already shown stays; only a first load ends in the retry panel.
        if (mAccountSettings == null) {
            mViewStateSwitcher.switchToError(true);
        }
    }

    @Override
    public void onProfileUpdated(AccountSettings accountSettings) {
        showSettings(accountSettings);
    }

    @Override
    public void onSettingUpdateFailed() {
        showSnackbar(R.string.message_default_error_retry);
    }

    @Override
    public void onLogoutSuccess() {
        // finish drops this screen so that back from StartActivity does not return to the
        // logged-out profile; CLEAR_TOP also removes activities above an existing StartActivity in
        // the task.
        startActivity(new Intent(this, StartActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }

    @Override
    public void onPurchaseSuccess() {
        // Reloads so the balance row shows the amount after the purchase; a balance top-up takes
        // the same path.
        getPresenter().loadData();
    }

    @Override
    public void onReplenishBalanceSuccess() {
        onPurchaseSuccess();
    }

    @Override
    public void onDefaultClubChangeFailed() {
        showSnackbar(R.string.message_default_error_retry);
    }

    /**
     * Posted once the new default club is stored, so the club row shows it.
     */
    public void onEventMainThread(DefaultClubChangedEvent event) {
        getPresenter().loadData();
    }

    private void showSettings(AccountSettings settings) {
        mAccountSettings = settings;
        // Rows are removed before being added again, since this runs on every load and update. The
        // click lambdas capture this call's settings, so each rebuild refreshes them too.
        mContentContainer.removeAllViews();
        mViewStateSwitcher.switchToMain(true);

        ViewUtils.addSubHeader(mContentContainer, R.string.personal_data);
        // Without login, the first row is a login prompt; once logged in, it shows the user name
        // and opens personal data editing for a result.
        if (!Prefs.isLoggedIn()) {
            ViewUtils.addIconedInfoItem(mContentContainer, R.drawable.ic_account_white_24dp, getString(R.string.login), null)
                    .setOnClickListener(v -> startAuthActivity());
        } else {
            ViewUtils.addIconedInfoItem(mContentContainer, R.drawable.ic_account_white_24dp, settings.getUserName(), null)
                    .setOnClickListener(v -> startActivityForResult(new Intent(this, PersonalInfoActivity.class), REQUEST_UPDATE_PROFILE));
        }

        // The card row and its barcode screen appear only when a card number exists.
        if (!TextUtils.isEmpty(settings.getCard())) {
            ViewUtils.addIconedInfoItem(mContentContainer, R.drawable.ic_credit_card_grey600_24dp,
                    getString(R.string.card_number), settings.getCard())
                    .setOnClickListener(v -> startActivity(BarCodeActivity.createIntent(this, settings.getCard(), settings.getUserName())));
        }
        // Unlike the first card, this row is shown even with no second card number, so one can be
        // entered; it needs the config switch and a login.
        if (Config.twoCardNumbers() && Prefs.isLoggedIn()) {
            ViewUtils.addIconedInfoItem(mContentContainer, R.drawable.ic_credit_card_grey600_24dp,
                    getString(R.string.profile_second_card), settings.getCard2())
                    .setOnClickListener(v -> showCard2Dialog(settings.getCard2()));
        }
        if (!TextUtils.isEmpty(settings.getPhone())) {
            ViewUtils.addIconedInfoItem(mContentContainer, R.drawable.ic_phone_white_24dp,
                    getString(R.string.your_phone), settings.getPhone());
        }

        addClubRow();
        addBalanceRow(settings);
        // Card suspension needs both the app config and the franchise to allow it.
        if (Config.isCardSuspensionEnabled() && mFranchiseSettings.getFranchise().isCardSuspensionAllowed()) {
            ViewUtils.addIconedInfoItem(mContentContainer, R.drawable.ic_credit_card_grey600_24dp, getString(R.string.profile_suspend_card), null)
                    .setOnClickListener(v -> startActivityForResult(new Intent(this, SuspendCardActivity.class), REQUEST_CARD_ACTION_SUSPEND));
        }

        ViewUtils.addDivider(mContentContainer);
        if (Prefs.isLoggedIn() && Config.isSecurityEnabled()) {
            ViewUtils.addIconedInfoItem(mContentContainer, R.drawable.ic_description_white_24dp,
                    getString(R.string.layout_change_password), null)
                    .setOnClickListener(v -> startActivity(new Intent(this, ChangePasswordActivity.class)));
        }
        ViewUtils.addIconedInfoItem(mContentContainer, R.drawable.ic_star_24dp, getString(R.string.profile_rate_app), null)
                .setOnClickListener(v -> getPresenter().showRateDialog());
        if (Prefs.isLoggedIn()) {
            ViewUtils.addIconedInfoItem(mContentContainer, R.drawable.ic_close_white_24dp, getString(R.string.profile_logout), null)
                    .setOnClickListener(v -> getPresenter().logout());
        }
    }

    private void addClubRow() {
        // Takes the title of the club whose id equals the stored default. The loop does not stop
        // at a match, so with duplicate ids the last one wins. Example: default 7 with clubs 5 and
        // 7 gives club 7's title, while an empty list finds no match and the cached default club's
        // title is used.
        long defaultClubId = Prefs.getLong(R.string.pref_default_club_id);
        String clubTitle = null;
        for (Club club : mClubs) {
            if (club.getId() == defaultClubId) {
                clubTitle = club.getTitle();
            }
        }
        if (clubTitle == null) {
            clubTitle = ClubService.getInstance().getDefaultClubFromCache().getTitle();
        }
        View clubRow = ViewUtils.addIconedInfoItem(mContentContainer, R.drawable.ic_club_24dp,
                SpellingResHelper.getString(R.string.club), clubTitle);
        // The default club can only be changed before login, and only with a choice to make.
        if (mClubs.size() > 1 && AccountLogic.isClubChangeAllowed()) {
            clubRow.setOnClickListener(v -> startActivityForResult(ClubsActivity.createIntentOnlyGet(this), REQUEST_CHANGE_CLUB));
        }
    }

    private void addBalanceRow(AccountSettings settings) {
        // Balance exists only for a logged-in user, so no row is added otherwise.
        if (!Prefs.isLoggedIn()) {
            return;
        }
        View balanceRow = ViewUtils.addIconedInfoItem(mContentContainer, R.drawable.ic_shopping_cart_black_24dp,
                getString(ProfileLogic.getBalanceLabel(settings)), ProfileLogic.getBalanceValue(settings));
        // Without replenishment the row only shows the balance. With it, a tap opens the amount
        // prompt, whose answer comes back through onPromptDialogPositive with DIALOG_REPLENISH.
        if (ClubService.isBalanceReplenishmentEnabled()) {
            balanceRow.setOnClickListener(v -> new ReplenishmentDialogFragment.ReplenishmentDialogBuilder(this)
                    .setRequestCode(DIALOG_REPLENISH)
                    .setMessage(R.string.enter_replenish_amount)
                    .setPositiveButtonText(R.string.replenish)
                    .setNegativeButtonText(R.string.cancel)
                    .build()
                    .show(getSupportFragmentManager(), null));
        }
    }

    @Override
    public void onPromptDialogPositive(int requestCode, String response, Bundle additionalData) {
        // Other prompt codes and empty answers are ignored here.
        if (requestCode != DIALOG_REPLENISH || TextUtils.isEmpty(response)) {
            return;
        }
        try {
            // Float.parseFloat trims spaces and accepts exponents. For example, " 150 " gives 150
            // and is sent, "1e3" gives 1000, "0" or "-5" are dropped without a message, and "abc"
            // shows the invalid input snackbar. "NaN" parses too, but NaN > 0 is false, so it is
            // dropped.
            float amount = Float.parseFloat(response);
            if (amount > 0) {
                getPresenter().replenishBalance(amount);
            }
        } catch (NumberFormatException e) {
            showSnackbar(R.string.error_invalid_input);
        }
    }

    /**
     * The second card number is kept locally; a new one is saved after the user confirms that the
     * club staff must approve it.
     */
    private void showCard2Dialog(String card2) {
        EditText input = new EditText(this);
        // The capitals flag only shapes the keyboard; the saved value is upper-cased below in any
        // case.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        input.setText(card2);
        new AlertDialog.Builder(this)
                .setTitle(R.string.profile_second_card)
                .setView(input)
                .setPositiveButton(R.string.save, (dialog, which) -> {
                    // Trims and upper-cases the input, so " ab12 " becomes "AB12". An empty result
                    // skips validation and goes on to confirmation, which lets the second number
                    // be cleared; any other value must pass the presenter's check.
                    String newCard2 = input.getText().toString().trim().toUpperCase();
                    if (!newCard2.isEmpty() && !getPresenter().isCard2Valid(newCard2)) {
                        showSnackbar(R.string.error_invalid_input);
                        return;
                    }
                    Bundle params = new Bundle();
                    params.putString(PARAM_CARD2, newCard2);
                    // Nothing is saved yet: the value rides in params to the confirmation dialog
                    // and is stored only from onPositiveButtonClicked.
                    new AlertDialogFragment.AlertDialogBuilder(this)
                            .setRequestCode(DIALOG_CARD_CHANGE_CONFIRMATION)
                            .setMessage(SpellingResHelper.getString(R.string.card_change_confirmation))
                            .setParams(params)
                            .setPositiveButtonText(R.string.ok)
                            .setNegativeButtonText(R.string.cancel)
                            .build()
                            .show(getSupportFragmentManager(), null);
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    public void onPositiveButtonClicked(int requestCode, Bundle args) {
        // Saving needs the confirmation's params and the loaded settings for the customer; any
        // other request code goes to the base handling.
        if (requestCode == DIALOG_CARD_CHANGE_CONFIRMATION && args != null && mAccountSettings != null) {
            getPresenter().saveData(false, args.getString(PARAM_CARD2), mAccountSettings.getCustomer());
        } else {
            super.onPositiveButtonClicked(requestCode, args);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick that carries a club id reaches the presenter; a cancelled pick or
        // a missing id changes nothing.
        if (requestCode == REQUEST_CHANGE_CLUB && resultCode == RESULT_OK) {
            Long clubId = ClubsActivity.getResultClubId(data);
            if (clubId != null) {
                getPresenter().changeDefaultClub(clubId);
            }
        }
        // Returning from the personal data screen, the profile is read again in onResume.
    }
}
