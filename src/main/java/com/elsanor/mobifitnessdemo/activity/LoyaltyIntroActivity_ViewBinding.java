/*
 * Binds LoyaltyIntroActivity's text view and sends next-button taps to onNextClick through a
 * debouncing listener. unbind clears the field, detaches the listener and then the base bindings.
 * A second unbind throws.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;

public class LoyaltyIntroActivity_ViewBinding extends BaseActivity_ViewBinding {
    private LoyaltyIntroActivity target;

    /**
     * The next button has no field in the activity. It is kept here only so unbind can remove its
     * listener.
     */
    private View view2131362221;

    public LoyaltyIntroActivity_ViewBinding(LoyaltyIntroActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public LoyaltyIntroActivity_ViewBinding(final LoyaltyIntroActivity target, View source) {
        super(target, source);

        this.target = target;

        View view;
        target.textView = Utils.findRequiredViewAsType(source, R.id.text, "field 'textView'", TextView.class);
        // The description names only the method, because this view is used only as a click target.
        view = Utils.findRequiredView(source, R.id.nextButton, "method 'onNextClick'");
        view2131362221 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onNextClick();
            }
        });
    }

    @Override
    public void unbind() {
        LoyaltyIntroActivity target = this.target;
        // The target is already null after one unbind, so repeating it throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.textView = null;

        // Removing the listener drops its captured reference to the activity.
        view2131362221.setOnClickListener(null);
        view2131362221 = null;

        super.unbind();
    }
}
