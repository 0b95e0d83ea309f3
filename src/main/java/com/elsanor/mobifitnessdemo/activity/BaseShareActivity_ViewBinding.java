/*
 * Connects BaseShareActivity's message and image fields to their views through ButterKnife helpers
 * and clears them again in unbind, after the base binding for the same activity has run.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;

public class BaseShareActivity_ViewBinding extends BaseActivity_ViewBinding {
    private BaseShareActivity target;

    public BaseShareActivity_ViewBinding(BaseShareActivity target) {
        // Looks the views up in the window's decor view when no other root is given.
        this(target, target.getWindow().getDecorView());
    }

    public BaseShareActivity_ViewBinding(BaseShareActivity target, View source) {
        super(target, source);

        this.target = target;

        target.mMessageView = Utils.findRequiredViewAsType(source, R.id.message, "field 'mMessageView'", TextView.class);
        target.mImageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'mImageView'", ImageView.class);
    }

    @Override
    public void unbind() {
        BaseShareActivity target = this.target;
        // unbind may run only once; a second call throws because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // The fields are cleared before the base class unbinds its own.
        target.mMessageView = null;
        target.mImageView = null;

        super.unbind();
    }
}
