/*
 * Binds OldLoginActivity's card, password, club and hint views by id under a root view, and each
 * lookup is required. unbind sets all four fields to null, and a second unbind throws
 * IllegalStateException.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.views.AppSpinner;
import com.rengwuxian.materialedittext.MaterialEditText;

public class OldLoginActivity_ViewBinding extends BaseActivity_ViewBinding {
    private OldLoginActivity target;

    public OldLoginActivity_ViewBinding(OldLoginActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public OldLoginActivity_ViewBinding(OldLoginActivity target, View source) {
        super(target, source);

        this.target = target;

        target.mCardView = Utils.findRequiredViewAsType(source, R.id.card, "field 'mCardView'", MaterialEditText.class);
        target.mPasswordView = Utils.findRequiredViewAsType(source, R.id.password, "field 'mPasswordView'", MaterialEditText.class);
        target.mClubView = Utils.findRequiredViewAsType(source, R.id.club, "field 'mClubView'", AppSpinner.class);
        target.mHintView = Utils.findRequiredViewAsType(source, R.id.old_login_password_hint, "field 'mHintView'", TextView.class);
    }

    @Override
    public void unbind() {
        OldLoginActivity target = this.target;
        // Repeated unbind fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mCardView = null;
        target.mPasswordView = null;
        target.mClubView = null;
        target.mHintView = null;

        super.unbind();
    }
}
