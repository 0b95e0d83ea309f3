/*
 * Supplies the navigation fragment with club-based state: whether at most one club exists, and a
 * title taken from the cached default club.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.text.TextUtils;

import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.mvp.Presenter;

public class NavigationPresenter extends Presenter<NavigationFragment> {

    public boolean isSingleClub() {
        // Zero clubs also counts as a single club.
        return ClubService.getInstance().getClubsCountSync() <= 1L;
    }

    public void updateTitle(final String defaultValue) {
        Club club = ClubService.getInstance().getDefaultClubFromCache();
        // A null or empty club title falls back to the caller's default text.
        final String title = TextUtils.isEmpty(club.getTitle()) ? defaultValue : club.getTitle();
        runViewAction(() -> getView().updateTitle(title));
    }
}
