/*
 * Shows clubs in a list under city headers, with live search filtering and a map button, and works
 * in three modes chosen by intent extras. In browse mode a tap opens the club screen. In select
 * mode a tap makes the club the default and then moves on or goes back. In only-get mode a tap
 * returns the club id to the caller. The presenter loads clubs on every resume and calls
 * onClubsLoaded, which refills the adapter and switches between the list and an empty view.
 * Tapping the club that is already the default skips the presenter and goes straight to
 * onDefaultClubSet.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.annimon.stream.Stream;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.application.GlideApp;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.mvp.view.model.CityClubAdapterItem;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.SpellingResHelper;
import com.elsanor.mobifitnessdemo.utils.ViewStateSwitcher;

import java.util.ArrayList;
import java.util.List;

public class ClubsActivity extends BaseMvpActivity<ClubsPresenter> {
    /**
     * These are intent extra keys, and a missing extra reads as false, which gives browse mode.
     */
    private static final String PARAM_SELECT_CLUB = "PARAM_SELECT_CLUB";
    private static final String PARAM_JUST_GO_BACK = "PARAM_JUST_GO_BACK";
    private static final String PARAM_ONLY_GET_CLUB = "PARAM_ONLY_GET_CLUB";

    private ClubsAdapter adapter;
    /**
     * This result extra key carries the chosen club id, which getResultClubId reads back.
     */
    private static final String RESULT_CLUB_ID = "club_id";

    public static Intent createIntent(@NonNull Context context, boolean isSelectClub) {
        Intent intent = new Intent(context, ClubsActivity.class);
        intent.putExtra(PARAM_SELECT_CLUB, isSelectClub);
        return intent;
    }

    /**
     * Select mode in which onDefaultClubSet returns to the caller instead of opening the next
     * screen.
     */
    public static Intent createIntentForChoice(@NonNull Context context) {
        Intent intent = new Intent(context, ClubsActivity.class);
        intent.putExtra(PARAM_SELECT_CLUB, true);
        intent.putExtra(PARAM_JUST_GO_BACK, true);
        return intent;
    }

    /**
     * All three flags are set, and only-get is checked first on tap. The select flag still changes
     * onCreate's action bar setup and turns off restart on theme change.
     */
    public static Intent createIntentOnlyGet(Context context) {
        Intent intent = new Intent(context, ClubsActivity.class);
        intent.putExtra(PARAM_ONLY_GET_CLUB, true);
        intent.putExtra(PARAM_SELECT_CLUB, true);
        intent.putExtra(PARAM_JUST_GO_BACK, true);
        return intent;
    }

    @Nullable
    public static Long getResultClubId(Intent data) {
        // -1 marks "no club", so a null intent or a missing extra both give null. A club id that
        // really is -1 would also read as null.
        long result = data == null ? -1 : data.getLongExtra(RESULT_CLUB_ID, -1);
        return result == -1 ? null : result;
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Select modes pass different base arguments and then turn off the action bar's home/up
        // button.
        if (isSelectClub()) {
            super.onCreate(savedInstanceState, R.layout.activity_clubs, "none", false);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                getSupportActionBar().setHomeButtonEnabled(false);
            }
        } else {
            super.onCreate(savedInstanceState, R.layout.activity_clubs, "clubs", true);
        }
        // Checked after super.onCreate so the base setup always runs. With no intent the screen
        // closes before the list is set up.
        if (getIntent() == null) {
            finish();
            return;
        }
        // The list must be set up before the switcher because the switcher wraps listView, and
        // onResume needs both.
        initListView();
        initViewStateSwitcher();
    }

    @Override
    public String getActivityTitle() {
        String activityTitle = super.getActivityTitle();
        // Falls back to the localized clubs title when the base class gives none.
        return activityTitle != null ? activityTitle : SpellingResHelper.getString(R.string.activity_title_clubs);
    }

    private void initListView() {
        adapter = new ClubsAdapter(this);
        listView.setAdapter(adapter);
        listView.setItemsCanFocus(false);
        ClubsActivity activity = this;
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Header rows have no club and are ignored. After that, only-get returns the club,
            // browse opens its screen, and select either asks the presenter to store a new default
            // or treats an already-default club as just set.
            CityClubAdapterItem adapterItem = adapter.getItem(position);
            if (adapterItem == null || adapterItem.club == null) return;
            if (activity.isOnlyGet()) {
                finishWithResult(adapterItem.club);
            } else if (!activity.isSelectClub()) {
                activity.startActivity(ClubActivity.createIntent(activity, adapterItem.club.getId()));
            } else if (Prefs.getLong(R.string.pref_default_club_id) != adapterItem.club.getId()) {
                activity.getPresenter().setDefaultClub(adapterItem.club.getId());
            } else {
                activity.onDefaultClubSet();
            }
        });
    }

    private void initViewStateSwitcher() {
        // Switches between loading, main (the list) and the added empty view. onResume shows
        // loading and onClubsLoaded picks main or empty.
        viewStateSwitcher = ViewStateSwitcher.createStandardSwitcher(this, listView, true);
        ViewStateSwitcher.addEmptyStateViewToSwitcher(viewStateSwitcher, this);

    }

    /**
     * Each guard makes a missing intent or missing extras read as false instead of throwing.
     */
    private boolean isOnlyGet() {
        return getIntent() != null
                && getIntent().getExtras() != null
                && getIntent().getExtras().getBoolean(PARAM_ONLY_GET_CLUB);
    }

    private boolean isSelectClub() {
        return getIntent() != null
                && getIntent().getExtras() != null
                && getIntent().getExtras().getBoolean(PARAM_SELECT_CLUB);
    }

    private void finishWithResult(Club club) {
        setResult(RESULT_OK, new Intent().putExtra(RESULT_CLUB_ID, club.getId()));
        finish();
    }

    @Override
    protected boolean restartOnThemeChange() {
        return !isSelectClub();
    }

    @BindView(R.id.listView)
    ListView listView;

    private ViewStateSwitcher viewStateSwitcher;

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so coming back from another screen refreshes the list, and
        // loading shows until onClubsLoaded.
        viewStateSwitcher.switchToLoading(false);
        getPresenter().loadClubs();
    }

    @Override
    protected ClubsPresenter createPresenter() {
        return new ClubsPresenter();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.clubs_activity_menu, menu);
        initSearchView(menu);
        return true;
    }

    /**
     * Hides the map item while search is expanded and resets the presenter's filter to empty when
     * it collapses.
     */
    private void initSearchView(Menu menu) {
        final MenuItem mapItem = menu.findItem(R.id.menu_show_map);
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        if (searchItem == null) return;
        SearchView searchView = (SearchView) searchItem.getActionView();
        if (searchView == null) return;
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                if (mapItem != null) mapItem.setVisible(false);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                if (mapItem != null) mapItem.setVisible(true);
                getPresenter().setFilter("");
                return true;
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling, since
                // filtering already runs on every text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                getPresenter().setFilter(newText);
                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_show_map:
                startActivity(new Intent(this, ClubsMapActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void onClubsLoaded(List<Club> list) {
        adapter.setItems(list);
        // An empty result shows the empty state view instead of a blank list.
        viewStateSwitcher.switchToState(list.isEmpty() ? "empty" : "main", true);
    }

    /**
     * Flattens clubs into city header rows and club rows through CityClubAdapterItem and picks one
     * club row layout for the whole list.
     */
    private class ClubsAdapter extends ArrayAdapter<CityClubAdapterItem> {

        /**
         * True when at least one club from the last setItems has a non-empty logo, and then every
         * club row uses the logo layout.
         */
        private boolean hasLogo;

        private ClubsAdapter(Context context) {
            super(context, 0, new ArrayList<>());
            // Automatic notification is off so that clear and addAll don't each trigger a refresh,
            // and setItems notifies once at the end.
            setNotifyOnChange(false);
        }

        public void setItems(List<Club> clubs) {
            clear();
            addAll(CityClubAdapterItem.transformItems(clubs));
            // Computed before notifying so that getItemViewType and getView see the new value.
            hasLogo = Stream.of(clubs).anyMatch(it -> !TextUtils.isEmpty(it.getLogo()));
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            CityClubAdapterItem item = getItem(position);
            // Type 0 is a city header, 1 a club row with the logo layout and 2 a club row without
            // it. Separate types keep recycled views within one layout, so a header TextView is
            // never passed to getClubView.
            if (item.city != null) return 0;
            return hasLogo ? 1 : 2;
        }

        @Override
        public int getViewTypeCount() {
            // Must match the three values returned by getItemViewType.
            return 3;
        }

        @Override
        public boolean isEnabled(int position) {
            CityClubAdapterItem item = getItem(position);
            // Header rows can't be clicked.
            return item.club != null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CityClubAdapterItem item = getItem(position);
            // A row with a club is a club row, and every other row is drawn as a city header.
            if (item.club != null) return getClubView(item.club, convertView, parent);
            else return getCityView(item.city, convertView, parent);
        }

        private View getClubView(Club club, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;
            // A recycled view of the same type already has its holder in its tag, so inflating and
            // binding happen once per row view.
            if (convertView == null) {
                @LayoutRes int layoutRes = hasLogo
                        ? R.layout.item_select_club
                        : R.layout.item_select_club_without_logo;
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                view = inflater.inflate(layoutRes, parent, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            holder.title.setText(club.getTitle());
            // The city prefix is added only when present. For example, city "Oslo" and address
            // "Main 1" give "Oslo, Main 1", while an empty city gives " Main 1" with a leading
            // space.
            holder.address.setText(String.format("%s %s",
                    TextUtils.isEmpty(club.getCity()) ? "" : club.getCity() + ",",
                    club.getAddress()));

            if (!TextUtils.isEmpty(club.getLogo())) {
                // The image is requested at the list avatar size rather than at its full size.
                int size = getResources().getDimensionPixelSize(R.dimen.list_avatar_size);
                GlideApp.with(holder.logo)
                        .load(club.getLogo())
                        .override(size, size)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(holder.logo);
            } else if (hasLogo) {
                GlideApp.with(holder.logo).clear(holder.logo);
                holder.logo.setImageBitmap(null);
            }
            return view;
        }

        private View getCityView(String city, View convertView, ViewGroup parent) {
            TextView cityView;
            if (convertView == null) {
                cityView = (TextView) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_subheader, parent, false);
            } else {
                cityView = (TextView) convertView;
            }
            cityView.setText(city);
            // The header color follows the current accent color setting and is set again on every
            // bind.
            cityView.setTextColor(Prefs.getColorSettings().getAccentColor());
            return cityView;
        }
    }



    /**
     * Holder for club rows. logo is nullable so binding does not fail when the row has no logo
     * view.
     */
    static class ViewHolder {
        @Nullable
        @BindView(R.id.logo)
        ImageView logo;
        @BindView(R.id.title)
        TextView title;
        @BindView(R.id.address)
        TextView address;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Runs after a new default is stored, or when the tapped club already was the default. In
     * go-back mode, or with no intent, it just returns RESULT_OK. Otherwise it opens the loyalty
     * intro the first time, if the config has one, and the start screen after that. It closes this
     * screen in every case.
     */
    void onDefaultClubSet() {
        if (getIntent() == null || getIntent().getBooleanExtra(PARAM_JUST_GO_BACK, false)) {
            setResult(RESULT_OK);
            finish();
        } else {
            if (Config.hasHomeScreenLoyaltyIntro()
                    && !Prefs.getBoolean(R.string.pref_loyalty_intro_activity_shown)) {
                // The flag is saved before the intro starts, so the intro is shown at most once.
                Prefs.putBoolean(R.string.pref_loyalty_intro_activity_shown, true);
                startActivity(new Intent(this, LoyaltyIntroActivity.class));
            } else {
                startActivity(new Intent(this, StartActivity.class));
            }
            setResult(RESULT_OK);
            finish();
        }
    }
}
