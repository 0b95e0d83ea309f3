/*
 * Shows diagnostic values (the test-panel user agent, the stored access token, the last sent push
 * token and the default club id) and a switch for the application-wide API test mode. onCreate
 * shows the loading state and asks the presenter for the cached default club. The presenter calls
 * back onClubLoaded, which reveals the content, fills every field and wires the switch.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.widget.TextView;

import butterknife.BindView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.application.MobiFitnessApplication;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.ViewStateSwitcher;

public class TestPanelActivity extends BaseMvpActivity<TestPanelPresenter> {

    @BindView(R.id.accessToken)
    TextView mAccessToken;

    @BindView(R.id.pushToken)
    TextView mPushToken;

    @BindView(R.id.clubId)
    TextView mClubId;

    @BindView(R.id.userAgent)
    TextView mUserAgentInfo;

    @BindView(R.id.testModeSwitcher)
    SwitchCompat mApiTestModeSwitcher;

    private ViewStateSwitcher mViewStateSwitcher;

    @Override
    protected TestPanelPresenter createPresenter() {
        return new TestPanelPresenter();
    }

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_test_panel, "none", false);
        mViewStateSwitcher = ViewStateSwitcher.createStandardSwitcher(getActivity(), R.id.scrollView, true);
        // Hide the content behind the loading state until onClubLoaded switches back to the main
        // view.
        mViewStateSwitcher.switchToLoading(false);
        getPresenter().loadDefaultClub();
    }

    @SuppressWarnings("ConstantConditions")
    void onClubLoaded(Club defaultClub) {
        mViewStateSwitcher.switchToMain(true);

        mUserAgentInfo.setText(Config.getUserAgentForTestPanel());
        mAccessToken.setText(Prefs.getString(R.string.pref_access_token));
        mPushToken.setText(Prefs.getString(R.string.pref_last_sent_gcm_token));
        // A missing club shows the literal text "null"; a club with id 42 shows "42".
        String mainClubString = defaultClub != null ? defaultClub.getId() + "" : "null";
        mClubId.setText(mainClubString);

        // The initial state is set before the listener is attached, so this setChecked does not
        // write the flag back.
        mApiTestModeSwitcher.setChecked(MobiFitnessApplication.isApiTestingMode());
        // Each toggle writes the new mode straight to the application at once, with no save step.
        mApiTestModeSwitcher.setOnCheckedChangeListener((buttonView, isChecked) -> {
            MobiFitnessApplication.setIsApiTestingMode(isChecked);
        });
    }

}
