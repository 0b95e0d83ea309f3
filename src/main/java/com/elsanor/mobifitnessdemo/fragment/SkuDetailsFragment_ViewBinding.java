/*
 * Connects SkuDetailsFragment's annotated view fields and purchase handler to an inflated view
 * hierarchy. The constructor looks up each id in source, throws if a required view is missing, and
 * routes purchase button clicks to onPurchaseButtonPressed. unbind reverses this: it clears the
 * target first, nulls every bound field and detaches the click listener, so a second call throws.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;

public class SkuDetailsFragment_ViewBinding implements Unbinder {

    private SkuDetailsFragment target;

    /**
     * The button is kept so unbind can remove its click listener.
     */
    private View purchaseButtonView;

    public SkuDetailsFragment_ViewBinding(final SkuDetailsFragment target, View source) {
        this.target = target;

        target.mSkuTitleView = Utils.findRequiredViewAsType(source, R.id.skuTitle, "field 'mSkuTitleView'", TextView.class);

        target.mCostView = Utils.findRequiredViewAsType(source, R.id.cost, "field 'mCostView'", TextView.class);

        target.mDescriptionLabelView = Utils.findRequiredViewAsType(source, R.id.descriptionLabel, "field 'mDescriptionLabelView'", TextView.class);

        target.mDescriptionView = Utils.findRequiredViewAsType(source, R.id.description, "field 'mDescriptionView'", TextView.class);

        target.mRestrictionLabelView = Utils.findRequiredViewAsType(source, R.id.restrictionLabel, "field 'mRestrictionLabelView'", TextView.class);

        target.mRestrictionView = Utils.findRequiredViewAsType(source, R.id.restriction, "field 'mRestrictionView'", TextView.class);

        View view;
        view = Utils.findRequiredView(source, R.id.purchaseButton, "method 'onPurchaseButtonPressed'");
        purchaseButtonView = view;
        // DebouncingOnClickListener drops rapid repeated clicks, so a double tap does not start
        // the purchase twice.
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View clickedView) {
                target.onPurchaseButtonPressed();
            }
        });
    }

    @Override
    public void unbind() {
        SkuDetailsFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Clearing target before the fields makes any later unbind fail at the check above.
        this.target = null;

        target.mSkuTitleView = null;

        target.mCostView = null;

        target.mDescriptionLabelView = null;

        target.mDescriptionView = null;

        target.mRestrictionLabelView = null;

        target.mRestrictionView = null;

        purchaseButtonView.setOnClickListener(null);
        purchaseButtonView = null;
    }
}
