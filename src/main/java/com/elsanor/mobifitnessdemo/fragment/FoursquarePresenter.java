/*
 * Handles the network side of a Foursquare check-in for FoursquareFragment. It loads the club
 * list, searches venues around a location and checks in to the first venue found, then reports the
 * outcome back to the fragment. Every call into the view goes through runViewAction. startCheckIn
 * marks a request as executing, and each way the venue search or the check-in can end resets that
 * flag.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.location.Location;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.network.json.FoursquareVenue;
import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.api.services.FoursquareService;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.mvp.BlockingPresenter;
import com.elsanor.mobifitnessdemo.snackbar.Snackbar;
import com.elsanor.mobifitnessdemo.utils.LogHelper;

import java.util.List;

public class FoursquarePresenter extends BlockingPresenter<FoursquareFragment> {
    static final String TAG = LogHelper.getTag(FoursquarePresenter.class);

    public void loadClubs() {
        ClubService.getInstance().getClubs().subscribe(new SimpleRxSubscriber<List<Club>>() {
            @Override
            public void onNext(final List<Club> clubs) {
                // The list is passed to the fragment's onClubsLoaded, which appends it to the
                // fragment's club list.
                runViewAction(() -> {
                    getView().onClubsLoaded(clubs);
                });
            }
        });
    }

    public void startCheckIn(final Location location, final String text) {
        setExecutingRequest(true);
        final LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        FoursquareService.getInstance().searchVenues(latLng).subscribe(new SimpleRxSubscriber<List<FoursquareVenue>>() {
            @Override
            public void onNext(final List<FoursquareVenue> venues) {
                super.onNext(venues);
                // An empty search result is handled like a failure: the flag is cleared and the
                // user is told no club is near.
                if (venues.isEmpty()) {
                    LogHelper.i(TAG, "found no venues");
                    setExecutingRequest(false);
                    showError();
                } else {
                    // Uses the first venue in the order the service returned them; the rest are
                    // ignored.
                    final FoursquareVenue venue = venues.get(0);
                    LogHelper.i(TAG, "found venue with id " + venue.id);
                    checkIn(venue.id, text);
                }
            }

            private void showError() {
                runViewAction(() -> {
                    getView().showNoClubsCloseError();
                });
            }

            @Override
            public void onError(final Throwable e) {
                super.onError(e);
                setExecutingRequest(false);
                showError();
            }
        });
    }

    /**
     * Continues startCheckIn, and both completion and error clear the executing flag set there.
     */
    final void checkIn(final String venueId, final String text) {
        FoursquareService.getInstance().checkIn(venueId, text).subscribe(new SimpleRxSubscriber<Void>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
                setExecutingRequest(false);
                runViewAction(() -> {
                    Snackbar.with(getView().getActivity()).message(R.string.foursquare_successful_check_in).show();
                    addPoints("checkin");
                });

            }

            @Override
            public void onError(final Throwable e) {
                super.onError(e);
                setExecutingRequest(false);
                runViewAction(() -> {
                    Toast.makeText(getView().getActivity(), R.string.foursquare_check_in_error, Toast.LENGTH_LONG).show();
                });
            }
        });
    }

    /**
     * Called by the fragment once location permission is held. The fragment then creates the
     * updater and shows the progress dialog.
     */
    public void startLocationUpdate() {
        runViewAction(() -> {
            getView().findLocationImpl();
        });
    }
}
