/*
 * Base for activities driven by a presenter of type P that survives recreation. On a restore,
 * onCreate reuses the presenter cached for this class; otherwise it creates one, caches it and
 * restores any saved bundle into it. The presenter is attached on resume, detached on pause, saved
 * with the activity's state, and removed from the cache only when the activity finishes. The class
 * also shows and hides the shared loading dialog, reports errors, and asks the presenter for
 * points on every resume.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.os.Bundle;

import com.elsanor.mobifitnessdemo.api.services.RegularAppUsageService;
import com.elsanor.mobifitnessdemo.database.NavigationActionInfo;
import com.elsanor.mobifitnessdemo.dialogs.ProgressDialogFragment;
import com.elsanor.mobifitnessdemo.event.DesiredWeightReachedEvent;
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;
import com.elsanor.mobifitnessdemo.mvp.PresenterCache;
import com.elsanor.mobifitnessdemo.mvp.view.core.BlockingView;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettings;
import com.elsanor.mobifitnessdemo.utils.ErrorUtils;

public abstract class BaseMvpActivity<P extends BaseAppPresenter> extends BaseActivity implements BlockingView {

    private static final String STATE_PRESENTER = "presenter";
    private P mPresenter;

    private static final String LOADING_DIALOG_TAG = "loading_dialog";
    private ProgressDialogFragment mDialog;

    public P getPresenter() {
        return mPresenter;
    }

    protected abstract P createPresenter();

    @Override
    protected void onCreate(Bundle savedInstanceState, int layoutResId, @NavigationActionInfo.Action String action, boolean hasToolbar) {
        super.onCreate(savedInstanceState, layoutResId, action, hasToolbar);
        // The cache is checked only on a restore; a fresh start always creates a new presenter and
        // replaces any cached one for this class.
        if (savedInstanceState != null) {
            mPresenter = PresenterCache.getInstance().get(getClass());
        }
        // Subclass hook that runs after the base setup, whether the presenter was reused or is
        // about to be created.
        onPrepareToCreatePresenter();
        if (mPresenter == null) {
            mPresenter = createPresenter();
            PresenterCache.getInstance().put(getClass(), mPresenter);
            // Saved state goes only into a newly created presenter; a reused one keeps its state
            // in memory.
            if (savedInstanceState != null) {
                mPresenter.restoreState(savedInstanceState.getBundle(STATE_PRESENTER));
            }
        }
    }

    protected void onPrepareToCreatePresenter() {
    }

    protected void attachToPresenter() {
        getPresenter().attach(this);
    }

    @Override
    public void onResume() {
        // Attaching before super.onResume means a subclass's onResume already has an attached
        // presenter when it calls into it.
        getPresenter().attach(this);
        super.onResume();
        // The launch is recorded before canGetPoints is checked.
        RegularAppUsageService.getInstance().appLaunched();
        if (RegularAppUsageService.getInstance().canGetPoints()) {
            getPresenter().addPointsForRegularUsage();
        }
        getPresenter().addPointsForWeightAchievementIfNeeded();
    }

    @Override
    public void onPause() {
        super.onPause();
        getPresenter().detach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle(STATE_PRESENTER, mPresenter.saveState());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A rotation destroys the activity without finishing it, so the presenter stays cached for
        // the new instance; only finishing removes it.
        if (isFinishing()) {
            PresenterCache.getInstance().remove(getClass());
        }
    }

    /**
     * Runs the weight-achievement points check again whenever a DesiredWeightReachedEvent is
     * delivered.
     */
    public void onEventMainThread(DesiredWeightReachedEvent event) {
        getPresenter().addPointsForWeightAchievementIfNeeded();
    }

    @Override
    public BaseMvpActivity<P> getActivity() {
        return this;
    }

    @Override
    public void showLoadingDialog(String message) {
        // Looking up by tag first means a dialog that survived recreation gets its message updated
        // instead of a second dialog being shown; a null message creates the default dialog.
        mDialog = (ProgressDialogFragment) getSupportFragmentManager().findFragmentByTag(LOADING_DIALOG_TAG);
        if (mDialog == null) {
            mDialog = message != null ? ProgressDialogFragment.newInstance(message) : ProgressDialogFragment.newInstance();
            mDialog.show(getSupportFragmentManager(), LOADING_DIALOG_TAG);
        } else {
            mDialog.updateMessage(message);
        }
    }

    @Override
    public void dismissLoadingDialog() {
        // mDialog is null after recreation, so the dialog is found by tag before being dismissed;
        // nothing happens when none is showing.
        if (mDialog == null) {
            mDialog = (ProgressDialogFragment) getSupportFragmentManager().findFragmentByTag(LOADING_DIALOG_TAG);
        }
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    @Override
    public void onError(Throwable e) {
        ErrorUtils.showMessageForError(this, e);
    }

    @Override
    public void onFranchiseSettingsLoaded(FranchiseSettings settings) {
    }

    @Override
    public void onReplenishBalanceSuccess() {

    }
}
