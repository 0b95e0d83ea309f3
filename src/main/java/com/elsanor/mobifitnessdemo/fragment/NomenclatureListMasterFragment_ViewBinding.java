/*
 * Looks up the pull-to-refresh layout, the list and the empty-state view of a
 * NomenclatureListMasterFragment by id, and clears those fields on unbind. Unbind works once; a
 * second call throws.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import com.elsanor.mobifitnessdemo.views.SkuListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;

/**
 * Binds the nomenclature list, its pull-to-refresh and the empty state.
 */
public class NomenclatureListMasterFragment_ViewBinding implements Unbinder {
  private NomenclatureListMasterFragment target;

  public NomenclatureListMasterFragment_ViewBinding(NomenclatureListMasterFragment target, View source) {
    this.target = target;

    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'mListView'", SkuListView.class);
    // emptyText is bound as a plain View with no type check, unlike the other two fields.
    target.emptyText = Utils.findRequiredView(source, R.id.emptyText, "field 'emptyText'");
  }

  @Override
  public void unbind() {
    NomenclatureListMasterFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeRefreshLayout = null;
    target.mListView = null;
    target.emptyText = null;
  }
}
