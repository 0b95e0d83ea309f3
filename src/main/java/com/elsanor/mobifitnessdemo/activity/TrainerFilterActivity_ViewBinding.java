package com.elsanor.mobifitnessdemo.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;

/**
 * Binds the filter list and routes its row clicks to onItemClick.
 */
public class TrainerFilterActivity_ViewBinding extends BaseActivity_ViewBinding {
  private TrainerFilterActivity target;

  private View listViewView;

  @UiThread
  public TrainerFilterActivity_ViewBinding(TrainerFilterActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TrainerFilterActivity_ViewBinding(final TrainerFilterActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.listView, "field 'mListView' and method 'onItemClick'");
    target.mListView = Utils.castView(view, R.id.listView, "field 'mListView'", ListView.class);
    listViewView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        target.onItemClick(position, id);
      }
    });
  }

  @Override
  public void unbind() {
    TrainerFilterActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;

    ((AdapterView<?>) listViewView).setOnItemClickListener(null);
    listViewView = null;

    super.unbind();
  }
}
