/*
 * Binds ProfileActivity's content container on top of the views bound by BaseActivity_ViewBinding,
 * and clears it on unbind.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;
import android.view.ViewGroup;

import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;

public class ProfileActivity_ViewBinding extends BaseActivity_ViewBinding {
    private ProfileActivity target;

    public ProfileActivity_ViewBinding(ProfileActivity target) {
        // With no root given, the activity window's decor view is searched.
        this(target, target.getWindow().getDecorView());
    }


    public ProfileActivity_ViewBinding(ProfileActivity target, View source) {
        super(target, source);
        this.target = target;
        target.mContentContainer = Utils.findRequiredViewAsType(source, R.id.contentContainer, "field 'mContentContainer'", ViewGroup.class);
    }

    @Override
    public void unbind() {
        ProfileActivity target = this.target;
        // Unbinding twice fails here, since the first call set target to null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.mContentContainer = null;
        super.unbind();
    }

}
