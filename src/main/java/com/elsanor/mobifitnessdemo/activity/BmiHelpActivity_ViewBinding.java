/*
 * Binds the list view of a BmiHelpActivity on top of the base activity bindings, and clears it
 * again in unbind, which may run once per binding.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;

public class BmiHelpActivity_ViewBinding extends BaseActivity_ViewBinding {
  private BmiHelpActivity target;

  /**
   * Uses the window's decor view as the root, so the list is searched across the whole activity
   * layout.
   */
  public BmiHelpActivity_ViewBinding(BmiHelpActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public BmiHelpActivity_ViewBinding(BmiHelpActivity target, View source) {
    super(target, source);

    this.target = target;

    // Throws at bind time if listView is missing or is not a ListView, instead of leaving a null
    // field.
    target.mListView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'mListView'", ListView.class);
  }

  @Override
  public void unbind() {
    BmiHelpActivity target = this.target;
    // Clearing target first makes a second unbind throw; super.unbind runs last, after this
    // class's own field is released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;

    super.unbind();
  }
}
