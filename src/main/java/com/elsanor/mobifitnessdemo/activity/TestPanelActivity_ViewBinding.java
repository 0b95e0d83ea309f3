/*
 * Connects TestPanelActivity's view fields to the views with matching ids under a root view, and
 * clears them again on unbind. The one-argument constructor uses the activity window's decor view
 * as that root. Each lookup requires the view to exist with the stated type.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;

public class TestPanelActivity_ViewBinding extends BaseActivity_ViewBinding {
    private TestPanelActivity target;

    public TestPanelActivity_ViewBinding(TestPanelActivity target) {
        // The decor view covers the whole window, so every id in the activity layout can be found.
        this(target, target.getWindow().getDecorView());
    }

    public TestPanelActivity_ViewBinding(TestPanelActivity target, View source) {
        super(target, source);
        this.target = target;

        target.mAccessToken = Utils.findRequiredViewAsType(source, R.id.accessToken, "field 'mAccessToken'", TextView.class);
        target.mPushToken = Utils.findRequiredViewAsType(source, R.id.pushToken, "field 'mPushToken'", TextView.class);
        target.mClubId = Utils.findRequiredViewAsType(source, R.id.clubId, "field 'mClubId'", TextView.class);
        target.mUserAgentInfo = Utils.findRequiredViewAsType(source, R.id.userAgent, "field 'mUserAgentInfo'", TextView.class);
        target.mApiTestModeSwitcher = Utils.findRequiredViewAsType(source, R.id.testModeSwitcher, "field 'mApiTestModeSwitcher'", SwitchCompat.class);
    }

    @Override
    public void unbind() {
        TestPanelActivity target = this.target;
        // Unbinding is one-shot: a second call finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mAccessToken = null;
        target.mPushToken = null;
        target.mClubId = null;
        target.mUserAgentInfo = null;
        target.mApiTestModeSwitcher = null;

        // The base binding is cleared last, after this class's own fields.
        super.unbind();
    }
}
