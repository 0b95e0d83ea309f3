/*
 * Shares a message to VK through the VK SDK. On create it resumes a stored session or starts a
 * login asking for wall and photos access, then attaches to the presenter. The login result comes
 * back through onActivityResult, where a failed login closes the screen. Sending passes the
 * message, the image and the URL extra to VkSharePresenter.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;

public class VkShareActivity extends BaseShareActivity<VkSharePresenter> {

    private final static String TAG = LogHelper.getTag(VkShareActivity.class);
    private static final String[] SCOPE = new String[] {"wall", "photos"};

    @Override
    protected VkSharePresenter createPresenter() {
        return new VkSharePresenter();
    }

    @Override
    protected int getMaxMessageLength(){
        // The message length limit this screen reports to its base class.
        return 10000;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (VKSdk.wakeUpSession(this)) {
            LogHelper.i(TAG, "have valid session");
        } else {
            LogHelper.i(TAG, "don't have valid session");
            authorize();
        }
        attachToPresenter();
    }

    void authorize() {
        VKSdk.login(this, SCOPE);
    }

    @Override
    protected void sendMessage(){
        getPresenter().sendMessage(getMessage(), mImage, getUrlExtra());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        VKCallback<VKAccessToken> callback = new VKCallback<VKAccessToken>() {
            @Override
            public void onResult(VKAccessToken res) {
            }

            @Override
            public void onError(VKError error) {
                finish();
            }
        };
        // The SDK reports whether the result belonged to its login; any other result goes to the
        // base class.
        if (!VKSdk.onActivityResult(requestCode, resultCode, data, callback)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Shows the SDK's error text in a dialog whose single OK button only dismisses it.
     */
    void showError(VKError error){
        new AlertDialog.Builder(this)
                .setMessage(error.errorMessage)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

}
