/*
 * Lets the user enter an age and, on every change, shows two heart-rate targets derived from a
 * maximum rate of 206.9 − 0.67 × age: 80% for cardio and 70% for fat burning. The stored age
 * arrives from the presenter after the watcher is attached. The age is saved on pause only once
 * that load has happened.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.activity.BaseMvpFragment;
import com.elsanor.mobifitnessdemo.settings.AccountSettings;
import com.elsanor.mobifitnessdemo.settings.AccountSettingsService;
import com.elsanor.mobifitnessdemo.utils.LogHelper;

import java.util.Locale;

public class AchievementPulseFragment extends BaseMvpFragment<AchievementPulsePresenter> {

    @BindView(R.id.age)
    EditText mAgeView;

    @BindView(R.id.cardioPulse)
    TextView mCardioPulse;

    @BindView(R.id.fatBurningPulse)
    TextView mFatBurningPulse;

    private boolean mDataLoaded;

    @Override
    protected AchievementPulsePresenter createPresenter() {
        return new AchievementPulsePresenter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_achievement_pulse, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initBehaviour();

        attachToPresenter();
        getPresenter().loadSettings();
    }

    private void initBehaviour() {

        mAgeView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updatePulseViews();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
        // Skipped until settings are loaded, so an empty field cannot overwrite the stored age.
        if (!mDataLoaded) return;

        AccountSettingsService.getInstance().setAge(getAge());
    }

    private int getAge() {
        try {
            return Integer.parseInt(mAgeView.getText().toString().trim());
        } catch (NumberFormatException e) {
            // Blank or non-numeric input counts as age 0.
            return 0;
        }
    }

    private void updatePulseViews() {
        // For age 30: 206.9 − 20.1 = 186.8, giving cardio 149.44 and fat burning 130.76, shown as
        // 149 and 131.
        double pulse = (206.9 - getAge() * 0.67);
        double cardioPulse = pulse * 0.8;
        double burningFatPulse = pulse * 0.7;

        // Age 0 means there is no usable input, so both targets show 0 instead of 166 and 145.
        if (getAge() == 0) {
            cardioPulse = 0;
            burningFatPulse = 0;
        }
        LogHelper.i("-tag-", "pulse = " + cardioPulse + "  " + burningFatPulse);

        // The US locale keeps digits ASCII whatever the device settings are.
        mCardioPulse.setText(String.format(Locale.US, "%d", round(cardioPulse)));
        mFatBurningPulse.setText(String.format(Locale.US, "%d", round(burningFatPulse)));
    }

    private int round(double value) {
        // Math.round gives a long. Adding 0.1 yields a double, and the int cast truncates it back,
        // so 149.44 becomes 149.
        return (int) (Math.round(value) + 0.1d);
    }


    void onSettingsLoaded(AccountSettings accountSettings) {
        // Setting the flag before setText lets the watcher's refresh and any later pause use the
        // loaded age.
        mDataLoaded = true;
        //здесь мы успешно получили настройки из бд

        mAgeView.setText(accountSettings.getAge() + "");
    }

}
