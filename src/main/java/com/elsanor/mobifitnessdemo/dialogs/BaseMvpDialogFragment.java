package com.elsanor.mobifitnessdemo.dialogs;

import android.os.Bundle;

import com.elsanor.mobifitnessdemo.mvp.Presenter;
import com.elsanor.mobifitnessdemo.mvp.PresenterCache;
import com.elsanor.mobifitnessdemo.mvp.view.core.BlockingView;
import com.elsanor.mobifitnessdemo.mvp.view.core.MvpView;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettings;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettingsService;
import com.elsanor.mobifitnessdemo.snackbar.Snackbar;
import com.elsanor.mobifitnessdemo.utils.ErrorUtils;

/**
 * Base class for dialog fragments that use Presenters.
 *
 * <p/>
 * This class
 *
 * <ul>stores presenters in {@link PresenterCache};</ul>
 * <ul>restores presenters and their saved state after the fragment is recreated;</ul>
 * <ul>attaches the view to the presenter while resumed and detaches it on pause.</ul>
 *
 * <p/>
 * Errors are shown via {@link ErrorUtils}, loading is shown with a {@link ProgressDialogFragment}.
 */
public abstract class BaseMvpDialogFragment<P extends Presenter> extends BaseDialogFragment implements BlockingView, MvpView {

    private static final String LOADING_DIALOG_TAG = "loading_dialog";

    protected FranchiseSettings mFranchiseSettings;

    private static final String STATE_PRESENTER = "presenter";
    private P mPresenter;

    /**
     * @return Presenter instance.
     */
    public P getPresenter() {
        return mPresenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A cached presenter is reused only when the fragment is being recreated; a first creation
        // always builds a new one.
        if (savedInstanceState != null) {
            // The cache is keyed by fragment class, so instances of the same class share one slot.
            mPresenter = (P) PresenterCache.getInstance().get(this.getClass());
        }

        // no cached presenter, e.g. on first creation or when the cache was cleared
        if (mPresenter == null) {
            // create new presenter
            mPresenter = createPresenter();
            // Putting the new presenter in the cache replaces any earlier one for this class.
            PresenterCache.getInstance().put(this.getClass(), mPresenter);

            // request presenter to restore its state
            if (savedInstanceState != null) {
                Bundle state = savedInstanceState.getBundle(STATE_PRESENTER);
                mPresenter.restoreState(state);
            }
        }

        // Starts from the cached settings; onFranchiseSettingsLoaded replaces them later.
        mFranchiseSettings = FranchiseSettingsService.getInstance().getFranchiseSettingsFromCache();
    }

    protected void attachToPresenter() {
        getPresenter().attach(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The view is attached only between onResume and onPause, so the presenter reaches it only
        // while it is visible.
        getPresenter().attach(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        getPresenter().detach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // State is saved every time so a recreated fragment can rebuild the presenter if the cache
        // no longer holds it.
        Bundle state = mPresenter.saveState(); // ask presenter to save its state
        outState.putBundle(STATE_PRESENTER, state);
    }


    @Override
    public void showSnackbar(int messageRes) {
        Snackbar.with(getActivity())
                .message(messageRes)
                .show();
    }

    public void showSnackbar(String title, String message) {
        Snackbar.with(getActivity())
                .title(title)
                .message(message)
                .show();
    }

    @Override
    public void showLoadingDialog(String message) {
        // A null message shows the dialog with its default text.
        ProgressDialogFragment progressDialogFragment = message != null ? ProgressDialogFragment.newInstance(message) : ProgressDialogFragment.newInstance();
        progressDialogFragment.show(getFragmentManager(), LOADING_DIALOG_TAG);
    }

    @Override
    public void onReplenishBalanceSuccess() {

    }

    @Override
    public void dismissLoadingDialog() {
        // Finds the dialog by the same tag that showLoadingDialog used.
        ProgressDialogFragment progressDialogFragment = (ProgressDialogFragment) getFragmentManager().findFragmentByTag(LOADING_DIALOG_TAG);
        if (progressDialogFragment != null) {
            progressDialogFragment.dismiss();
        }
    }

    @Override
    public void onError(Throwable e) {
        ErrorUtils.showMessageForError(getActivity(), e);
    }

    @Override
    public void onFranchiseSettingsLoaded(FranchiseSettings franchiseSettings) {
        mFranchiseSettings = franchiseSettings;
    }


    /**
     * Method for custom {@link Presenter} instantiation.
     *
     * @return new presenter instance
     */
    protected abstract P createPresenter();


}
