/*
 * Collects the old, new and confirmation passwords, keeps the commit button enabled only while all
 * three are non-empty, and hands the raw strings to ChangePasswordPresenter. No comparison of new
 * and confirmation happens in this class. On success the presenter calls onPasswordChangeSuccess,
 * which reports RESULT_OK to the caller and closes the screen.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.utils.SimpleTextWatcher;

public class ChangePasswordActivity extends BaseMvpActivity<ChangePasswordPresenter> {
    @BindView(R.id.change_pass_old) EditText mOldPassView;
    @BindView(R.id.change_pass_new) EditText mNewPassView;
    @BindView(R.id.change_pass_confirm) EditText mConfirmPassView;
    @BindView(R.id.change_pass_action_commit) Button mCommitButton;
    /**
     * One watcher is shared by all three fields, so an edit in any of them recomputes the button
     * state.
     */
    private TextWatcher mTextWatcher = new SimpleTextWatcher() {
        @Override public void afterTextChanged(Editable s) {
            updateButtonState();
        }
    };

    @Override protected ChangePasswordPresenter createPresenter() {
        return new ChangePasswordPresenter();
    }

    /**
     * The base four-argument overload replaces super.onCreate(Bundle); it must inflate
     * activity_change_pass and bind the fields, because they are used right below.
     */
    @SuppressLint("MissingSuperCall")
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_change_pass, "none", false);
        // The button state is not computed here, so until the first edit it stays as the layout
        // declares.
        mOldPassView.addTextChangedListener(mTextWatcher);
        mNewPassView.addTextChangedListener(mTextWatcher);
        mConfirmPassView.addTextChangedListener(mTextWatcher);
    }

    private void updateButtonState() {
        // TextUtils.isEmpty rejects only zero length, so a field holding "  " counts as filled.
        boolean enable = !TextUtils.isEmpty(mOldPassView.getText().toString())
                && !TextUtils.isEmpty(mNewPassView.getText().toString())
                && !TextUtils.isEmpty(mConfirmPassView.getText().toString());
        mCommitButton.setEnabled(enable);
    }

    @OnClick(R.id.change_pass_action_commit) public void onCommitClick() {
        getPresenter().changePassword(
                mOldPassView.getText().toString(),
                mNewPassView.getText().toString(),
                mConfirmPassView.getText().toString());
    }

    /**
     * Reached only when the service returns true and this view is still attached.
     */
    public void onPasswordChangeSuccess() {
        setResult(RESULT_OK);
        finish();
    }
}
