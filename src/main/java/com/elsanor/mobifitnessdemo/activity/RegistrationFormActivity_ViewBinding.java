/*
 * Wires RegistrationFormActivity's content container and confirm button to the layout, on top of
 * the bindings made by BaseActivity_ViewBinding. The constructor looks up the required views in
 * source, and a confirm click calls onConfirmClick through a debouncing listener. unbind drops
 * these references and the listener before delegating to super.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;
import android.view.ViewGroup;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;

public class RegistrationFormActivity_ViewBinding extends BaseActivity_ViewBinding {

    private RegistrationFormActivity target;

    private View view2131361967;

    public RegistrationFormActivity_ViewBinding(final RegistrationFormActivity target) {
        // The single-argument form binds against the window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    public RegistrationFormActivity_ViewBinding(final RegistrationFormActivity target, View source) {

        super(target, source);

        this.target = target;

        target.mContentContainer = Utils.findRequiredViewAsType(source, R.id.additionalInfoContainer, "field 'mContentContainer'",
            ViewGroup.class);

        View view;
        view = Utils.findRequiredView(source, R.id.confirmButton, "method 'onConfirmClick'");
        view2131361967 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View v) {
                target.onConfirmClick();
            }

        });
    }

    @Override
    public void unbind() {

        final RegistrationFormActivity target = this.target;

        // A second unbind throws, because the first one sets target to null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        target.mContentContainer = null;

        view2131361967.setOnClickListener(null);
        view2131361967 = null;

        super.unbind();
    }

}
