/*
 * Tells the club screen how a default-club change ended: on success it reports the requested
 * state, and on error the opposite of it. Both paths go through the presenter's runViewAction.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;

class SetDefaultClubObserver extends BaseAppPresenter<ClubActivity>.PresenterRxObserver<Boolean> {
    final ClubPresenter clubPresenter;
    final boolean isDefaultClub;

    SetDefaultClubObserver(ClubPresenter clubPresenter, boolean isDefaultClub) {
        // Qualified superclass call, so this observer is tied to the given presenter instance.
        clubPresenter.super();
        this.clubPresenter = clubPresenter;
        this.isDefaultClub = isDefaultClub;
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        clubPresenter.runViewAction(()-> clubPresenter.getView().onDefaultClubChangeFinished(!isDefaultClub));
    }

    @Override
    public void onNext(Boolean aBoolean) {
        clubPresenter.runViewAction(() -> clubPresenter.getView().onDefaultClubChangeFinished(isDefaultClub));
    }
}
