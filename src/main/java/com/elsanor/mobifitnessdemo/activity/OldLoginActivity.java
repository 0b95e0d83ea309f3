/*
 * Login form with card, password and club fields. onCreate attaches the presenter, then loads
 * clubs and account settings. The callbacks fill the club spinner, preselecting the club id saved
 * in Prefs, and fill the card field. The menu action checks the form and passes the card, password
 * and club id to the presenter; onLoginSuccess returns RESULT_OK and closes the screen.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.settings.AccountSettings;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.SpellingResHelper;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;
import com.elsanor.mobifitnessdemo.views.AppSpinner;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.List;

public class OldLoginActivity extends BaseMvpActivity<OldLoginPresenter> {

    @BindView(R.id.card)
    MaterialEditText mCardView;
    @BindView(R.id.password)
    MaterialEditText mPasswordView;
    @BindView(R.id.club)
    AppSpinner mClubView;
    @BindView(R.id.old_login_password_hint)
    TextView mHintView;

    public static Intent getAuthIntent(Context context) {
        return new Intent(context, OldLoginActivity.class);
    }

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onCreate(Bundle savedInstanceState) {
        //noinspection ConstantConditions
        super.onCreate(savedInstanceState, R.layout.activity_old_login, "none", false);
        mHintView.setText(SpellingResHelper.getString(R.string.login_where_to_get_password));
        // Tapping the hint opens password recovery.
        mHintView.setOnClickListener(v -> startActivity(new Intent(this, RestorePasswordActivity.class)));
        mClubView.setHint(SpellingResHelper.getString(R.string.login_club_hint));

        attachToPresenter();
        // The two loads are independent, so their callbacks may arrive in either order.
        getPresenter().loadClubs();
        getPresenter().loadSettings();
    }

    @Override
    protected OldLoginPresenter createPresenter() {
        return new OldLoginPresenter();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.login_activity_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_login) {
            login();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void login() {
        // Both values are trimmed, so whitespace-only input counts as empty.
        String cardString = mCardView.getText().toString().trim();
        String passString = mPasswordView.getText().toString().trim();
        // All three checks must pass. Example: card "123" with an empty password shows the toast.
        boolean noErrors = !TextUtils.isEmpty(cardString) && !TextUtils.isEmpty(passString) && mClubView.isValidItemSelected();

        if (!noErrors) {
            Toast.makeText(this, R.string.login_form_not_filled_error, Toast.LENGTH_LONG).show();
        } else {
            //noinspection ConstantConditions
            Club club = (Club) mClubView.getSelectedItem();
            // The cast holds because the adapter is built from a List<Club>, and a valid selection
            // was checked above.
            getPresenter().login(cardString, passString, club.getId());
        }
    }

    void onSettingsLoaded(AccountSettings accountSettings) {
        // Overwrites anything already typed if the settings arrive late.
        mCardView.setText(accountSettings.getCard());
    }

    public void onClubsLoaded(List<Club> clubs) {
        mClubView.setAdapter(ViewUtils.getSpinnerAdapter(this, clubs));
        mClubView.setCurrentPosition(getDefaultClubPosition(clubs));
    }

    /**
     * Returns the index of the first club whose id matches the saved default, or INVALID_POSITION
     * (-1), which is then passed to setCurrentPosition.
     */
    private int getDefaultClubPosition(List<Club> clubs) {
        long clubId = Prefs.getLong(R.string.pref_default_club_id);

        for (int i = 0; i < clubs.size(); i++) {
            Club club = clubs.get(i);
            if (club.getId() == clubId) {
                return i;
            }
        }

        return AdapterView.INVALID_POSITION;
    }

    public void onLoginSuccess() {
        // Only a caller that started this activity for a result receives RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }
}
