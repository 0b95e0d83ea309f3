/*
 * Looks up the list of a ScheduleFilterByTrainerFragment by id and checks that it is a ListView.
 * unbind clears that field and may run only once.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;

/**
 * Binds the trainer filter list.
 */
public class ScheduleFilterByTrainerFragment_ViewBinding implements Unbinder {
  private ScheduleFilterByTrainerFragment target;

  public ScheduleFilterByTrainerFragment_ViewBinding(ScheduleFilterByTrainerFragment target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'mListView'", ListView.class);
  }

  @Override
  public void unbind() {
    ScheduleFilterByTrainerFragment target = this.target;
    // A null target means unbind already ran, so the second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
  }
}
