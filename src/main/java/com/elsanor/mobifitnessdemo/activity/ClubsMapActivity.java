package com.elsanor.mobifitnessdemo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.utils.SpellingResHelper;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows clubs as map markers, either all clubs or one club when opened with an id. The presenter
 * loads clubs on resume and calls onClubsLoaded, which waits for the map, replaces all markers and
 * fills a marker-to-club map that the info window adapter reads for title and address. Only the
 * first load moves the camera, so later reloads keep the user's pan and zoom.
 */
public class ClubsMapActivity extends BaseMvpActivity<ClubsMapPresenter> {

    private boolean mIsInfoWindowInitialized;
    /**
     * Filled as markers are added and emptied in removeMarkers, and the info window looks up clubs
     * here.
     */
    private Map<Marker, Club> mMarkerClubsMap = new HashMap<>();

    /**
     * Cleared after the first map update, so the camera moves only once.
     */
    private boolean mIsFirstLoad = true;

    public static Intent getIntentForSingleClub(Context context, long clubId) {
        Intent intent = new Intent(context, ClubsMapActivity.class);
        intent.putExtra("EXTRA_ID", clubId);
        return intent;
    }

    @Override
    protected ClubsMapPresenter createPresenter() {
        // -1 is passed when there is no intent or no extra.
        return new ClubsMapPresenter(getIntent() != null ? getIntent().getLongExtra("EXTRA_ID", -1) : -1);
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_clubs_map, "none", true);
    }

    @Override
    public String getActivityTitle() {
        String activityTitle = super.getActivityTitle();
        return activityTitle != null ? activityTitle : SpellingResHelper.getString(R.string.activity_title_clubs_map);
    }

    @Override
    protected void loadDataOnResume() {
        getPresenter().loadClubs();
    }

    public void onClubsLoaded(List<Club> clubs) {
        ClubsMapActivity activity = this;
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentMap)).getMapAsync(googleMap -> {
            // A null map skips the whole update.
            if (googleMap == null) return;
            // The adapter is installed once per activity, guarded by mIsInfoWindowInitialized.
            activity.initInfoWindow(googleMap);
            // Old markers are removed first so a reload doesn't stack duplicate markers.
            removeMarkers();
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (Club club : clubs) {
                LatLng latLng = new LatLng(club.getLatitude(), club.getLongitude());
                Marker marker = googleMap.addMarker(new MarkerOptions().position(latLng));
                mMarkerClubsMap.put(marker, club);
                builder.include(latLng);
                // With exactly one club, its info window opens right away.
                if (clubs.size() == 1) /*in case of one club*/ marker.showInfoWindow();
            }
            // An empty first load still uses up the first-load flag, so a later non-empty load
            // doesn't move the camera.
            if (!mIsFirstLoad) return;
            mIsFirstLoad = false;
            if (clubs.isEmpty()) return;
            if (clubs.size() == 1) {
                Club club = clubs.get(0);
                // A single club is centered at the configured default zoom, and in single-club
                // mode its title becomes the screen title.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(club.getLatitude(), club.getLongitude()), Config.MAP_DEFAULT_ZOOM_LEVEL));
                if (activity.getPresenter().isSingleClub()) activity.setTitle(club.getTitle());
            } else {
                // Padding is a quarter of the screen width. For example, a 1080 px wide screen
                // gives 270 px around the bounds of all markers.
                int padding = (int) (ViewUtils.getScreenWidth(activity) * 0.25);
                googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), padding));
            }
        });
    }

    private void removeMarkers() {
        for (Marker marker : mMarkerClubsMap.keySet()) {
            marker.remove();
        }
        mMarkerClubsMap.clear();
    }

    private void initInfoWindow(GoogleMap googleMap) {
        if (mIsInfoWindowInitialized) return;
        mIsInfoWindowInitialized = true;
        googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                // Returning null keeps the default window frame and asks getInfoContents for the
                // content inside it.
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                // A marker that is not in the map gives null, and the layout is then returned
                // without text.
                Club club = mMarkerClubsMap.get(marker);
                @SuppressLint("InflateParams")
                View view = getLayoutInflater().inflate(R.layout.club_map_info_window, (ViewGroup) findViewById(R.id.shadowViewContainer), false);
                if (club != null) {
                    ((TextView) view.findViewById(R.id.title)).setText(club.getTitle());
                    ((TextView) view.findViewById(R.id.title)).setTextColor(Color.BLACK);
                    ((TextView) view.findViewById(R.id.address)).setText(club.getAddress());
                    // The secondary text color is read from the app theme style, with red as the
                    // fallback, and the array is recycled right after.
                    TypedArray arr = getTheme().obtainStyledAttributes(R.style.AppTheme, new int[]{android.R.attr.textColorSecondary});
                    ((TextView) view.findViewById(R.id.address)).setTextColor(arr.getColor(0,Color.RED));
                    arr.recycle();

                }
                return view;
            }
        });
    }
}
