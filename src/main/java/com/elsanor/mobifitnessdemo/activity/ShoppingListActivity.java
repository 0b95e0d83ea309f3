/*
 * Shows a club's purchasable items as a list and opens a detail fragment over the list when the
 * user picks an item. The club id comes from the intent, falling back to the default club
 * preference. Loading runs through loadDataOnResume, which shows the loading state and asks the
 * presenter for the list. The error view's retry runs the same path, and the presenter delivers
 * results back through onDataLoaded.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import butterknife.BindView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.database.Nomenclature;
import com.elsanor.mobifitnessdemo.database.Sku;
import com.elsanor.mobifitnessdemo.fragment.SkuDetailsFragment;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.ViewStateSwitcher;
import com.elsanor.mobifitnessdemo.views.SkuListView;

import java.util.List;

public class ShoppingListActivity extends BaseMvpActivity<ShoppingListPresenter> {

    /**
     * Intent extra key holding the club id as a long.
     */
    private static final String EXTRA_CLUB_ID = "club_id";

    @BindView(R.id.listView)
    SkuListView mSkuListView;
    private ViewStateSwitcher mStateSwitcher;
    private long mClubId;

    public static Intent getBasicIntent(Context context, long clubId) {
        return new Intent(context, ShoppingListActivity.class)
                .putExtra(EXTRA_CLUB_ID, clubId);
    }

    @Override
    protected ShoppingListPresenter createPresenter() {
        return new ShoppingListPresenter(mClubId);
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so mClubId is already set if createPresenter is called
        // during that call.
        getClubId(getIntent());
        super.onCreate(savedInstanceState, R.layout.activity_shopping_list, "shopping", false);

        // getClubId has already fallen back to the preference for a null intent, but a null intent
        // still ends the activity here.
        if (getIntent() == null) {
            finish();
            return;
        }

        mSkuListView.setSkuListListener(this::showSkuDetails);

        mStateSwitcher = ViewStateSwitcher.createStandardSwitcher(this, R.id.container, true);
        // The error view's retry calls loadDataOnResume, the same method used on resume.
        ViewStateSwitcher.addStandardErrorView(mStateSwitcher, this::loadDataOnResume);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void loadDataOnResume() {
        // Shows the loading state and dismisses any loading dialog, then requests the list for the
        // club stored in the default club preference.
        mStateSwitcher.switchToLoading(false);
        dismissLoadingDialog();
        getPresenter().loadData(Prefs.getLong(R.string.pref_default_club_id));
    }

    private long getClubId(Intent intent) {
        // An intent extra takes precedence, otherwise the default club preference is used; for
        // example, with no extra and a preference of 12, the result is 12.
        mClubId = intent == null ? Prefs.getLong(R.string.pref_default_club_id) :
                intent.getLongExtra(EXTRA_CLUB_ID, Prefs.getLong(R.string.pref_default_club_id));
        return mClubId;
    }

    public void onDataLoaded(List<Nomenclature> data) {
        mSkuListView.setData(data);
        // The data is set before switching, so the main view appears already filled.
        mStateSwitcher.switchToMain(true);
    }

    private void showSkuDetails(Sku product) {
        // The presenter keeps the picked item so it stays available after this call returns.
        getPresenter().setSelectedSku(product);

        SkuDetailsFragment fragment =
                SkuDetailsFragment.newInstance(product, mClubId, false);
        fragment.setFinishedListener(this::onShoppingFinishWithResult);

        // The fragment is added on top of the list in details_container and put on the back stack,
        // so back or popBackStack removes it and shows the list again.
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.details_container, fragment, SkuDetailsFragment.class.getSimpleName())
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(SkuDetailsFragment.class.getSimpleName())
                .commit();
    }

    @Override
    public void onError(Throwable throwable) {
        super.onError(throwable);
        // Switches to the error view only when the list is not on screen yet; if data is already
        // shown, only the base class's handling runs.
        if (!"main".equals(mStateSwitcher.getState())) {
            mStateSwitcher.switchToError(true);
        }
    }

    @Override
    public void onReplenishBalanceSuccess() {
        // The success snackbar is shown here only when balance replenishment is disabled.
        if (!ClubService.isBalanceReplenishmentEnabled()) {
            showSnackbar(R.string.purchase_snackbar_success);
        }
    }

    public void onShoppingFinishWithResult(boolean isSuccess, int successMessageResId) {
        // Closes the details fragment and shows the given message whatever the value of isSuccess.
        getSupportFragmentManager().popBackStack();
        showSnackbar(successMessageResId);
    }
}
