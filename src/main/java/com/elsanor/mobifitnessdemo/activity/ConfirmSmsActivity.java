/*
 * Screen where the user enters the six-digit SMS code sent to the phone number in the intent. Six
 * typed characters fade in a progress bar and pass the code to ConfirmSmsPresenter. The presenter
 * reports back through onConfirmResult, onConfirmError, onNeedRegistration, onSmsSend or
 * onGetSmsError. A RepeatConfirmSmsTimer keeps the send-again link disabled during its countdown,
 * and its remaining time is saved so a recreated screen resumes the countdown. A confirmed code
 * sets RESULT_OK and finishes once the success animation ends.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.Utils;
import com.elsanor.mobifitnessdemo.views.RepeatConfirmSmsTimer;

public class ConfirmSmsActivity extends BaseMvpActivity<ConfirmSmsPresenter> {
    private static final String EXTRA_LOGIN = "EXTRA_LOGIN";
    /**
     * Bundle key for the countdown time left; 0 means the timer had finished or never existed.
     */
    private static final String TIME_VALUE = "TIME_VALUE";
    private static final String EXTRA_CARD = "EXTRA_CARD";
    private static final String EXTRA_STATUS = "EXTRA_STATUS";

    @BindView(R.id.activity_confirm_sms_title)
    TextView mConfirmTitleTextView;
    @BindView(R.id.activity_confirm_sms_progress_bar)
    ProgressBar mProgressBar;
    @BindView(R.id.activity_confirm_sms_result)
    ImageView mResultImageView;
    @BindView(R.id.activity_confirm_sms_view)
    EditText mConfirmSmsEditText;
    @BindView(R.id.activity_confirm_repeat_timer)
    TextView mMessageTextView;
    @BindView(R.id.activity_confirm_sms_send_again)
    TextView mSendSmsAgainTextView;

    private String mConfirmPhone;
    /**
     * Outcome of the last code check, read again when the progress bar fade-out ends.
     */
    private boolean mConfirmSuccess;
    private RepeatConfirmSmsTimer mRepeatConfirmSmsTimer;

    public static Intent createIntent(Context context, String login) {
        return new Intent(context, ConfirmSmsActivity.class)
                .putExtra(EXTRA_LOGIN, login);
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_confirm_sms, "none", false);

        // Without this extra, mConfirmPhone stays null, the title is formatted with null, and
        // onSendSms sends nothing.
        if (getIntent().getStringExtra(EXTRA_LOGIN) != null)
            mConfirmPhone = getIntent().getStringExtra(EXTRA_LOGIN);

        mConfirmTitleTextView.setText(getString(R.string.activity_confirm_info, mConfirmPhone));

        if (mConfirmSuccess)
            setResult(Activity.RESULT_OK);
        else {
            initBehavior();
            mSendSmsAgainTextView.setEnabled(false);

            // A fresh screen starts the full countdown of 2 * 60 * 1000 = 120000 ms; a recreated
            // one resumes from the saved remaining time.
            long end = 0;

            if (savedInstanceState != null) {
                end = savedInstanceState.getLong(TIME_VALUE);
            } else
                end = 2 * 60 * 1000;

            // A saved 0 means the countdown had already ended, so the send-again link is enabled
            // at once and no timer is started.
            if (end != 0) {
                mRepeatConfirmSmsTimer = new RepeatConfirmSmsTimer(mSendSmsAgainTextView,
                        mMessageTextView,
                        end);
                mRepeatConfirmSmsTimer.start();
            } else {
                onGetSmsError();
            }
        }
    }

    @Override
    protected void setSoftInputMode() {
    }

    public void initBehavior() {
        mConfirmSmsEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Exactly six characters submits the code. Any running animation on the previous
                // result image is cancelled and the image is hidden before the progress bar fades
                // in.
                if (s.length() == 6) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    Animation animation = mResultImageView.getAnimation();
                    if (animation != null)
                        animation.cancel();
                    mResultImageView.setAlpha(0.0f);
                    mProgressBar.animate()
                            .setDuration(100)
                            .alpha(1.0f)
                            .setInterpolator(new AccelerateInterpolator())
                            .start();

                    // parseInt throws NumberFormatException if the six characters are not all
                    // digits. A code with a leading zero, such as 012345, arrives as 12345.
                    getPresenter().sendCode(Integer.parseInt(s.toString()));
                } else if (s.length() > 6) {
                    // Longer input, such as pasted SMS text, is reduced by Utils.getCodeFromText
                    // and written back. setText fires this watcher again, which then acts on the
                    // new length.
                    String code = Utils.getCodeFromText(s).toString();
                    mConfirmSmsEditText.setText(code);
                    // Places the cursor after the replaced text.
                    mConfirmSmsEditText.setSelection(mConfirmSmsEditText.getText().length());
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stays 0 when there is no timer or it has finished, which onCreate reads as "enable
        // send-again now".
        long endTime = 0;
        if (mRepeatConfirmSmsTimer != null) {
            if (!mRepeatConfirmSmsTimer.isFinished()) {
                endTime = mRepeatConfirmSmsTimer.getRemainingTime();
            }
        }
        outState.putLong(TIME_VALUE, endTime);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        if (mRepeatConfirmSmsTimer != null) {
            // Stops the countdown when the screen is destroyed.
            mRepeatConfirmSmsTimer.cancel();
        }
        super.onDestroy();
    }

    @OnClick(R.id.activity_confirm_sms_send_again)
    public void onSendSms() {
        // Clears the typed code before asking for a new SMS for the normalised number.
        mConfirmSmsEditText.setText("");
        if (mConfirmPhone != null) {
            getPresenter().resendSms(Utils.clearPhoneNumber(mConfirmPhone));
        }
    }

    void onConfirmResult(boolean result) {
        // Stored so the fade-out listener can pick the matching result image once the progress bar
        // is gone.
        mConfirmSuccess = result;
        mProgressBar.animate().setDuration(200)
                .alpha(0.0f)
                .setInterpolator(new AccelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        showResultImage(mConfirmSuccess);
                    }
                }).start();
    }

    private void showResultImage(final boolean result) {
        if (!result) {
            // Only a failure sets a colour filter; the success branch sets none.
            mResultImageView.setColorFilter(Prefs.getColorSettings().getWarningColor());
        }
        mResultImageView.setImageResource(result ? R.drawable.ic_success : R.drawable.ic_close_white_24dp);
        mResultImageView.animate().setDuration(500)
                .alpha(1.0f)
                .setInterpolator(new DecelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // On success, the screen closes with RESULT_OK only after the image has
                        // fully faded in; on failure, the send-again link is enabled.
                        if (result) {
                            setResult(Activity.RESULT_OK);
                            finish();
                        } else {
                            onGetSmsError();
                        }
                    }
                }).start();
    }

    @Override
    protected ConfirmSmsPresenter createPresenter() {
        return new ConfirmSmsPresenter();
    }

    public void onNeedRegistration(boolean status, String result){
        // Returns the card value and status to the caller in the result intent under EXTRA_CARD
        // and EXTRA_STATUS.
        Intent intent=new Intent();
        intent.putExtra(EXTRA_CARD, result);
        intent.putExtra(EXTRA_STATUS, status);
        // result code telling the caller that registration is required
        setResult(RESULT_NEED_REGISTRATION, intent);
        finish();
    }

    public void onConfirmError() {
        // A wrong code is shown by recolouring the input and fading out the progress bar; the
        // entered text stays in place.
        mConfirmSmsEditText.setTextColor(Prefs.getColorSettings().getWarningColor());
        mProgressBar.animate().setDuration(200)
                .alpha(0.0f)
                .setInterpolator(new AccelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }
                }).start();
    }

    public void onSmsSend() {
        // Each successful send starts a new two-minute (120000 ms) countdown, replacing the
        // field's earlier timer, and keeps the send-again link disabled.
        mRepeatConfirmSmsTimer = new RepeatConfirmSmsTimer(mSendSmsAgainTextView, mMessageTextView, 2 * 60 * 1000);
        mRepeatConfirmSmsTimer.start();
        mMessageTextView.setVisibility(View.VISIBLE);
        mSendSmsAgainTextView.setTextColor(Prefs.getColorSettings().getTextSecondaryColor());
        mSendSmsAgainTextView.setEnabled(false);
    }

    public void onGetSmsError() {
        if (mRepeatConfirmSmsTimer != null) {
            // Runs the timer's onFinish handler at once instead of waiting for the countdown to
            // expire.
            mRepeatConfirmSmsTimer.onFinish();
        }
        mMessageTextView.setVisibility(View.GONE);
        mSendSmsAgainTextView.setEnabled(true);
        mSendSmsAgainTextView.setTextColor(Prefs.getColorSettings().getAccentColor());
    }
}
