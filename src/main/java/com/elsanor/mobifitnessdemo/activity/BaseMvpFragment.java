/*
 * Fragment counterpart of BaseMvpActivity. On a restore, onCreate reuses the presenter cached for
 * the fragment class; otherwise it creates one, caches it and restores any saved bundle into it.
 * The presenter is attached on resume, detached on pause and saved with the fragment's state. The
 * layout comes from the resource in the FragmentRef annotation, and views are bound after the view
 * is created. Franchise settings start as the cached copy and are replaced when
 * onFranchiseSettingsLoaded delivers new ones.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.elsanor.mobifitnessdemo.annotation.FragmentRef;
import com.elsanor.mobifitnessdemo.dialogs.ProgressDialogFragment;
import com.elsanor.mobifitnessdemo.mvp.Presenter;
import com.elsanor.mobifitnessdemo.mvp.PresenterCache;
import com.elsanor.mobifitnessdemo.mvp.view.core.BlockingView;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettings;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettingsService;
import com.elsanor.mobifitnessdemo.snackbar.Snackbar;
import com.elsanor.mobifitnessdemo.utils.ErrorUtils;
import com.elsanor.mobifitnessdemo.utils.SpellingResHelper;

@FragmentRef
public abstract class BaseMvpFragment<P extends Presenter> extends Fragment implements BlockingView {

    protected FranchiseSettings mFranchiseSettings;

    private static final String LOADING_DIALOG_TAG = "loading_dialog";
    private static final String STATE_PRESENTER = "presenter";
    private P mPresenter;
    private FragmentRef mFragmentRef;

    /**
     * Empty handler that accepts any event object.
     */
    public void onEventMainThread(Object o) {}

    public P getPresenter() {
        return mPresenter;
    }

    protected abstract P createPresenter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once per instance; it is null when no FragmentRef annotation is found for the
        // concrete class.
        mFragmentRef = getClass().getAnnotation(FragmentRef.class);
        if (savedInstanceState != null) {
            mPresenter = PresenterCache.getInstance().get(getClass());
        }
        if (mPresenter == null) {
            mPresenter = createPresenter();
            PresenterCache.getInstance().put(getClass(), mPresenter);
            if (savedInstanceState != null) {
                mPresenter.restoreState(savedInstanceState.getBundle(STATE_PRESENTER));
            }
        }
        // The cached settings are used until onFranchiseSettingsLoaded replaces them.
        mFranchiseSettings = FranchiseSettingsService.getInstance().getFranchiseSettingsFromCache();
    }

    protected void attachToPresenter() {
        getPresenter().attach(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A resource of 0 means no layout, so the default Fragment view is used instead.
        if (mFragmentRef != null && mFragmentRef.resource() != 0) {
            return inflater.inflate(mFragmentRef.resource(), container, false);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding happens here, so bound fields are still null in onCreate.
        ButterKnife.bind(this, view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter is attached after super.onResume and detached after super.onPause.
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
        outState.putBundle(STATE_PRESENTER, mPresenter.saveState());
    }

    @Override
    public void showSnackbar(int resId) {
        // The message text comes from SpellingResHelper rather than the fragment's own getString.
        String message = SpellingResHelper.getString(resId);
        Snackbar.with(getActivity()).message(message).show();
    }

    public void showSnackbar(String title, String description) {
        Snackbar.with(getActivity()).title(title).message(description).show();
    }

    @Override
    public void showLoadingDialog(String message) {
        // Every call creates and shows a new dialog under the shared tag; a null message gives the
        // default dialog.
        ProgressDialogFragment fragment = message == null ?
                ProgressDialogFragment.newInstance() : ProgressDialogFragment.newInstance(message);
        fragment.show(getFragmentManager(), LOADING_DIALOG_TAG);
    }

    @Override
    public void dismissLoadingDialog() {
        // Looked up by tag each time, so no reference is kept between show and dismiss; nothing
        // happens when none is found.
        ProgressDialogFragment dialog = (ProgressDialogFragment) getFragmentManager()
                .findFragmentByTag(LOADING_DIALOG_TAG);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onError(Throwable e) {
        ErrorUtils.showMessageForError(getActivity(), e);
    }

    @Override
    public void onFranchiseSettingsLoaded(FranchiseSettings settings) {
        // Keeps the new settings for later reads through mFranchiseSettings.
        mFranchiseSettings = settings;
    }

    @Override
    public void onReplenishBalanceSuccess() {

    }
}
