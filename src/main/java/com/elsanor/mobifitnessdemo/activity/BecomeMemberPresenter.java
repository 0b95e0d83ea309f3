/*
 * Runs the membership screen's network work: it loads the club list and posts the filled form,
 * passing results back to BecomeMemberActivity through runViewAction. sendForm marks a request as
 * executing until it ends with an error or completes.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.network.json.BecomeMemberFormJson;
import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.api.services.FormService;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.mvp.BlockingPresenter;

import java.util.List;

public class BecomeMemberPresenter extends BlockingPresenter<BecomeMemberActivity> {
    public void loadClubs() {
        // Only onNext is handled here, so the view hears about clubs only when a list arrives.
        ClubService.getInstance().getClubs().subscribe(new SimpleRxSubscriber<List<Club>>() {
            @Override
            public void onNext(final List<Club> clubs) {
                runViewAction(() -> getView().onClubsLoaded(clubs));
            }
        });
    }

    public void sendForm(BecomeMemberFormJson form) {
        // Set before the request starts and cleared on both error and completion.
        setExecutingRequest(true);
        if (form.phone != null) {
            // Keeps only the digits; "(555) 000-1111" becomes "5550001111".
            form.phone = form.phone.replaceAll("\\D", "");
        }
        // Posts the form under the "getmembership" form name.
        FormService.getInstance().sendForm("getmembership", form, false).subscribe(
                new PresenterRxObserver<Boolean>() {
                    @Override
                    public void onError(Throwable e) {
                        // The base observer's error handling runs first, then the executing flag
                        // is cleared.
                        super.onError(e);
                        setExecutingRequest(false);
                    }

                    @Override
                    public void onCompleted() {
                        // The flag is cleared before the view is asked to close.
                        setExecutingRequest(false);
                        runViewAction(() -> getView().onFormSent());
                    }
                }
        );
    }

}
