/*
 * Base screen for the app. It applies the saved colour theme, binds the views and sets up the
 * toolbar, and on drawer screens it puts the subclass layout inside a navigation drawer whose menu
 * icon carries an unread-notification badge. Subclasses call the four-argument onCreate. Data
 * loading is deferred to loadDataOnResume until any pending login, started here when the
 * navigation action requires it, and any account activation check have been resolved. The screen
 * listens on the default EventBus from onCreate to onDestroy for theme changes, badge updates,
 * points snackbars and task-stack clearing. Two inner helpers manage the toolbar: one delays
 * opening the drawer until the soft keyboard has closed, and one positions a drawn toolbar shadow
 * on pre-Lollipop devices.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.activity.personal.CreateTrainingActivity;
import com.elsanor.mobifitnessdemo.activity.salons.SalonCreateReserveActivity;
import com.elsanor.mobifitnessdemo.activity.salons.SalonMyRecordsActivity;
import com.elsanor.mobifitnessdemo.activity.salons.SalonStaffsActivity;
import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.models.ColorSettings;
import com.elsanor.mobifitnessdemo.api.models.Franchise;
import com.elsanor.mobifitnessdemo.api.models.NavigationItem;
import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.application.MobiFitnessApplication;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.database.DatabaseHelper;
import com.elsanor.mobifitnessdemo.database.Etag;
import com.elsanor.mobifitnessdemo.database.NavigationActionInfo;
import com.elsanor.mobifitnessdemo.database.SerializedModel;
import com.elsanor.mobifitnessdemo.dialogs.AlertDialogFragment;
import com.elsanor.mobifitnessdemo.event.ClearTaskStackEvent;
import com.elsanor.mobifitnessdemo.event.PointsAddedRemotelyEvent;
import com.elsanor.mobifitnessdemo.event.ThemeChangedEvent;
import com.elsanor.mobifitnessdemo.event.UnreadNotificationCountChangedEvent;
import com.elsanor.mobifitnessdemo.fragment.NavigationFragment;
import com.elsanor.mobifitnessdemo.logic.FranchiseIntegrationLogic;
import com.elsanor.mobifitnessdemo.logic.IntegrationLogic;
import com.elsanor.mobifitnessdemo.logic.ShareLogic;
import com.elsanor.mobifitnessdemo.settings.AccountSettingsService;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettings;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettingsService;
import com.elsanor.mobifitnessdemo.snackbar.Snackbar;
import com.elsanor.mobifitnessdemo.utils.DrawerDrawable;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.SpellingResHelper;
import com.elsanor.mobifitnessdemo.utils.Utils;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BaseActivity extends AppCompatActivity implements AlertDialogFragment.AlertDialogListener,
        NavigationFragment.NavigationListener {

    /**
     * Log tag passed to every LogHelper call in this class.
     */
    private static final String TAG = LogHelper.getTag(BaseActivity.class);

    protected static final String EXTRA_ID = "EXTRA_ID";
    /**
     * Result codes subclasses can pass to setResult; they differ from Android's RESULT_OK (-1) and
     * RESULT_CANCELED (0).
     */
    protected static final int RESULT_NEED_HELLO = 10;
    protected static final int RESULT_NEED_REGISTRATION = 11;

    /**
     * Request codes for startActivityForResult. Only REQUEST_FEEDBACK and REQUEST_AUTH are acted
     * on in onActivityResult here; subclasses handle the rest.
     */
    public static final int REQUEST_FEEDBACK = 50;
    public static final int REQUEST_CARD_ACTION_RENEW = 51;
    public static final int REQUEST_SEND_SMS = 52;
    public static final int REQUEST_UPDATE_PROFILE = 54;
    public static final int REQUEST_REGISTRATION = 55;
    public static final int REQUEST_AUTH = 56;
    public static final int REQUEST_EVENT_RATING = 57;
    public static final int REQUEST_CHANGE_CLUB = 58;
    public static final int REQUEST_CARD_ACTION_SUSPEND = 58;

    /**
     * Request codes that only subclasses use when starting child screens for a result.
     */
    protected static final int REQUEST_DEBT_MANAGER = 64;
    protected static final int REQUEST_WELCOME_SCREEN = 63;
    protected static final int REQUEST_PERSONAL_TRAINING_TIME = 62;
    protected static final int REQUEST_PERSONAL_TRAINING_SKU = 61;
    protected static final int REQUEST_PERSONAL_TRAINING_TRAINER = 60;
    protected static final int REQUEST_SALON_RESERVE_STAFF = 70;
    protected static final int REQUEST_SALON_RESERVE_SERVICE = 71;
    protected static final int REQUEST_SALON_RESERVE_TIME = 72;

    /**
     * Request codes given to AlertDialogFragment and returned through onPositiveButtonClicked and
     * onNegativeButtonClicked; here only DIALOG_NOT_ACTIVATED is acted on.
     */
    protected static final int DIALOG_CARD_CHANGE_CONFIRMATION = 1;
    protected static final int DIALOG_ADMIN_PASSWORD = 2;
    protected static final int DIALOG_PURCHASE = 3;
    protected static final int DIALOG_CANCEL_RESERVE = 5;
    protected static final int DIALOG_DEBIT = 7;
    protected static final int DIALOG_NOT_ACTIVATED = 8;
    protected static final int DIALOG_BIRTHDAY = 9;
    protected static final int DIALOG_PASS_DATE = 10;
    protected static final int DIALOG_REPLENISH = 11;
    protected static final int DIALOG_CANCEL_FREEZE = 12;
    protected static final int DIALOG_INVALID_PHONE = 13;

    /**
     * Edge the drawer slides from, used by KeyboardTracker; the other drawer calls pass
     * Gravity.START directly.
     */
    private static final int DRAWER_GRAVITY = Gravity.START;

    /**
     * Created in initToolbar only when a support action bar was set; invalidateToolbarShadow
     * depends on it.
     */
    private ToolbarShadowController mToolbarShadowController;
    /**
     * Stays null when the drawer is disabled or the action is "none", so every use checks for null
     * first.
     */
    protected ActionBarDrawerToggle mDrawerToggle;
    /**
     * Marked nullable so ButterKnife accepts layouts without a drawer, i.e. screens created with
     * drawerEnabled false.
     */
    @Nullable
    @BindView(R.id.drawerLayout)
    protected DrawerLayout mDrawerLayout;
    @BindView(R.id.toolbar)
    protected Toolbar mToolbar;
    /**
     * Menu icon with the unread badge. setDisplayHomeAsUpEnabled replaces it, and the unread-count
     * event updates whichever instance is current.
     */
    private DrawerDrawable mDrawerDrawable;

    protected FranchiseSettings mFranchiseSettings;
    protected NavigationFragment mNavigationFragment;
    @BindView(R.id.navigationFragmentContainer)
    protected View mNavigationFragmentContainer;
    /**
     * Navigation entry matching this screen's action, or null if none matches; used only for the
     * title.
     */
    private NavigationItem mNavigationItem;
    private boolean mIsDrawerEnabled;
    private KeyboardTracker mKeyboardTracker;
    /**
     * True between onResume and onPause; event handlers use it to choose between acting now and
     * acting later.
     */
    private boolean mIsInForeground;
    /**
     * Set once the login screen has been launched; while true, onResume skips loadDataOnResume and
     * the activation check is not made.
     */
    protected boolean mIsAuthNeeded;
    protected boolean mIsActivationNeeded;
    /**
     * Set when the theme changes while this screen is in the background; onResume then recreates
     * it.
     */
    private boolean needRecreation;

    /**
     * Order matters here: the theme is set before super.onCreate, the content view before
     * ButterKnife.bind, and the binding before applyStyle and initToolbar, which both use
     * mToolbar. mKeyboardTracker must exist before the toolbar click listener can fire.
     */
    protected void onCreate(Bundle savedInstanceState, @LayoutRes int resId, @Nullable @NavigationActionInfo.Action String action, boolean drawerEnabled) {
        // setTheme has to run before super.onCreate and before views are inflated, or they would
        // keep the manifest theme.
        setTheme(Prefs.getColorSettings().getTheme() == ColorSettings.Theme.LIGHT ? R.style.AppTheme : R.style.AppBaseTheme_Dark);
        // Runs before any screen content is set up, so stale cached data is wiped before the
        // screen can read it.
        checkAppVersionCode();
        super.onCreate(savedInstanceState);
        mIsDrawerEnabled = drawerEnabled;

        // With the drawer, activity_base supplies the drawer, toolbar and frame, and the subclass
        // layout is inflated into that frame. Without it, the subclass layout must itself contain
        // the toolbar, because that binding is not marked nullable.
        if (drawerEnabled) {
            setContentView(R.layout.activity_base);
            initActivityView(resId);
        } else {
            setContentView(resId);
        }

        setSoftInputMode();
        ButterKnife.bind(this);
        applyStyle(Prefs.getColorSettings());
        initToolbar();

        mKeyboardTracker = new KeyboardTracker();

        // Franchise settings come from the cache; findNavigationItemByAction may find nothing,
        // which leaves the title unchanged.
        mFranchiseSettings = FranchiseSettingsService.getInstance().getFranchiseSettingsFromCache();
        mNavigationItem = mFranchiseSettings.getFranchise().findNavigationItemByAction(action);
        updateTitle();

        if (drawerEnabled) {
            mNavigationFragment = (NavigationFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_fragment);
            // The width is set on the layout params before the first layout, so the drawer opens
            // at the computed size.
            mNavigationFragmentContainer.getLayoutParams().width = getDrawerWidth();
            mNavigationFragment.setCurrentNavigationAction(action);
            mNavigationFragment.setListener(this);

            // With the action "none" the drawer is still laid out, but no toggle or badge icon is
            // installed and mDrawerToggle stays null.
            if (!"none".equals(action)) {
                mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.navigation_open, R.string.navigation_close);
                mDrawerLayout.addDrawerListener(new AppDrawerListener(mDrawerToggle));
                // The toggle's own indicator is turned off so the toolbar shows the custom badge
                // drawable set just below.
                mDrawerToggle.setDrawerIndicatorEnabled(false);
                LogHelper.i(TAG, "count = " + Prefs.getUnreadNotificationCount());
                mDrawerDrawable = new DrawerDrawable(this, R.drawable.ic_menu_white_24dp, Prefs.getUnreadNotificationCount());
                // The count is hidden on this first icon; setDisplayHomeAsUpEnabled swaps in an
                // icon that can keep it visible.
                mDrawerDrawable.setShowCount(false);
                mDrawerToggle.setHomeAsUpIndicator(mDrawerDrawable);

                // Clicks go through the keyboard tracker so the drawer opens only after the soft
                // keyboard is gone.
                mDrawerToggle.setToolbarNavigationClickListener(v -> mKeyboardTracker.openDrawer());
            }
        }

        // Login gate: if the action requires login and the user is logged out, the login screen
        // starts under REQUEST_AUTH, and its result arrives in onAuthFinished.
        if (Prefs.getNavigationAction(action).authNeeded && !Prefs.isLoggedIn()) {
            startAuthActivity();
            mIsAuthNeeded = true;
        }

        // The onEventMainThread methods below receive events on the main thread; the matching
        // unregister is in onDestroy.
        EventBus.getDefault().register(this);
    }

    /**
     * Returns null, meaning keep the current title, when no navigation item matched or the matched
     * item's action is "none".
     */
    public String getActivityTitle() {
        if (mNavigationItem != null && !"none".equals(mNavigationItem.getAction())) {
            return mNavigationItem.getTitle();
        }
        return null;
    }

    /**
     * Checks that the intent and its extras exist first, so a screen started without extras
     * returns false instead of failing.
     */
    protected boolean hasExtra(String name) {
        return hasExtras() && getIntent().getExtras().containsKey(name);
    }

    protected boolean hasExtras() {
        return getIntent() != null && getIntent().getExtras() != null;
    }

    @Nullable
    protected Bundle getIntentExtras() {
        return hasExtras() ? getIntent().getExtras() : null;
    }

    public void updateTitle() {
        String title = getActivityTitle();
        if (title == null) return;

        setTitle(title);
    }

    /**
     * The stored marker is compared with the constant 1; any other value clears the Etag and
     * SerializedModel tables, the default club and the "rate later" flag. The marker is written,
     * synchronously, only when both tables count zero rows afterwards; otherwise the wipe runs
     * again the next time a screen is created.
     */
    private void checkAppVersionCode() {
        if (Prefs.getInt(R.string.pref_last_app_version_code) != 1) {
            LogHelper.d(TAG, "new app version, clearing etag");
            DatabaseHelper.getInstance().clear(Etag.class);
            DatabaseHelper.getInstance().clear(SerializedModel.class);

            Prefs.remove(R.string.pref_default_club_id);
            Prefs.putBoolean(R.string.pref_rate_dialog_show_later, false);

            // The version code is stored only once the cached data is really cleared
            if (DatabaseHelper.getInstance().getSerializedModelDao().countOf() != 0 || DatabaseHelper.getInstance().getEtagDao().countOf() != 0) {
                return;
            }
            Prefs.putIntSync(R.string.pref_last_app_version_code, 1);
        }
    }

    /**
     * Only one listener is kept, and a later call replaces it. It must be called after onCreate,
     * which creates the tracker.
     */
    protected void trackKeyboardState(KeyboardStateListener listener) {
        mKeyboardTracker.setListener(listener);
    }

    /**
     * Overridable; by default the soft keyboard stays hidden when the screen opens.
     */
    protected void setSoftInputMode() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * The status bar colour can only be set from Lollipop on; older devices keep the theme's
     * colour.
     */
    protected void applyStyle(ColorSettings mColorSettings) {
        getWindow().getDecorView().setBackgroundColor(mColorSettings.getWindowBackgroundColor());
        //noinspection deprecation
        if (Config.hasLollipop()) {
            getWindow().setStatusBarColor(mColorSettings.getPrimaryDarkColor());
        }
        mToolbar.setBackgroundColor(mColorSettings.getPrimaryColor());
    }

    /**
     * When up navigation is turned on for a drawer screen with a real action, the badge icon is
     * rebuilt so the counter always shows while there is at least one unread notification. For
     * example, 3 unread gives a visible counter and 0 gives none. This relies on mDrawerToggle,
     * which onCreate creates for exactly those actions.
     */
    protected void setDisplayHomeAsUpEnabled(boolean enable) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(enable);
        }
        if (enable && mIsDrawerEnabled && !mNavigationFragment.getCurrentNavigationAction().equals("none")) {
            mDrawerDrawable = new DrawerDrawable(this, R.drawable.ic_menu_white_24dp);
            LogHelper.i(TAG, "Notification counter value = " + Prefs.getUnreadNotificationCount());
            mDrawerDrawable.setAlwaysShowCounter(Prefs.getUnreadNotificationCount() > 0);
            mDrawerToggle.setHomeAsUpIndicator(mDrawerDrawable);
        }
    }

    /**
     * Tablet-wide screens get the fixed navigation width; narrower ones get the screen width minus
     * a right margin. For example, a 1080 px screen with a 150 px margin gives a 930 px drawer.
     */
    private int getDrawerWidth() {
        int screenWidth = ViewUtils.getScreenWidth(this);
        int tabletWidth = getResources().getDimensionPixelSize(R.dimen.screen_width_tablet);
        if (screenWidth >= tabletWidth) {
            return getResources().getDimensionPixelSize(R.dimen.navigation_fragment_width);
        } else {
            return screenWidth - getResources().getDimensionPixelSize(R.dimen.drawer_right_screen_margin);
        }
    }

    /**
     * Shows the up button and hides the logo. The shadow controller is created here, so
     * invalidateToolbarShadow works only after this call.
     */
    private void initToolbar() {
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayUseLogoEnabled(false);

            mToolbarShadowController = new ToolbarShadowController();
            invalidateToolbarShadow();
        }
    }

    /**
     * Opens the franchise's loyalty rules URL in the app's web view screen.
     */
    protected void startLoyaltyRulesActivity() {
        startActivity(WebViewActivity.createIntent(this, mFranchiseSettings.getFranchise().getLoyaltyRulesUrl()));
    }

    /**
     * From Lollipop on, the toolbar gets a real elevation, or zero when toolbarHasElevation
     * returns false; below that, the shadow controller draws a separate view. Subclasses call this
     * again after changing the view the shadow sits under.
     */
    @SuppressLint("NewApi")
    protected void invalidateToolbarShadow() {
        if (Config.hasLollipop()) {
            getToolbar().setElevation(toolbarHasElevation() ? getResources().getDimension(R.dimen.action_bar_elevation) : 0.0f);
        }
        mToolbarShadowController.invalidate();
    }

    /**
     * Hook; return false to give the toolbar no elevation.
     */
    protected boolean toolbarHasElevation() {
        return true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        if (mDrawerToggle != null) mDrawerToggle.syncState();

        checkActivationNeeded();
    }

    /**
     * Activation is required only when no login is pending, Config lists this class by its simple
     * name, and the cached account settings are not those of an active user. The result is stored
     * in the field and also returned.
     */
    private boolean checkActivationNeeded() {
        String className = getClass().getSimpleName();
        mIsActivationNeeded = !mIsAuthNeeded &&
                Config.isActivationNeeded(className) && !IntegrationLogic.isActiveUser(AccountSettingsService.getInstance().getSettingsFromCache());
        return mIsActivationNeeded;
    }

    /**
     * Its OK button comes back as DIALOG_NOT_ACTIVATED, and onPositiveButtonClicked then closes
     * the screen.
     */
    private void showActivationNeededDialog() {
        new AlertDialogFragment.AlertDialogBuilder(this)
                .setRequestCode(DIALOG_NOT_ACTIVATED)
                .setMessage(SpellingResHelper.getString(R.string.customer_status_not_active_message))
                .setPositiveButtonText(R.string.ok)
                .build()
                .show(getSupportFragmentManager(), null);
    }

    /**
     * The login intent is built by Config; its result is routed through onActivityResult to
     * onAuthFinished.
     */
    protected void startAuthActivity() {
        startActivityForResult(Config.getLoginIntent(this), BaseActivity.REQUEST_AUTH);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the drawer toggle in step with configuration changes.
        if (mDrawerToggle != null) mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsInForeground = true;

        if (MobiFitnessApplication.getInstance().getLastActivityFromNavigationDrawer() != null) {
            MobiFitnessApplication.getInstance().setLastActivityFromNavigationDrawer(null);
        }

        if (needRecreation) {
            // Posted to the main looper so recreate runs after onResume returns. The new instance
            // starts with needRecreation false, so the flag needs no reset.
            new Handler().postDelayed(this::recreate, 10);
            return;
        }
        if (!mIsAuthNeeded && !mIsActivationNeeded) {
            loadDataOnResume();
        } else if (mIsActivationNeeded){
            showActivationNeededDialog();
        }
    }

    /**
     * Called whenever the screen may show data: on each resume with no pending login or
     * activation, and after a successful login when no activation is needed.
     */
    protected void loadDataOnResume() {
        // override in child class
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsInForeground = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_FEEDBACK && resultCode == RESULT_OK) {
            // nothing to handle for a successful feedback
        } else if (requestCode == BaseActivity.REQUEST_AUTH) {
            onAuthFinished(resultCode == RESULT_OK);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * On success the login flag is cleared and activation is checked again, and data loads only if
     * activation is not needed. On failure the screen closes, since it cannot be used without
     * login.
     */
    protected void onAuthFinished(boolean isSuccess) {
        if (isSuccess) {
            mIsAuthNeeded = false;
            if (!checkActivationNeeded()) {
                loadDataOnResume();
            }
        } else {
            finish();
        }
    }

    /**
     * Takes the message through SpellingResHelper rather than getString directly.
     */
    public void showSnackbar(int resId) {
        String text = SpellingResHelper.getString(resId);
        Snackbar.with(this)
                .message(text)
                .show();
    }

    /**
     * Passing the frame as parent without attaching lets the inflated root keep its FrameLayout
     * layout params; addView then inserts it.
     */
    private void initActivityView(int resId) {
        FrameLayout parent = (FrameLayout) findViewById(R.id.activity_frame);
        View layout = getLayoutInflater().inflate(resId, parent, false);
        parent.addView(layout);
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public boolean isInForeground() {
        return mIsInForeground;
    }

    /**
     * Hook; return false to ignore ThemeChangedEvent.
     */
    protected boolean restartOnThemeChange() {
        return true;
    }

    /**
     * Passes every drawer callback to the toggle so its state stays in sync, and hides the
     * keyboard as soon as the user starts dragging the drawer.
     */
    private class AppDrawerListener implements DrawerLayout.DrawerListener {

        private DrawerLayout.DrawerListener mListener;

        private AppDrawerListener(DrawerLayout.DrawerListener listener) {
            mListener = listener;
        }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            mListener.onDrawerSlide(drawerView, slideOffset);
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            mListener.onDrawerOpened(drawerView);
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            mListener.onDrawerClosed(drawerView);
        }

        @Override
        public void onDrawerStateChanged(int newState) {
            mListener.onDrawerStateChanged(newState);
            if (newState == DrawerLayout.STATE_DRAGGING) {
                hideKeyboard();
            }
        }
    }

    /**
     * Draws a toolbar shadow only before Lollipop and only if hasShadowView is true. It inflates
     * toolbar_shadow into the shadow container and keeps the shadow's top margin equal to the
     * bottom edge of the view above it, measured from the container's top, updating on every
     * layout change of that view.
     */
    private class ToolbarShadowController implements View.OnLayoutChangeListener {

        private View aboveView;
        private View shadow;
        private ViewGroup container;
        private int[] location = new int[2];
        private int bottom = 0;

        private ToolbarShadowController() {
            // When disabled, no fields are set, and invalidate returns early before touching them.
            if (!isEnabled()) {
                return;
            }
            container = (ViewGroup) findViewById(getShadowViewContainer());
            // A subclass that overrides getShadowViewContainer with an id missing from its layout
            // fails here, on creation.
            if (container == null) {
                throw new IllegalStateException("shadow view container is missing");
            }
            shadow = getLayoutInflater().inflate(R.layout.toolbar_shadow, container, false);
            container.addView(shadow);

            invalidate();
        }

        private boolean isEnabled() {
            return !Config.hasLollipop() && hasShadowView();
        }

        /**
         * Moves the layout listener from the previously tracked view to the one now named by
         * getViewAboveToolbarShadow, so swapping that id and calling invalidateToolbarShadow takes
         * effect.
         */
        public void invalidate() {
            if (!isEnabled()) {
                return;
            }

            if (aboveView != null) {
                aboveView.removeOnLayoutChangeListener(this);
            }
            aboveView = findViewById(getViewAboveToolbarShadow());
            positionShadow();
            aboveView.addOnLayoutChangeListener(this);
        }

        /**
         * For example, a view whose screen top is 75 with height 168 ends at 243; with the
         * container top at 75 the margin is 168. The shadow is re-laid out only when the value
         * changes, so a layout pass that moves nothing does not schedule another.
         */
        private void positionShadow() {
            aboveView.getLocationOnScreen(location);
            // Java evaluates left to right, so location[1] is read before getContentViewTop
            // overwrites the same array.
            int newBottom = location[1] + aboveView.getHeight() - getContentViewTop();
            LogHelper.i(TAG, "view above shadow changed position " + (newBottom != bottom));
            if (newBottom != bottom) {
                bottom = newBottom;
                ((ViewGroup.MarginLayoutParams) shadow.getLayoutParams()).topMargin = bottom;
                shadow.requestLayout();
            }
        }

        private int getContentViewTop() {
            container.getLocationOnScreen(location);
            return location[1];
        }

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            positionShadow();
        }
    }

    /**
     * Hook; id of the ViewGroup that the shadow view is added to.
     */
    protected int getShadowViewContainer() {
        return R.id.shadowViewContainer;
    }

    /**
     * Hook; id of the view whose bottom edge the shadow follows.
     */
    protected int getViewAboveToolbarShadow() {
        return R.id.toolbar;
    }

    /**
     * Hook; return false to skip the drawn shadow entirely.
     */
    protected boolean hasShadowView() {
        return true;
    }

    /**
     * Closes every background screen that is not already finishing; the foreground screen stays
     * open.
     */
    public void onEventMainThread(ClearTaskStackEvent event) {
        if (!isInForeground() && !isFinishing()) {
            finish();
        }
    }

    /**
     * Only a screen in the foreground shows the points snackbar, plus a second one when a new
     * status was reached.
     */
    public void onEventMainThread(PointsAddedRemotelyEvent event) {
        if (isInForeground()) {
            Utils.showSnackbarForPoints(this, event.mAccountSettings, event.pointsAdded);
            if (event.reachedNewStatus) {
                Utils.showSnackbarForNewStatus(this, event.mAccountSettings, event.franchiseSettings);
            }
        }
    }

    /**
     * The count is read from Prefs, not from the event, and only screens with a badge icon update.
     */
    public void onEventMainThread(UnreadNotificationCountChangedEvent event) {
        if (mDrawerDrawable != null) {
            mDrawerDrawable.setCount(Prefs.getUnreadNotificationCount());
        }
    }

    /**
     * A foreground screen recreates at once; a background one sets a flag and recreates on its
     * next onResume.
     */
    public void onEventMainThread(ThemeChangedEvent event) {
        if (!restartOnThemeChange()) {
            return;
        }
        if (isInForeground()) {
            recreate();
        } else {
            needRecreation = true;
        }
    }

    @Override
    public void onNavigationItemSelected(@NavigationActionInfo.Action String action) {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(Gravity.START);
        }
        if (mNavigationFragment != null && mNavigationFragment.getCurrentNavigationAction().equals(action)) {
            return;
        }
        applyNavigationAction(action);
    }

    /**
     * Maps each navigation action string to the screen it opens. Some go through the application's
     * startActivityFromDrawer and others call startActivity or startActivityForResult directly. An
     * unknown action only shows a toast.
     */
    public void applyNavigationAction(@NavigationActionInfo.Action String action) {
        LogHelper.i(TAG, "action " + action);
        switch (action) {
            case "custompage":
                // The three custom pages take their title from the matching navigation item and
                // each has its own franchise URL.
                Utils.startCustomPageActivity(this, mFranchiseSettings.getFranchise().findNavigationItemByAction(action).getTitle(), mFranchiseSettings.getFranchise()
                        .getCustomPageUrl1());
                break;
            case "custompage2":
                Utils.startCustomPageActivity(this, mFranchiseSettings.getFranchise().findNavigationItemByAction(action).getTitle(), mFranchiseSettings.getFranchise()
                        .getCustomPageUrl2());
                break;
            case "custompage3":
                Utils.startCustomPageActivity(this, mFranchiseSettings.getFranchise().findNavigationItemByAction(action).getTitle(), mFranchiseSettings.getFranchise()
                        .getCustomPageUrl3());
                break;
            case "call":
                // With no default club set, the call action does nothing.
                if (ClubService.isDefaultClubSet()) {
                    callClub();
                }
                break;
            case "shopping":
                // The shopping, staff, bookings and instructors actions all use the stored default
                // club id.
                startShoppingListActivity(Prefs.getLong(R.string.pref_default_club_id));
                break;
            case "news":
                MobiFitnessApplication.getInstance().startActivityFromDrawer(this, new Intent(this, NewsListActivity.class));
                break;
            case "feedback":
                startActivityForResult(new Intent(this, FeedbackActivity.class), REQUEST_FEEDBACK);
                break;
            case "membership":
                startActivity(new Intent(this, BecomeMemberActivity.class));
                break;
            case "profile":
                MobiFitnessApplication.getInstance().startActivityFromDrawer(this, new Intent(this, IntegrationLogic.getProfileActivityClass()));
                break;
            case "clubs":
                startClubsActivity();
                break;
            case "timetable":
                Utils.startScheduleActivity(this, true, false);
                break;
            case "myschedule":
                Utils.startScheduleActivity(this, true, true);
                break;
            case "points":
                MobiFitnessApplication.getInstance().startActivityFromDrawer(this, new Intent(this, PointsActivity.class));
                break;
            case "achievements":
                MobiFitnessApplication.getInstance().startActivityFromDrawer(this, new Intent(this, AchievementActivity.class));
                break;
            case "howtogetpoints":
                MobiFitnessApplication.getInstance().startActivityFromDrawer(this, new Intent(this, PointsHelpActivity.class));
                break;
            case "prizes":
                startActivity(new Intent(this, PrizesActivity.class));
                break;
            case "about_app":
                MobiFitnessApplication.getInstance().startActivityFromDrawer(this, new Intent(this, AboutActivity.class));
                break;
            case "instructors":
                startTrainerListActivity();
                break;
            case "referralprogram":
                MobiFitnessApplication.getInstance().startActivityFromDrawer(this, new Intent(this, GetPointsActivity.class));
                break;
            case "home":
                // CLEAR_TOP returns to an existing StartActivity, finishing the screens above it
                // in its task.
                startActivity(new Intent(this, StartActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case "notifications":
                MobiFitnessApplication.getInstance().startActivityFromDrawer(this, new Intent(this, NotificationsActivity.class));
                break;
            case "personaltraining":
                startCreateTrainingActivity();
                break;
            case "salon":
                startCreateSalonReserve();
                break;
            case "mybookings":
                startSalonMyRecords();
                break;
            case "staff":
                startSalonStaffs();
                break;
            case "mywellnesscloud":
            // Both integration actions launch the partner app if it is installed and enabled, and
            // otherwise open its store listing. A toast is shown when the franchise has no
            // integration for the action.
            case "lfconnect":
                Franchise.Integration integration = FranchiseIntegrationLogic.getIntegration(mFranchiseSettings.getFranchise(), action);
                if (integration != null) {
                    if (!startExternalApplication(integration.getPackageName())) {
                        openMarketWithApp(integration.getPackageName());
                    }
                } else {
                    Toast.makeText(this, R.string.no_active_integration_toast, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                Toast.makeText(this, R.string.no_such_start_action_toast, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the store page for the package; if no app handles market links, nothing happens.
     */
    private void openMarketWithApp(String packageName) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException ignored) {
        }
    }

    /**
     * Returns true only when the package exists, its package info is found and it is enabled, and
     * only then launches it. A missing package throws NameNotFoundException, which leaves the
     * result false.
     */
    private boolean startExternalApplication(String packageName) {
        boolean isInstalled = false;
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(packageName, 0);
            isInstalled = getPackageManager().getPackageInfo(packageName, 0) != null && info != null && info.enabled;
            if (isInstalled) {
                startActivity(getPackageManager().getLaunchIntentForPackage(packageName));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // application is not installed
        }
        return isInstalled;
    }

    /**
     * Uses the phone of the cached default club; a null or empty number shows the invalid-phone
     * dialog instead.
     */
    protected void callClub() {
        if (!TextUtils.isEmpty(ClubService.getInstance().getDefaultClubFromCache().getPhone())) {
            ShareLogic.startPhoneCall(this, ClubService.getInstance().getDefaultClubFromCache().getPhone());
        } else {
            showPhoneIsInvalidDialog();
        }
    }

    private void startCreateTrainingActivity(){
        startActivity(CreateTrainingActivity.getBasicIntent(this));
    }

    private void startCreateSalonReserve() {
        startActivity(SalonCreateReserveActivity.getBasicIntent(this));
    }

    private void startSalonMyRecords() {
        // The club id is passed on as a String.
        startActivity(SalonMyRecordsActivity.getIntent(this, String.valueOf(Prefs.getLong(R.string.pref_default_club_id))));
    }

    private void startSalonStaffs() {
        startActivity(SalonStaffsActivity.createBaseIntent(this, String.valueOf(Prefs.getLong(R.string.pref_default_club_id))));
    }

    protected void startShoppingListActivity(long clubId) {
        startActivity(ShoppingListActivity.getBasicIntent(this, clubId));
    }

    private void startTrainerListActivity() {
        startActivity(new Intent(this, TrainerListActivity.class)
                .putExtras(TrainerListActivity.getIntentExtras(Prefs.getLong(R.string.pref_default_club_id), true)));
    }

    /**
     * Reads the clubs from the database asynchronously. Exactly one club opens that club's page
     * directly; zero or several open the list through startActivityFromDrawer.
     */
    private void startClubsActivity() {
        ClubService.getInstance().getClubsFromDb()
                .subscribe(new SimpleRxSubscriber<List<Club>>() {

                    @Override
                    public void onNext(List<Club> clubs) {
                        if (clubs.size() == 1) {
                            Intent intent = ClubActivity.createIntent(BaseActivity.this, clubs.get(0).getId());
                            startActivity(intent);
                        } else {
                            Intent intent = ClubsActivity.createIntent(BaseActivity.this, false);
                            MobiFitnessApplication.getInstance().startActivityFromDrawer(BaseActivity.this, intent);
                        }
                    }
                });
    }

    @Override
    public void onBackPressed() {
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Any view attached to the window can supply the token; the toolbar is used because every
        // screen binds it.
        imm.hideSoftInputFromWindow(mToolbar.getWindowToken(), 0);
    }

    @Override
    public void onPositiveButtonClicked(int requestCode, Bundle args) {
        // Only the not-activated dialog needs handling, and it closes the screen because the
        // screen cannot be used unactivated.
        if (requestCode == DIALOG_NOT_ACTIVATED) {
            finish();
        }
    }

    @Override
    public void onNegativeButtonClicked(int requestCode, Bundle args) {
    }

    /**
     * Infers whether the soft keyboard is open by comparing the content view's height with the
     * tallest height seen, which counts as keyboard-free. For example, a change from 1800 to 1000
     * keeps 1800 as full height, so 1000 means open; a change back to 1800 means closed.
     */
    private class KeyboardTracker implements View.OnLayoutChangeListener {

        /**
         * Saved in Prefs so a new screen knows the keyboard-free height before any change;
         * openDrawer treats 0 as not yet measured.
         */
        private int mContentHeight = Prefs.getInt(R.string.pref_content_height_without_keyboard);
        private View mContent;
        private int mPreviousHeight;
        private boolean mWaitingForKeyboardToClose;
        /**
         * Null until the first layout, so that pass records a state without notifying the
         * listener.
         */
        private Boolean mState = null;
        private KeyboardStateListener listener;
        private Handler mHandler;

        private KeyboardTracker() {
            mHandler = new Handler();
            mContent = findViewById(android.R.id.content);
            mContent.addOnLayoutChangeListener(this);
        }

        public void setListener(KeyboardStateListener listener) {
            this.listener = listener;
        }

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            int contentHeight = mContent.getHeight();
            // Skips the first layout, where there is nothing to compare. On any real change the
            // larger of the two heights becomes the keyboard-free height and is saved.
            if (mPreviousHeight > 0 && contentHeight != mPreviousHeight) {
                if (mPreviousHeight < contentHeight) {
                    mContentHeight = contentHeight;
                } else {
                    mContentHeight = mPreviousHeight;
                }
                LogHelper.i(TAG, "content height determined = " + mContentHeight);
                Prefs.putInt(R.string.pref_content_height_without_keyboard, mContentHeight);
            }
            mPreviousHeight = contentHeight;

            // A drawer request made while the keyboard was up is fulfilled once the full height
            // returns, after a 100 ms delay.
            if (mWaitingForKeyboardToClose && mContent.getHeight() == mContentHeight) {
                LogHelper.i(TAG, "keyboard is closed");
                mWaitingForKeyboardToClose = false;
                mHandler.postDelayed(() -> mDrawerLayout.openDrawer(DRAWER_GRAVITY), 100);
            }

            // After the first layout the listener is told the state on every layout pass, whether
            // or not it changed.
            if (mContent.getHeight() == mContentHeight) {
                if (listener != null && mState != null) {
                    listener.onKeyboardStateChanged(false);
                }
                mState = false;
            } else {
                LogHelper.i(TAG, "keyboard opened");
                if (listener != null && mState != null) {
                    listener.onKeyboardStateChanged(true);
                }
                mState = true;
            }

        }

        /**
         * Opens the drawer at once when the full height is unknown or the keyboard is closed;
         * otherwise it waits for onLayoutChange to see the keyboard close. Either way the keyboard
         * is hidden. After one second, if the screen is still in the foreground, the current
         * height is taken as keyboard-free and the drawer is opened.
         */
        private void openDrawer() {
            if (mContentHeight == 0) {
                mDrawerLayout.openDrawer(DRAWER_GRAVITY);
            } else if (mContent.getHeight() == mContentHeight) {
                mDrawerLayout.openDrawer(DRAWER_GRAVITY);
            } else {
                mWaitingForKeyboardToClose = true;
                LogHelper.i(TAG, "waiting for keyboard to close");
                LogHelper.i(TAG, "mContent.getHeight() = " + mContent.getHeight() + " mContentHeight " + mContentHeight);
            }
            hideKeyboard();

            new Handler().postDelayed(() -> {
                if (isInForeground() && !isFinishing()) {
                    if (mContent != null) {
                        mContentHeight = mContent.getHeight();
                    }
                    mDrawerLayout.openDrawer(DRAWER_GRAVITY);
                }
            }, 1000);

        }
    }

    /**
     * Callback for subclasses that registered through trackKeyboardState; true means the keyboard
     * is open.
     */
    interface KeyboardStateListener {
        void onKeyboardStateChanged(boolean open);
    }

    /**
     * Shown by callClub when the default club has no phone number.
     */
    protected void showPhoneIsInvalidDialog() {
        new AlertDialogFragment.AlertDialogBuilder(this)
                .setRequestCode(DIALOG_INVALID_PHONE)
                .setMessage(R.string.message_phone_call_cannot_be_made)
                .setPositiveButtonText(R.string.ok)
                .build()
                .show(getSupportFragmentManager(), null);
    }
}
