/*
 * Shows a pull-to-refresh list of nomenclature items but fetches nothing itself. Each refresh asks
 * the host activity for data through MasterListener. The host answers by calling setData, which
 * stops the spinner and toggles the empty message. Item taps are forwarded to the same host, and
 * the presenter has no behavior of its own.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.activity.BaseMvpFragment;
import com.elsanor.mobifitnessdemo.database.Nomenclature;
import com.elsanor.mobifitnessdemo.database.Sku;
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;
import com.elsanor.mobifitnessdemo.views.SkuListView;

import java.util.List;

public class NomenclatureListMasterFragment
        extends BaseMvpFragment<NomenclatureListMasterFragment.DummyPresenter> {

    @BindView(R.id.swipeRefreshLayout) SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.listView) SkuListView mListView;
    @BindView(R.id.emptyText) View emptyText;

    MasterListener mListener;

    @Override protected DummyPresenter createPresenter() {
        return new DummyPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sku_list, container, false);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        mSwipeRefreshLayout.setOnRefreshListener(this::onRefresh);
        mListView.setSkuListListener(this::onSkuSelected);
    }

    @Override public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement MasterListener; attaching to any other context fails at
        // once with ClassCastException.
        if (context instanceof MasterListener) {
            mListener = (MasterListener) context;
        } else {
            throw new ClassCastException("Must implements" + MasterListener.class.getName());
        }
    }

    @Override public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment no longer holds a reference to the activity.
        mListener = null;
    }

    @Override public void onResume() {
        super.onResume();
        // Every resume starts a reload, so returning to the screen requests fresh data from the
        // host.
        onRefresh();
    }

    private void onRefresh() {
        // The spinner stays visible until the host calls setData.
        mSwipeRefreshLayout.setRefreshing(true);
        mListener.onMasterNeedData();
    }

    public void setData(List<Nomenclature> nomenclatures) {
        mSwipeRefreshLayout.setRefreshing(false);
        mListView.setData(nomenclatures);
        // A null list counts as empty, so the empty message is shown for it.
        boolean empty = nomenclatures == null || nomenclatures.isEmpty();
        emptyText.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    private void onSkuSelected(Sku sku) {
        mListener.onMasterItemSelected(sku);
    }

    /**
     * Exists only to satisfy the presenter type the base fragment requires.
     */
    public static class DummyPresenter extends BaseAppPresenter<NomenclatureListMasterFragment>{}

    public interface MasterListener {
        void onMasterItemSelected(Sku sku);
        void onMasterNeedData();
    }

}
