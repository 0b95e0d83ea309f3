/*
 * Lets the user enter current weight, desired weight and height, and shows the resulting body mass
 * index as two-decimal text and on a BmiView after every text change. Weight fields accept only
 * values from 0 to 150 with at most two decimals. Stored values come from the presenter after the
 * listeners are attached. Until they arrive mDataLoaded stays false and nothing is written back.
 * Once loaded, weights are saved when the weight field loses focus, and weights plus height are
 * saved on every pause.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.activity.BaseMvpFragment;
import com.elsanor.mobifitnessdemo.activity.BmiHelpActivity;
import com.elsanor.mobifitnessdemo.activity.WeightChartActivity;
import com.elsanor.mobifitnessdemo.settings.AccountSettings;
import com.elsanor.mobifitnessdemo.settings.AccountSettingsService;
import com.elsanor.mobifitnessdemo.utils.Utils;
import com.elsanor.mobifitnessdemo.views.BmiView;

import java.util.Locale;

public class AchievementCalculatorFragment extends BaseMvpFragment<AchievementCalculatorPresenter> {
    private static final int MIN_WEIGHT = 0;
    private static final int MAX_WEIGHT = 150;


    @BindView(R.id.desiredWeight)
    EditText mDesiredWeightView;

    @BindView(R.id.weight)
    EditText mWeightView;

    @BindView(R.id.height)
    EditText mHeightView;

    @BindView(R.id.bmi)
    TextView mBmiText;

    @BindView(R.id.bmiView)
    BmiView mBmiView;


    /**
     * Set only in onSettingsLoaded. It guards every write to AccountSettingsService, so empty
     * fields cannot overwrite stored values before those values are shown.
     */
    private boolean mDataLoaded;


    @Override
    protected AchievementCalculatorPresenter createPresenter() {
        return new AchievementCalculatorPresenter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_achievement_calculator, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners are attached before loading, so the setText calls in onSettingsLoaded pass
        // through the weight filters and fire the watcher, which fills in the BMI without a
        // separate call.
        initBehaviour();

        attachToPresenter();
        getPresenter().loadSettings();
    }

    private void initBehaviour() {
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateBmi();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        mDesiredWeightView.addTextChangedListener(watcher);
        mWeightView.addTextChangedListener(watcher);
        mHeightView.addTextChangedListener(watcher);

        setWeightFilter(mDesiredWeightView);
        setWeightFilter(mWeightView);

        mWeightView.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                // сохранить изменения в настройках
                if (mDataLoaded) AccountSettingsService.getInstance().setWeight(getWeight(), getDesiredWeight());
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
        if (!mDataLoaded) return;

        AccountSettingsService.getInstance().setWeight(getWeight(), getDesiredWeight());
        AccountSettingsService.getInstance().setHeight(getHeight());
    }


    private float getDesiredWeight() {
        return parseFloat(mDesiredWeightView);
    }

    private float getWeight() {
        return parseFloat(mWeightView);
    }

    private int getHeight() {
        return parseInt(mHeightView);
    }

    /**
     * Blank or non-numeric text counts as 0; for example, an empty height field gives 0.
     */
    private int parseInt(EditText view) {
        try {
            return Integer.parseInt(view.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private float parseFloat(EditText view) {
        // A comma is accepted as the decimal separator, so "72,5" parses as 72.5.
        String stringValue = view.getText().toString().trim().replace(',', '.');
        try {
            return Float.parseFloat(stringValue);
        } catch (NumberFormatException e) {
            // некорректный ввод учитываем как вес 0
            return 0;
        }
    }


    private void updateBmi() {
        int height = getHeight();
        float meterHeight = height / 100f;
        // Converts centimetres to metres, then divides weight by height squared: 81 kg at 180 cm
        // gives 81 / 1.8 / 1.8 = 25.00. A zero height, including an unparsable one, shows 0
        // instead of dividing by zero.
        float value = meterHeight == 0 ? 0 : getWeight() / meterHeight / meterHeight;

        // Uses default locale formatting, so the decimal mark may be a comma.
        mBmiText.setText(String.format(Locale.getDefault(), "%.2f", value));
        mBmiView.setValue(value);
    }

    @OnClick({R.id.helpButton1, R.id.helpButton2})
    public void onInfoClicked() {
        //открыть активити с описанием
        startActivity(new Intent(getActivity(), BmiHelpActivity.class));
    }

    @OnClick(R.id.chartButton)
    public void onShowWeightChartClicked() {
        //пользователь хочет увидеть график как менялся его вес
        startActivity(new Intent(getActivity(), WeightChartActivity.class));
    }

    void onSettingsLoaded(AccountSettings accountSettings) {
        // The flag is set before the fields are filled, so any focus change or pause from then on
        // saves the edited values.
        mDataLoaded = true;
        //здесь мы успешно получили настройки из бд
        mDesiredWeightView.setText(Utils.formatWeight(accountSettings.getDesiredWeight()));
        mWeightView.setText(Utils.formatWeight(accountSettings.getWeight()));

        mHeightView.setText(accountSettings.getHeight() + "");
    }

    private void setWeightFilter(EditText editText) {
        editText.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                String old = dest.toString();
                CharSequence ret = old.subSequence(dstart, dend);
                CharSequence newDest = source.subSequence(start, end);
                // Builds the text as it would read after the edit. Returning null accepts the
                // edit, while returning ret, the text being replaced, keeps the field unchanged.
                final String result = old.substring(0, dstart) + newDest + old.substring(dend);
                // An emptied field is allowed, so the user can clear it.
                if (result.isEmpty()) return null;
                String number = result.replace(',', '.');
                float weight = 0;
                try {
                    weight = Float.parseFloat(number);
                } catch (NumberFormatException nfe) {
                    // Rejects anything Float cannot parse, such as "-" or a lone "."; "72." still
                    // parses as 72 and is allowed.
                    return ret;
                }
                if (weight < MIN_WEIGHT || weight > MAX_WEIGHT) return ret;
                int separator = number.indexOf('.');

                // Rejects more than two digits after the separator: in "72.534" the separator is
                // at index 2, which is below 6 − 3, while "72.53" passes.
                if (separator >= 0 && separator < number.length() - 3) return ret;

                return null;
            }
        }});
    }
}
