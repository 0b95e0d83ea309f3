/*
 * Lets the user request a password reset by phone number. The phone field takes its input pattern
 * from the franchise country, and the button is enabled only while that field is filled. A click
 * either hands the full number to the presenter or, when LoginService refuses a new SMS request
 * for now, shows a toast with the seconds left. The presenter calls onRestoreSuccess when the
 * request succeeds, which opens a dialog, and confirming that dialog closes the screen.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.services.LoginService;
import com.elsanor.mobifitnessdemo.dialogs.AlertDialogFragment;
import com.elsanor.mobifitnessdemo.views.PatternedEditText;

public class RestorePasswordActivity extends BaseMvpActivity<RestorePasswordPresenter>
        implements AlertDialogFragment.AlertDialogListener {
    @BindView(R.id.phone)
    PatternedEditText mPhoneView;
    @BindView(R.id.restorePasswordButton)
    Button mRestorePasswordButton;

    @Override
    protected RestorePasswordPresenter createPresenter() {
        return new RestorePasswordPresenter();
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_restore_password, "none", false);
        // mPhoneView and mFranchiseSettings are read only after the base onCreate has set the
        // layout, so these lines must stay below the super call.
        mPhoneView.setPattern(mFranchiseSettings.getFranchise().getCountry().getPhonePattern(), mFranchiseSettings.getFranchise().getCountry().getFixedPrefixSize());
        mPhoneView.setAlwaysVisibleCharCount(mFranchiseSettings.getFranchise().getCountry().getAlwaysVisibleCharCount());
        initBehaviour();

    }

    private void initBehaviour() {
        mPhoneView.addRealTextChangedListener(this::updateButtonState);
        // Called once directly so the button matches the field's starting content before any text
        // change fires the listener.
        updateButtonState();
    }

    private void updateButtonState() {
        mRestorePasswordButton.setEnabled(mPhoneView.isFilled());
    }

    @OnClick(R.id.restorePasswordButton)
    public void onRegisterClick() {
        if (LoginService.getInstance().canSendRegistrationRequest()) {
            // The number sent is the country prefix followed by the field's real text. For
            // example, prefix "+7" and real text "9001234567" give "+79001234567".
            String phone = mFranchiseSettings.getFranchise().getCountry().getPhonePrefix() + mPhoneView.getRealText();
            getPresenter().restorePassword(phone);
        } else {
            int secondsTillNextSms = LoginService.getInstance().getSecondsTillNextSms();
            // The count is passed twice: once to choose the plural form and once as the format
            // argument.
            Toast.makeText(this, getResources().getQuantityString(R.plurals.seconds_till_next_sms, secondsTillNextSms, secondsTillNextSms), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Callback from RestorePasswordPresenter after a successful reset; pressing the dialog's
     * positive button ends up in onPositiveButtonClicked below.
     */
    void onRestoreSuccess() {
        new AlertDialogFragment.AlertDialogBuilder(this)
                .setMessage(R.string.wait_for_sms)
                .setPositiveButtonText(R.string.ok)
                .build()
                .show(getSupportFragmentManager(), null);
    }

    @Override
    public void onPositiveButtonClicked(int requestCode, Bundle inputArgs) {
        // Any positive click closes the screen, whatever the requestCode.
        finish();
    }

    @Override
    public void onNegativeButtonClicked(int requestCode, Bundle inputArgs) {

    }

}
