/*
 * Looks up the ListView of a TrainerListFragment by id and stores it in the fragment. unbind
 * clears it once; a second call throws.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;

/**
 * Binds the trainer list.
 */
public class TrainerListFragment_ViewBinding implements Unbinder {
  private TrainerListFragment target;

  public TrainerListFragment_ViewBinding(TrainerListFragment target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'mListView'", ListView.class);
  }

  @Override
  public void unbind() {
    TrainerListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
  }
}
