/*
 * Base screen for a card request form in which the user picks a start and end date, with phone,
 * name and card fields filled from account settings that a CardActionPresenter loads. onCreate
 * sets date limits from the franchise's minimum freeze days and decides how the card field
 * behaves. onResume shows a loading state and asks the presenter for settings, and
 * onSettingsLoaded fills the form. The date buttons open a picker whose answer returns through
 * onDatePickerResult. The send menu item checks phone and name before the subclass's sendForm
 * runs, and onFormSent closes the screen with RESULT_OK.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.dialogs.DatePickerDialogFragment;
import com.elsanor.mobifitnessdemo.settings.AccountSettings;
import com.elsanor.mobifitnessdemo.utils.TimeUtils;
import com.elsanor.mobifitnessdemo.utils.Utils;
import com.elsanor.mobifitnessdemo.utils.ViewStateSwitcher;
import com.rengwuxian.materialedittext.MaterialEditText;

import org.joda.time.DateTime;

public abstract class BaseCardActionActivity extends BaseMvpActivity<CardActionPresenter>
        implements DatePickerDialogFragment.OnDatePickerResultListener {

    /**
     * Label for the minimum freeze days; it is hidden when the franchise defines none.
     */
    @BindView(R.id.minSuspendDays)
    TextView minSuspendDays;
    @BindView(R.id.fromDate)
    Button mFromDateButton;
    @BindView(R.id.toDate)
    Button mToDateButton;
    @BindView(R.id.phone)
    MaterialEditText mPhone;
    @BindView(R.id.card)
    MaterialEditText mCard;
    @BindView(R.id.userName)
    MaterialEditText mUserName;
    /**
     * The start date is kept at the start of a day; the end date is set to the last second of a
     * day.
     */
    protected DateTime mFromDate;
    protected DateTime mToDate;
    /**
     * Switches the content container between its loading and main states.
     */
    private ViewStateSwitcher mViewStateSwitcher;

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_card_action, "none", false);
        getToolbar().setNavigationIcon(R.drawable.ic_close_white_24dp);
        mViewStateSwitcher = ViewStateSwitcher.createStandardSwitcher(this, R.id.contentContainer, true);

        // A missing minimum counts as zero days for the label text.
        Integer minFreezeDays = mFranchiseSettings.getFranchise().getMinFreezeDays();
        if (minFreezeDays == null) {
            minFreezeDays = 0;
        }
        minSuspendDays.setVisibility(mFranchiseSettings.isMinFreezeDaysDefined() ? View.VISIBLE : View.GONE);
        if (mFranchiseSettings.isMinFreezeDaysDefined()) {
            minSuspendDays.setText(getString(R.string.minimum_suspend_days_template, minFreezeDays));
        }

        // mFromDate must be set before getMinToDate runs, because that method builds on it.
        mFromDate = getMinFromDate();
        mToDate = getMinToDate();
        // With no customer scheme, or with cards disabled, the card label and field are hidden.
        // When the card number is password protected, the field stays visible but refuses focus
        // and swallows every touch, so it can't be edited.
        if (mFranchiseSettings.getFranchise().getCustomerScheme() == null
                || !mFranchiseSettings.getFranchise().getCustomerScheme().isCardEnabled()) {
            findViewById(R.id.card_label).setVisibility(View.GONE);
            mCard.setVisibility(View.GONE);
        } else if (Config.isCardNumberPasswordProtected()) {
            mCard.setFocusable(false);
            mCard.setFocusableInTouchMode(false);
            mCard.setOnTouchListener((v, event) -> true);
        }
        attachToPresenter();
    }

    /**
     * The earliest start is tomorrow with the time removed, so today can't be picked.
     */
    protected DateTime getMinFromDate() {
        return TimeUtils.getDateWithoutTime(DateTime.now().plusDays(1));
    }

    /**
     * Adds the minimum freeze days to the current start date, drops the time and steps back one
     * second; with a start on the 10th and a minimum of 3 days, the result is one second before
     * the 13th.
     */
    protected DateTime getMinToDate() {
        Integer minFreezeDays = mFranchiseSettings.getFranchise().getMinFreezeDays();
        if (minFreezeDays == null) {
            minFreezeDays = 0;
        }
        return TimeUtils.getDateWithoutTime(new DateTime(mFromDate).plusDays(minFreezeDays)).plusSeconds(-1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The loading state shows on every resume until onSettingsLoaded switches to the form.
        mViewStateSwitcher.switchToLoading(false);
        getPresenter().loadSettings();
    }

    /**
     * Runs once the account settings are loaded; it shows the form, fills the three text fields
     * and refreshes the date button labels.
     */
    void onSettingsLoaded(AccountSettings accountSettings) {
        mViewStateSwitcher.switchToMain(true);
        mCard.setText(accountSettings.getCard());
        mUserName.setText(accountSettings.getUserName());
        mPhone.setText(accountSettings.getPhone());
        updateDateTime();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.send_button_activity_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_send) {
            onSendClick();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Both values are trimmed, so blank input counts as empty; phone is checked first, so when
     * both are empty only the phone message appears.
     */
    private void onSendClick() {
        String userName = mUserName.getText().toString().trim();
        String phone = mPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, R.string.phone_is_required, Toast.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(userName)) {
            Toast.makeText(this, R.string.your_name_is_required, Toast.LENGTH_LONG).show();
            return;
        }
        sendForm();
    }

    /**
     * Called only after the phone and name checks have passed.
     */
    protected abstract void sendForm();

    /**
     * RESULT_OK tells the calling screen that the form was sent.
     */
    void onFormSent() {
        setResult(RESULT_OK);
        finish();
    }


    private void updateDateTime() {
        mFromDateButton.setText(getString(R.string.from_date, formatDate(mFromDate)));
        mToDateButton.setText(getString(R.string.to_date, formatDate(mToDate)));
    }

    private String formatDate(DateTime date) {
        // Joda pattern giving the short day name, the day number and the short month, such as
        // "Mon, 5 Mar".
        return date.toString("EEE, d MMM");
    }

    /**
     * Each button opens the picker at its own current date with its own lower bound; the end date
     * picker also shows the minimum freeze message when one is defined. The view id goes into the
     * dialog and comes back in onDatePickerResult to tell the two buttons apart.
     */
    @OnClick({R.id.fromDate, R.id.toDate})
    public void onDateClicked(View view) {
        DateTime minDate;
        DateTime dateTime;
        String minDaysMessage = null;
        switch (view.getId()) {
            case R.id.fromDate:
                dateTime = mFromDate;
                minDate = getMinFromDate();
                break;
            case R.id.toDate:
                dateTime = mToDate;
                minDate = getMinToDate();
                if (mFranchiseSettings.isMinFreezeDaysDefined()) {
                    minDaysMessage = getString(R.string.minimum_freeze_days_template, Utils.getDays(this, mFranchiseSettings.getFranchise().getMinFreezeDays()));
                }
                break;
            default:
                // Only the two ids bound in the annotation can reach this method.
                throw new RuntimeException();
        }
        DatePickerDialogFragment.newInstance(view.getId(),
                        minDaysMessage,
                        dateTime.getYear(),
                        dateTime.getMonthOfYear(),
                        dateTime.getDayOfMonth(),
                        minDate,
                        null)
                .show(getSupportFragmentManager(), null);
    }

    @Override
    public void onDatePickerResult(int dateViewId, int year, int month, int day) {
        // The picked year, month and day replace those of the current time, and the time part is
        // set below for each case.
        DateTime date = TimeUtils.getDateWithoutSeconds(DateTime.now()).withYear(year).withMonthOfYear(month).withDayOfMonth(day);
        switch (dateViewId) {
            case R.id.fromDate:
                mFromDate = TimeUtils.getDateWithoutTime(date);
                // keep the end date at least the minimum freeze period after the start date
                if (mFranchiseSettings.isMinFreezeDaysDefined() && mToDate.isBefore(getMinToDate())) {
                    mToDate = getMinToDate();
                }
                break;
            case R.id.toDate:
                // The picked end day becomes its last second, through getEndOfDay.
                mToDate = getEndOfDay(date);
                break;
            default:
                throw new RuntimeException();
        }
        updateDateTime();
    }

    /**
     * Example: 14:30 on the 12th becomes 14:30 on the 13th, then midnight of the 13th, then
     * 23:59:59 on the 12th.
     */
    private DateTime getEndOfDay(DateTime date) {
        return date.plusDays(1).withMillisOfDay(0).plusSeconds(-1);
    }
}
