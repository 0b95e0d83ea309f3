/*
 * Home screen that hosts StartFragment under a tag and adds a toolbar menu. Depending on franchise
 * settings, the menu shows either a call-club action or share options. Instagram and Foursquare
 * sharing go through fragments attached here, Facebook through a lazily created controller, and
 * Twitter and VK through activities started for a result. onActivityResult and the Facebook
 * callback then award points through the presenter. On creation it also refreshes two application
 * lists and warns when the device looks rooted.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.application.MobiFitnessApplication;
import com.elsanor.mobifitnessdemo.fragment.FoursquareFragment;
import com.elsanor.mobifitnessdemo.fragment.InstagramShareFragment;
import com.elsanor.mobifitnessdemo.fragment.LoyaltyTutorialController;
import com.elsanor.mobifitnessdemo.fragment.StartFragment;
import com.elsanor.mobifitnessdemo.logic.ShareLogic;
import com.elsanor.mobifitnessdemo.snackbar.Snackbar;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.RootUtil;
import com.elsanor.mobifitnessdemo.utils.SettingsWrapper;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class StartActivity extends BaseMvpActivity<StartActivityPresenter> implements FacebookShareController.FacebookShareListener {

    private InstagramShareFragment mInstagramShareFragment;
    private FacebookShareController mFacebookShareController;
    private FoursquareFragment mFoursquareFragment;

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_start, "home", true);

        MobiFitnessApplication.refreshAuthProtectedList();
        MobiFitnessApplication.refreshActivationNeededList();

        restoreActionBar();
        // The tag set here is what onOptionsItemSelected looks up before it handles any menu item.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.activity_container, new StartFragment(), StartFragment.class.getSimpleName())
                .commit();

        // These references back the Instagram and Foursquare menu items, so they must be set
        // before the menu can be used.
        mInstagramShareFragment = ViewUtils.findOrAddFragment(this, InstagramShareFragment.class);
        mFoursquareFragment = ViewUtils.findOrAddFragment(this, FoursquareFragment.class);
        LoyaltyTutorialController.init((ViewGroup) findViewById(android.R.id.content));

        checkRootAccess();
    }

    private void checkRootAccess() {
        if (RootUtil.isDeviceRooted()) {
            // The dialog only informs the user. Nothing here blocks the rest of the screen.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.root_alert_title)
                    .setMessage(R.string.root_alert_message)
                    .create()
                    .show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.start_activity_menu, menu);
        // The call and share items are mutually exclusive. For example, call off with social
        // networks enabled shows share, while call on hides share whatever the config says.
        boolean showCallButton = mFranchiseSettings.getFranchise().isCallButtonAtHomeScreenNeeded();
        boolean showShareMenuItem = !showCallButton && Config.isSocialNetworksEnabled();

        menu.findItem(R.id.menu_call_club).setVisible(showCallButton);
        menu.findItem(R.id.menu_share).setVisible(showShareMenuItem);
        // Icons are tinted only when the share submenu is visible.
        if (showShareMenuItem) {
            menu.findItem(R.id.menu_share_facebook).setIcon(getTintedIcon(R.drawable.ic_facebook_box_grey600_24dp));
            menu.findItem(R.id.menu_share_twitter).setIcon(getTintedIcon(R.drawable.ic_twitter_box_grey600_24dp));
            menu.findItem(R.id.menu_share_vk).setIcon(getTintedIcon(R.drawable.ic_vk_24dp));
            menu.findItem(R.id.menu_share_instagram).setIcon(getTintedIcon(R.drawable.ic_instagram_grey600_24dp));
            menu.findItem(R.id.menu_share_foursquare).setIcon(getTintedIcon(R.drawable.ic_foursquare_grey600_24dp));
        }

        return true;
    }

    private Drawable getTintedIcon(int id) {
        // Tinted with the icon colour from the stored colour settings.
        return ViewUtils.getTintedDrawable(this, id, Prefs.getColorSettings().getIconColor());
    }

    private void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Makes the action bar background transparent. Nothing changes when there is no
            // support action bar.
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem optionsItem) {
        StartFragment fragment = (StartFragment) getSupportFragmentManager().findFragmentByTag(StartFragment.class.getSimpleName());
        // Until StartFragment is attached under its tag, every item falls through to the base
        // class.
        if (fragment == null) {
            return super.onOptionsItemSelected(optionsItem);
        } else {
            // The wrapper is built on each selection, so it reflects the franchise settings at
            // that moment.
            SettingsWrapper wrapper = new SettingsWrapper(mFranchiseSettings);
            switch (optionsItem.getItemId()) {
                case R.id.menu_call_club:
                    callClub();
                    return true;
                case R.id.menu_share_facebook:
                    ShareLogic.shareFacebook(getFacebookController(), wrapper.getSiteUrl(), null, null, null);
                    return true;
                case R.id.menu_share_twitter:
                    ShareLogic.shareTwitter(this, TwitterShareActivity.getIntentExtras(wrapper.getTwitterHashTag(), wrapper.getSiteUrl(), null, wrapper.getTwitterHashTag(), wrapper.getSiteUrl()));
                    return true;
                case R.id.menu_share_vk:
                    ShareLogic.shareVk(this, VkShareActivity.getIntentExtras(wrapper.getVkHashTag(), wrapper.getSiteUrl(), null, wrapper.getVkHashTag(), wrapper.getSiteUrl()));
                    return true;
                case R.id.menu_share_instagram: {
                    // The list holds the Instagram hash tag followed by the site URL.
                    List<String> hashTags = new ArrayList<>();
                    hashTags.add(wrapper.getInstagramHashTag());
                    hashTags.add(wrapper.getSiteUrl());
                    mInstagramShareFragment.startSharing(wrapper.getInstagramHashTag(), null, hashTags);
                    return true;
                }
                case R.id.menu_share_foursquare:
                    mFoursquareFragment.starCheckIn();
                    return true;
                default:
                    return super.onOptionsItemSelected(optionsItem);
            }
        }
    }

    private FacebookShareController getFacebookController() {
        // Created on the first Facebook share. Until then, onActivityResult has nothing to forward
        // to.
        if (mFacebookShareController == null) {
            mFacebookShareController = new FacebookShareController(this, this);
        }
        return mFacebookShareController;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded before the result-code check, so the Facebook controller also sees cancelled
        // results.
        if (mFacebookShareController != null) {
            mFacebookShareController.onActivityResult(requestCode, resultCode, data);
        }
        // Any result other than OK stops here, with no message and no points.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Both shares show the success message, and points are added only when the result asks
            // for it.
            case ShareLogic.REQUEST_SHARE_VK:
            case ShareLogic.REQUEST_SHARE_TWITTER:
                Snackbar.with(this).message(R.string.shared_successfully_message).show();
                if (data != null && data.getExtras() != null && data.getExtras().getBoolean("RESULT_SHOULD_GIVE_POINTS")) {
                    // The source key is "vk_post" or "twitter_post". Facebook uses "facebook_post"
                    // from onFacebookShareSuccess instead.
                    String source = requestCode == ShareLogic.REQUEST_SHARE_VK ? "vk_post" : "twitter_post";
                    getPresenter().addPoints(source);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected StartActivityPresenter createPresenter() {
        return new StartActivityPresenter();
    }

    @Override
    public void onFacebookShareSuccess() {
        // Facebook points are awarded from the controller callback, not from onActivityResult.
        getPresenter().addPoints("facebook_post");
    }

    @Override
    public String getActivityTitle() {
        // An empty title, so no text appears over the home screen's transparent bar.
        return "";
    }

    @Override
    protected boolean hasShadowView() {
        return false;
    }

    @Override
    protected boolean toolbarHasElevation() {
        return false;
    }
}
