/*
 * Connects BecomeMemberActivity's eight view fields to their views through ButterKnife helpers and
 * wires the rules link's click to onRulesLinkClick. unbind clears those fields, removes the click
 * listener and then lets the base binding unbind.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.views.AppTextView;
import com.elsanor.mobifitnessdemo.views.PatternedEditText;
import com.rengwuxian.materialedittext.MaterialEditText;

public class BecomeMemberActivity_ViewBinding extends BaseActivity_ViewBinding {
    private BecomeMemberActivity target;

    /**
     * Holds the rules link view so unbind can remove its click listener.
     */
    private View view2131362322;

    public BecomeMemberActivity_ViewBinding(BecomeMemberActivity target) {
        // Looks the views up in the window's decor view when no other root is given.
        this(target, target.getWindow().getDecorView());
    }

    public BecomeMemberActivity_ViewBinding(BecomeMemberActivity target, View source) {
        super(target, source);

        this.target = target;

        target.mName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", MaterialEditText.class);
        target.mPhone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'mPhone'", PatternedEditText.class);
        target.mClubView = Utils.findRequiredViewAsType(source, R.id.club, "field 'mClubView'", Button.class);
        target.mPromoCodeTitle = Utils.findRequiredViewAsType(source, R.id.promo_code_title, "field 'mPromoCodeTitle'", AppTextView.class);
        target.mPromoCode = Utils.findRequiredViewAsType(source, R.id.promo_code, "field 'mPromoCode'", MaterialEditText.class);
        target.mAcceptRulesCheckbox = Utils.findRequiredViewAsType(source, R.id.acceptRulesCheckbox, "field 'mAcceptRulesCheckbox'", CheckBox.class);
        // The rules link is found once and used for both the field and the click handler.
        view2131362322 = Utils.findRequiredView(source, R.id.rulesLink, "field 'mRulesLink' and method 'onRulesLinkClick'");
        target.mRulesLink = Utils.castView(view2131362322, R.id.rulesLink, "field 'mRulesLink'", TextView.class);
        // DebouncingOnClickListener lets rapid repeated taps reach onRulesLinkClick only once.
        view2131362322.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onRulesLinkClick();
            }
        });
        target.mChooseClubLabel = Utils.findRequiredViewAsType(source, R.id.chooseClubLabel, "field 'mChooseClubLabel'", TextView.class);
    }

    @Override
    public void unbind() {
        BecomeMemberActivity target = this.target;
        // unbind may run only once; a second call throws because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mName = null;
        target.mPhone = null;
        target.mClubView = null;
        target.mPromoCodeTitle = null;
        target.mPromoCode = null;
        target.mAcceptRulesCheckbox = null;
        target.mRulesLink = null;
        target.mChooseClubLabel = null;

        // The listener is removed so the view no longer calls into the activity.
        view2131362322.setOnClickListener(null);
        view2131362322 = null;

        super.unbind();
    }
}
