/*
 * Shows a one-time loyalty tutorial overlay inside a given container. init adds it only when the
 * shown flag is unset, bonuses are enabled in the cached franchise settings and the config allows
 * it. Pressing the close button removes the overlay and sets that flag, so init skips it from then
 * on.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettingsService;
import com.elsanor.mobifitnessdemo.utils.Prefs;

public class LoyaltyTutorialController {

    private ViewGroup container;
    private View view;

    public static void init(final ViewGroup viewGroup) {
        final boolean bonusesEnabled = FranchiseSettingsService.getInstance().getFranchiseSettingsFromCache().getFeatures().isBonusesEnabled();
        if (!Prefs.getBoolean(R.string.pref_loyalty_tutorial_shown) && bonusesEnabled && Config.isLoyaltyTutorialEnabled()) {
            new LoyaltyTutorialController(viewGroup);
        }
    }

    public LoyaltyTutorialController(final ViewGroup viewGroup) {
        container = viewGroup;
        // Inflated without attaching, then added explicitly, so the view reference is kept for
        // removal in close.
        view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.loyalty_tutorial, container, false);
        container.addView(view);

        view.findViewById(R.id.closeButton).setOnClickListener(v -> close());
    }

    private void close() {
        container.removeView(view);
        Prefs.putBoolean(R.string.pref_loyalty_tutorial_shown, true);
    }
}
