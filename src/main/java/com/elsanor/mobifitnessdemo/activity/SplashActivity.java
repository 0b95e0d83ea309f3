/*
 * Shows the launch screen while SplashPresenter loads startup data, then routes the user to the
 * next screen. The presenter calls back launchNextActivityIfNeeded on success, showBlockingDialog
 * on a blocking error, or onError otherwise, and the retry button runs the load again. Routing can
 * pass through the profile-refilling or rating activities for a result, and onActivityResult then
 * resumes the chain. Push extras added by getPushIntent take priority over every other
 * destination.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.dialogs.AlertDialogFragment;
import com.elsanor.mobifitnessdemo.logic.ProfileLogic;
import com.elsanor.mobifitnessdemo.services.AppGcmListenerService;
import com.elsanor.mobifitnessdemo.services.GcmRegistrationService;
import com.elsanor.mobifitnessdemo.settings.AccountSettingsService;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettingsService;
import com.elsanor.mobifitnessdemo.utils.ErrorUtils;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.SpellingResHelper;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;

import icepick.Icepick;

public class SplashActivity extends BaseMvpActivity<SplashPresenter> {

    private static final String TAG = SplashActivity.class.getSimpleName();
    private static final String EXTRA_DATA = "data";

    /**
     * The push payload goes under "data" and the push id under "EXTRA_ID". isStartedByPush checks
     * only that "EXTRA_ID" is present, and getPushType reads the same int back as the push type.
     */
    public static Intent getPushIntent(Context context, int pushId, Bundle messageData) {
        return new Intent(context, SplashActivity.class).putExtra(EXTRA_DATA, messageData).putExtra("EXTRA_ID", pushId);
    }

    @BindView(R.id.logo)
    View logo;
    @BindView(R.id.errorContainer)
    View errorContainer;
    @BindView(R.id.errorText)
    TextView errorText;

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onCreate(Bundle savedInstanceState) {
        // This base-class overload takes the layout and is called instead of the plain
        // super.onCreate(Bundle), which is why the lint super-call check is suppressed above.
        super.onCreate(savedInstanceState, R.layout.activity_splash, "none", false);
        // Pairs with Icepick.saveInstanceState in onSaveInstanceState, so the restore must come
        // after the views are set up by the base onCreate.
        Icepick.restoreInstanceState(this, savedInstanceState);

        if (!Config.showLogoOnSplash()) {
            findViewById(R.id.logo).setVisibility(View.GONE);
        }

        getToolbar().setVisibility(View.GONE);
        // Results are delivered through observeOn(mainThread), so navigation is posted and cannot
        // run before this onCreate finishes its remaining steps.
        getPresenter().loadData();
        setLogoSize();
        // The error panel starts hidden. onError shows it, and onRetryClicked hides it again when
        // the load restarts.
        setErrorVisible(false);

        // Starts GCM registration every time the splash is created, regardless of whether the data
        // load succeeds.
        startService(new Intent(this, GcmRegistrationService.class));
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        Icepick.saveInstanceState(this, savedInstanceState);
    }

    /**
     * A logged-in user whose profile needs more data goes through ProfileRefillingActivity first
     * (REQUEST_UPDATE_PROFILE); onActivityResult then continues with launchNextActivity whatever the result.
     */
    void launchNextActivityIfNeeded() {
        // Reads the account and franchise settings from cache. In the shown code this method is
        // called only from the presenter's onNext, which runs after loadData has fetched both.
        if (Prefs.isLoggedIn() && ProfileLogic
                .isCustomerDataUpdateRequired(AccountSettingsService.getInstance().getSettingsFromCache(),
                        FranchiseSettingsService.getInstance().getFranchiseSettingsFromCache().getFranchise().getCustomerScheme())) {
            startActivityForResult(ProfileRefillingActivity.createBaseIntent(this), REQUEST_UPDATE_PROFILE);
        } else {
            launchNextActivity();
        }
    }

    /**
     * Checked in priority order: push, club selection, loyalty intro, rating, home. Every branch
     * but rating finishes the splash; rating waits for its result (REQUEST_EVENT_RATING).
     */
    private void launchNextActivity() {
        if (isStartedByPush()) {
            // Builds the activity stack for the push type and payload, starts it, and then drops
            // the splash.
            AppGcmListenerService.getTaskStackBuilder(this, getPushType(), getPushData()).startActivities();
            finish();
        } else if (getPresenter().needToSelectClub()) {
            startActivity(ClubsActivity.createIntent(this, true));
            finish();
        } else if (Config.hasHomeScreenLoyaltyIntro() && !Prefs.getBoolean(R.string.pref_loyalty_intro_activity_shown)) {
            Prefs.putBoolean(R.string.pref_loyalty_intro_activity_shown, true);
            startActivity(new Intent(this, LoyaltyIntroActivity.class));
            finish();
        } else if (getPresenter().needToShowRating()) {
            startRatingActivity();
        } else {
            Intent intent = new Intent(this, StartActivity.class);
            startActivity(intent);
            finish();
        }
    }

    private boolean isStartedByPush() {
        // Only the presence of the key matters, so a push id of 0 still counts as started by push.
        return getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("EXTRA_ID");
    }

    @AppGcmListenerService.PushType
    private int getPushType() {
        // Returns 0 when there are no extras or the id is missing.
        return getIntent() != null && getIntent().getExtras() != null ? getIntent().getExtras().getInt("EXTRA_ID", 0) : 0;
    }

    private Bundle getPushData() {
        // Returns null when there are no extras or no "data" bundle.
        return getIntent() != null && getIntent().getExtras() != null ? getIntent().getExtras().getBundle(EXTRA_DATA) : null;
    }

    private void startRatingActivity() {
        startActivityForResult(EventRatingActivity.getBaseIntent(this), REQUEST_EVENT_RATING);
    }

    // Scales the logo to a percentage of the screen width, keeping the drawable's aspect ratio
    private void setLogoSize() {
        BitmapFactory.Options dimensions = new BitmapFactory.Options();
        // With inJustDecodeBounds only outWidth and outHeight are filled in, and no bitmap is
        // allocated.
        dimensions.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.drawable.splash_logo, dimensions);

        // Example: a percent of 60 gives a scale of 0.6. A 1080 px screen gives newWidth 648, and
        // a 400x200 drawable gives height 648*200/400 = 324. The multiply happens before the
        // integer divide, so only the final result is truncated.
        double scale = getResources().getInteger(R.integer.splash_logo_width_percent) / 100.0;
        int newWidth = (int) (ViewUtils.getScreenWidth(this) * scale);
        logo.getLayoutParams().width = newWidth;
        logo.getLayoutParams().height = newWidth * dimensions.outHeight / dimensions.outWidth;
        logo.requestLayout();
    }

    @Override
    public void onError(Throwable e) {
        // The logo stays visible, and the message comes from ErrorUtils for whatever the
        // presenter's chain emitted.
        errorText.setText(ErrorUtils.getErrorMessageText(e));
        setErrorVisible(true);
    }

    @OnClick(R.id.retryButton)
    public void onRetryClicked() {
        // Reruns the whole chain from the database clean-up onward, not only the step that failed.
        getPresenter().loadData();
        setErrorVisible(false);
    }

    private void setErrorVisible(boolean isVisible) {
        errorContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The profile-refill result is ignored, and routing continues whatever the outcome.
        if (requestCode == REQUEST_UPDATE_PROFILE) {
            launchNextActivity();
        } else if (requestCode == REQUEST_EVENT_RATING) {
            // Cancelling the rating goes straight home and skips the remaining checks. Any other
            // result reruns launchNextActivity, which shows the rating again while
            // needToShowRating is still true.
            if (resultCode == RESULT_CANCELED) {
                startActivity(new Intent(this, StartActivity.class));
                finish();
            } else {
                launchNextActivity();
            }
        }
    }

    public void showBlockingDialog() {
        // The dialog cannot be cancelled, and this path never calls launchNextActivity, so the
        // user stays on the splash.
        new AlertDialogFragment.AlertDialogBuilder(getActivity())
                .setMessage(SpellingResHelper.getString(R.string.application_disabled_contact_administrator))
                .setCancelable(false)
                .build()
                .show(getSupportFragmentManager(), null);
    }

    @Override
    protected boolean hasShadowView() {
        return false;
    }

    @Override
    protected boolean toolbarHasElevation() {
        return false;
    }

    @Override
    protected boolean restartOnThemeChange() {
        return false;
    }

    @Override
    protected SplashPresenter createPresenter() {
        return new SplashPresenter();
    }
}
