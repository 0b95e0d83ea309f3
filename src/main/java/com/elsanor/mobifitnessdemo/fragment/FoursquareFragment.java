/*
 * Runs a Foursquare check-in at the nearest club. It makes sure the user is logged in through the
 * native OAuth flow and has location permission, then waits for a location fix behind a
 * non-cancelable progress dialog. It then picks the closest loaded club and hands a check-in
 * message to the presenter. Control moves back and forth with FoursquarePresenter: the presenter
 * fills mClubs and calls findLocationImpl, and this fragment calls the presenter's startCheckIn.
 * The location updater and its dialog are shared state, and stopLocationUpdate tears them down on
 * pause, cancel, fix, failure and before any new lookup.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.widget.Toast;

import com.foursquare.android.nativeoauth.FoursquareOAuth;
import com.foursquare.android.nativeoauth.model.AccessTokenResponse;
import com.foursquare.android.nativeoauth.model.AuthCodeResponse;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.activity.BaseMvpFragment;
import com.elsanor.mobifitnessdemo.api.services.FoursquareService;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.dialogs.AlertDialogFragment;
import com.elsanor.mobifitnessdemo.utils.LocationUpdater;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.elsanor.mobifitnessdemo.utils.SpellingResHelper;

import java.util.ArrayList;
import java.util.List;

public class FoursquareFragment extends BaseMvpFragment<FoursquarePresenter> implements AlertDialogFragment.AlertDialogListener,
        LocationUpdater.AppLocationListener {
    /**
     * Distances are in metres, as returned by SphericalUtil.computeDistanceBetween. Beyond
     * DISTANCE_NEAR no check-in is attempted, and within DISTANCE_IN the message says the user is
     * inside the club.
     */
    private static final int DISTANCE_NEAR = 1000;
    private static final int DISTANCE_IN = 300;

    /**
     * Filled only by onClubsLoaded. While it is empty, a location fix is logged and nothing else
     * happens.
     */
    private List<Club> mClubs = new ArrayList<>();
    private AlertDialogFragment mLocationDialog;
    private LocationUpdater mLocationUpdater;

    private static final String TAG = LogHelper.getTag(FoursquareFragment.class);
    private static final int REQUEST_PERMISSION_LOCATION = 1;
    /**
     * Upper bound on check-in text length, enforced in getCheckInText.
     */
    private static final int MAX_MESSAGE_LENGTH = 140;
    private static final int REQUEST_LOGIN_TO_FOURSQUARE = 100;
    private static final int REQUEST_GET_FOURSQUARE_TOKEN = 101;

    @Override
    protected FoursquarePresenter createPresenter() {
        return new FoursquarePresenter();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // attachToPresenter runs before loadClubs, whose result reaches this fragment through
        // getView().
        attachToPresenter();
        getPresenter().loadClubs();
    }

    /**
     * Entry point of a check-in. A logged-in user goes straight to the location step; otherwise
     * the Foursquare connect screen is launched and onActivityResult continues the flow.
     */
    public void starCheckIn() {
        if (FoursquareService.getInstance().isLoggedIn()) {
            findLocation();
        } else {
            final Intent intent = FoursquareOAuth.getConnectIntent(getActivity(), getString(R.string.foursquare_client_id));
            startActivityForResult(intent, REQUEST_LOGIN_TO_FOURSQUARE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops updates and dismisses the dialog on every pause, so an interrupted lookup must be
        // started again by the user.
        stopLocationUpdate();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a backed-out login, ends the flow with no
        // message.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_LOGIN_TO_FOURSQUARE:
                    // First OAuth step: the auth code is exchanged for a token in a second
                    // activity, whose result comes back as REQUEST_GET_FOURSQUARE_TOKEN.
                    final AuthCodeResponse codeResponse = FoursquareOAuth.getAuthCodeFromResult(resultCode, data);
                    if (codeResponse.getException() == null) {
                        final Intent intent = FoursquareOAuth.getTokenExchangeIntent(
                                getActivity(),
                                getString(R.string.foursquare_client_id),
                                getString(R.string.foursquare_client_secret),
                                codeResponse.getCode()
                        );
                        startActivityForResult(intent, REQUEST_GET_FOURSQUARE_TOKEN);
                    } else {
                        LogHelper.printStackTrace(codeResponse.getException());
                    }
                    break;
                case REQUEST_GET_FOURSQUARE_TOKEN:
                    final AccessTokenResponse tokenResponse = FoursquareOAuth.getTokenFromResult(resultCode, data);
                    if (tokenResponse.getException() == null) {
                        // The token is stored on the shared service, so later starCheckIn calls
                        // skip login. The flow then resumes at the location step.
                        FoursquareService.getInstance().setToken(tokenResponse.getAccessToken());
                        findLocation();
                    } else {
                        LogHelper.printStackTrace(tokenResponse.getException());
                    }
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION_LOCATION) {
            // Only a single granted result resumes the flow. A denial leaves the check-in stopped
            // without feedback.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getPresenter().startLocationUpdate();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void findLocation() {
        // Both branches end in presenter.startLocationUpdate, which calls back into
        // findLocationImpl.
        if (Config.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            getPresenter().startLocationUpdate();
        } else {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSION_LOCATION);
        }
    }

    void findLocationImpl() {
        // Clears any earlier updater and dialog first, so two lookups never run at once.
        stopLocationUpdate();

        mLocationUpdater = new LocationUpdater(getActivity(), this);

        //noinspection ConstantConditions
        mLocationDialog = ((AlertDialogFragment.AlertDialogBuilder) new AlertDialogFragment.AlertDialogBuilder(getActivity())
                .setTargetFragment(this)
                .setMessage(R.string.obtaining_location)
                .setNegativeButtonText(R.string.cancel)
                .setCancelable(false))
                .build();
        // The dialog targets this fragment, so its cancel button reaches onNegativeButtonClicked
        // and stops the lookup.
        mLocationDialog.show(getFragmentManager(), null);
    }

    private void stopLocationUpdate() {
        if (mLocationUpdater != null) {
            mLocationUpdater.stopUpdates();
            mLocationUpdater = null;
        }
        if (mLocationDialog != null) {
            mLocationDialog.dismiss();
            mLocationDialog = null;
        }
    }

    @Override
    public void onLocationObtained(final Location location) {
        LogHelper.d(TAG, "location obtained " + location);
        // One fix is enough, so updates stop and the dialog closes before the distance check.
        stopLocationUpdate();
        if (!mClubs.isEmpty()) {
            final Club club = getClosestClub(new LatLng(location.getLatitude(), location.getLongitude()));
            final double distance = SphericalUtil.computeDistanceBetween(new LatLng(location.getLatitude(), location.getLongitude()),
                    new LatLng(club.getLatitude(), club.getLongitude()));
            LogHelper.d(TAG, "closest club " + club.getTitle() + "  distance = " + distance);

            // Example: 1200 m shows the too-far toast; 700 m checks in with the near-club text;
            // 250 m checks in with the in-club text.
            if (distance > DISTANCE_NEAR) {
                Toast.makeText(getActivity(), SpellingResHelper.getString(R.string.foursquare_you_are_too_far), Toast.LENGTH_LONG).show();
            } else {
                getPresenter().startCheckIn(location, getCheckInText(club, distance));
            }
        } else {
            LogHelper.d(TAG, "no clubs");
        }
    }

    private String getCheckInText(final Club club, final double distance) {
        String text;
        if (distance <= DISTANCE_IN) {
            text = getString(R.string.foursquare_check_in_text_in_club, club.getTitle());
        } else {
            text = getString(R.string.foursquare_check_in_text_near_club, club.getTitle());
        }
        // Example: a 150-character message keeps its first 140 characters.
        if (text.length() > MAX_MESSAGE_LENGTH) {
            text = text.substring(0, MAX_MESSAGE_LENGTH);
        }
        return text;
    }

    /**
     * Linear scan for the smallest great-circle distance. Because the comparison is strict, the
     * first club in list order wins a tie.
     */
    private Club getClosestClub(final LatLng latLng) {
        Club club = null;
        double minDistance = Double.MAX_VALUE;
        for (final Club c : mClubs) {
            final double distance = SphericalUtil.computeDistanceBetween(latLng, new LatLng(c.getLatitude(), c.getLongitude()));
            if (distance < minDistance) {
                minDistance = distance;
                club = c;
            }
        }
        return club;
    }

    @Override
    public void onLocationUpdateFailed() {
        stopLocationUpdate();

        Toast.makeText(getActivity(), R.string.could_not_obtain_location, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPositiveButtonClicked(final int requestCode, final Bundle arguments) {

    }

    @Override
    public void onNegativeButtonClicked(final int requestCode, final Bundle arguments) {
        stopLocationUpdate();
    }

    void onClubsLoaded(final List<Club> clubs) {
        // Appends rather than replaces, so clubs from every call accumulate.
        mClubs.addAll(clubs);
    }

    void showNoClubsCloseError() {
        Toast.makeText(getActivity(), SpellingResHelper.getString(R.string.no_clubs_near_to_you), Toast.LENGTH_LONG).show();
    }
}
