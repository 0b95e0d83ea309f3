/*
 * Wires the six share-screen buttons of a ShareVideoActivity to its click handlers and removes
 * those listeners again on unbind. Each button view is kept in a private field so that unbind can
 * detach its listener. The listeners extend DebouncingOnClickListener, so a repeat tap arriving
 * before the previous click has been handled is dropped instead of running the handler twice.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;

/**
 * Share Video activity bindings.
 */
public class ShareVideoActivity_ViewBinding extends BaseActivity_ViewBinding {

    private ShareVideoActivity target;

    public ShareVideoActivity_ViewBinding(ShareVideoActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * target is final so the anonymous listeners can call its handlers. Each required-view lookup
     * throws with the quoted method name in its message if the id is missing from the layout.
     */
    public ShareVideoActivity_ViewBinding(final ShareVideoActivity target, View source) {
        super(target, source);

        this.target = target;

        // One local variable is reused for every lookup, and each view is then stored in its own
        // field.
        View view;
        view = Utils.findRequiredView(source, R.id.fb_button, "method 'onFacebookClick'");
        fbButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onFacebookClick();
            }
        });

        view = Utils.findRequiredView(source, R.id.vk_button, "method 'onVkClick'");
        vkButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onVkClick();
            }
        });

        view = Utils.findRequiredView(source, R.id.tw_button, "method 'onTwitterClick'");
        twButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTwitterClick();
            }
        });

        view = Utils.findRequiredView(source, R.id.sms_button, "method 'onSmsClick'");
        smsButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSmsClick();
            }
        });

        view = Utils.findRequiredView(source, R.id.email_button, "method 'onEmailClick'");
        emailButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onEmailClick();
            }
        });

        view = Utils.findRequiredView(source, R.id.notNowButton, "method 'onNotNowClick'");
        notNowButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNotNowClick();
            }
        });
    }

    @Override
    public void unbind() {
        // A second unbind throws; clearing target first marks these bindings as released.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target = null;

        // Each listener is detached before its field is nulled, so the view no longer holds a
        // listener that refers to the activity.
        fbButton.setOnClickListener(null);
        fbButton = null;

        vkButton.setOnClickListener(null);
        vkButton = null;

        twButton.setOnClickListener(null);
        twButton = null;

        smsButton.setOnClickListener(null);
        smsButton = null;

        emailButton.setOnClickListener(null);
        emailButton = null;

        notNowButton.setOnClickListener(null);
        notNowButton = null;

        // The base class's bindings are released last, after this class's own views.
        super.unbind();
    }

    /**
     * Declared after unbind but assigned in the constructor, so all six fields are non-null from
     * construction until unbind.
     */
    private View fbButton;
    private View vkButton;
    private View twButton;
    private View smsButton;
    private View emailButton;
    private View notNowButton;
}
