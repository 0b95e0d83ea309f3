/*
 * Connects WelcomeActivity's image view, message view and action button to their views by id, and
 * sends button clicks to actionButtonPressed through a debouncing listener. It keeps the button
 * view so that unbind can remove the listener. unbind clears the fields and then the base
 * bindings, and it throws if they were already cleared.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;

public class WelcomeActivity_ViewBinding extends BaseActivity_ViewBinding {
    private WelcomeActivity target;

    private View actionButtonView;

    public WelcomeActivity_ViewBinding(WelcomeActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public WelcomeActivity_ViewBinding(final WelcomeActivity target, View source) {
        super(target, source);
        this.target = target;
        target.mImageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'mImageView'", ImageView.class);
        target.mMessageView = Utils.findRequiredViewAsType(source, R.id.textView, "field 'mMessageView'", TextView.class);
        // The button is looked up as a plain View first, because the same view is both cast to the
        // field's type and given the click listener.
        View view = Utils.findRequiredView(source, R.id.actionButton,
                "field 'mActionButton' and method 'actionButtonPressed'");
        target.mActionButton = Utils.castView(view, R.id.actionButton, "field 'mActionButton'", Button.class);
        // Kept so that unbind can detach the click listener after the target's fields are cleared.
        actionButtonView = view;
        // The debouncing listener drops clicks that come in quick succession before
        // actionButtonPressed runs.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.actionButtonPressed();
            }
        });
    }

    @Override
    public void unbind() {
        final WelcomeActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mImageView = null;
        target.mMessageView = null;
        target.mActionButton = null;

        // The listener is removed because it captures the activity, and this stops clicks from
        // reaching an unbound activity.
        actionButtonView.setOnClickListener(null);
        actionButtonView = null;

        super.unbind();
    }
}
