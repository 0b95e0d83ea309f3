/*
 * Form for adding a personal workout: session count, trainer name, date and time. mDate holds the
 * chosen moment, and the date and time picker callbacks replace parts of it and refresh the two
 * buttons. The presenter is built with the club id from the intent and loads trainer names for
 * autocompletion after attachToPresenter. On the add menu action it receives the trimmed name,
 * mDate and the repeat count. When it reports success, the activity returns RESULT_OK and closes.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.adapters.AutoCompleteWordPrefixAdapter;
import com.elsanor.mobifitnessdemo.dialogs.DatePickerDialogFragment;
import com.elsanor.mobifitnessdemo.dialogs.TimePickerDialogFragment;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.SpellingResHelper;
import com.elsanor.mobifitnessdemo.utils.TimeUtils;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;
import com.elsanor.mobifitnessdemo.views.AppSpinner;
import com.elsanor.mobifitnessdemo.views.SpinnerStyleButton;
import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class AddPersonalWorkoutActivity extends BaseMvpActivity<AddPersonalWorkoutPresenter> implements
        DatePickerDialogFragment.OnDatePickerResultListener,
        TimePickerDialogFragment.OnTimePickerResultListener {

    private static final String PARAM_CLUB_ID = "club_id";

    @BindView(R.id.workoutCount)
    AppSpinner mWorkoutCountSpinner;
    @BindView(R.id.trainer)
    MaterialAutoCompleteTextView mTrainerView;
    @BindView(R.id.date)
    SpinnerStyleButton mDateButton;
    @BindView(R.id.time)
    SpinnerStyleButton mTimeButton;
    @BindView(R.id.labelNumbersOfClasses)
    TextView mLabelNumbersOfClasses;

    /**
     * Marked non-null but assigned only in onCreate, so nothing may read it before that point.
     */
    @NonNull
    private DateTime mDate;

    public static Intent createIntent(Context context, long clubId) {
        return new Intent(context, AddPersonalWorkoutActivity.class)
                .putExtra(PARAM_CLUB_ID, clubId);
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_add_personal_workout, "none", true);
        getToolbar().setNavigationIcon(R.drawable.ic_close_white_24dp);

        // Starts from the current time passed through TimeUtils.getDateWithoutSeconds. It must be
        // set before initViews, which formats it.
        mDate = TimeUtils.getDateWithoutSeconds(new DateTime());

        initViews();
        attachToPresenter();

        getPresenter().loadTrainers();
    }

    private void initViews() {
        // The spinner entries come from personal_classes_count, whose order must match the
        // position table in getRepeatCount.
        mWorkoutCountSpinner.setAdapter(ViewUtils.getSpinnerAdapter(this, SpellingResHelper.getStringArray(R.array.personal_classes_count)));
        updateDateTime();

        mTrainerView.setImeActionLabel(null, EditorInfo.IME_ACTION_DONE);
        // Every editor action, not only Done, hides the keyboard and is reported as handled.
        mTrainerView.setOnEditorActionListener((v, actionId, event) -> {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mTrainerView.getWindowToken(), 0);
            return true;
        });

        mLabelNumbersOfClasses.setText(SpellingResHelper.getString(R.string.number_of_classes));
    }

    private void updateDateTime() {
        // The date button shows a text such as "Tue, 5 March" in the default locale, and the time
        // button uses the locale's short time style.
        mDateButton.setText(mDate.toString("EEE, d MMMM"));
        mTimeButton.setText(mDate.toString(DateTimeFormat.shortTime()));
    }

    @Override
    public String getActivityTitle() {
        String title = super.getActivityTitle();
        // When the base class returns a null title, the string resource is used instead.
        return title == null ? SpellingResHelper.getString(R.string.activity_title_add_personal_class) : title;
    }

    @Override
    protected AddPersonalWorkoutPresenter createPresenter() {
        return new AddPersonalWorkoutPresenter(getIntentExtraClubId());
    }

    private long getIntentExtraClubId() {
        // Falls back to the stored default club id both when there is no intent and when the
        // intent lacks the extra.
        return getIntent() == null ? Prefs.getLong(R.string.pref_default_club_id) : getIntent().getLongExtra(PARAM_CLUB_ID, Prefs.getLong(R.string.pref_default_club_id));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_personal_workout_activity_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // Every item other than add goes to the base class's handling.
        if (itemId != R.id.menu_add) {
            return super.onOptionsItemSelected(item);
        }

        save();

        return true;
    }

    private void save() {
        final String trainerName = mTrainerView.getText().toString().trim();
        // The name is passed as typed after trimming, so an empty field reaches the presenter as
        // an empty string.
        getPresenter().saveItem(trainerName, mDate, getRepeatCount());
    }

    private int getRepeatCount() {
        // Maps spinner positions 0 to 5 to 1, 2, 3, 5, 10 and 20 sessions, so position 3 gives 5.
        // Any other position throws.
        switch (mWorkoutCountSpinner.getSelectedItemPosition()) {
            case 0: {
                return 1;
            }
            case 1: {
                return 2;
            }
            case 2: {
                return 3;
            }
            case 3: {
                return 5;
            }
            case 4: {
                return 10;
            }
            case 5: {
                return 20;
            }
            default: {
                throw new RuntimeException();
            }
        }
    }

    /**
     * Called by the presenter once the save completes. RESULT_OK tells the calling screen that a
     * workout was added.
     */
    void onItemSaved() {
        setResult(RESULT_OK);
        finish();
    }

    void onTrainersLoaded(List<String> trainers) {
        mTrainerView.setAdapter(new AutoCompleteWordPrefixAdapter(this,
                android.R.layout.simple_dropdown_item_1line,
                trainers));
    }

    @OnClick(R.id.date)
    public void onDateClicked() {
        // Request code 0 is not checked by the result callbacks in this class. The month passed in
        // is Joda's 1–12 value, which is the range withMonthOfYear accepts on the way back.
        DatePickerDialogFragment.newInstance(0, mDate.getYear(), mDate.getMonthOfYear(), mDate.getDayOfMonth())
                .show(getSupportFragmentManager(), null);
    }

    @OnClick(R.id.time)
    public void onTimeClicked() {
        TimePickerDialogFragment
                .newInstance(0, mDate.getHourOfDay(), mDate.getMinuteOfHour())
                .show(getSupportFragmentManager(), null);
    }

    @Override
    public void onTimePickerResult(int requestCode, int hourOfDay, int minute) {
        mDate = mDate.withHourOfDay(hourOfDay).withMinuteOfHour(minute);
        updateDateTime();
    }

    @Override
    public void onDatePickerResult(int requestCode, int year, int monthOfYear, int dayOfMonth) {
        // Applied in the order year, month, day. For example, starting from 31 January and picking
        // 15 February, withMonthOfYear first clamps the date to 28 or 29 February, then
        // withDayOfMonth sets 15. The time of day is kept.
        mDate = mDate.withYear(year).withMonthOfYear(monthOfYear).withDayOfMonth(dayOfMonth);
        updateDateTime();
    }
}
