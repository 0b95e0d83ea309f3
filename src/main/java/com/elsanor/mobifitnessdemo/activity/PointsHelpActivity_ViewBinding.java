/*
 * Binds the list view to PointsHelpActivity.mListView during construction, on top of the base
 * activity binding. unbind nulls that field and then the base binding's views; a second call to
 * unbind throws.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;

public class PointsHelpActivity_ViewBinding extends BaseActivity_ViewBinding {
	private PointsHelpActivity target;

	public PointsHelpActivity_ViewBinding(PointsHelpActivity target) {
		this(target, target.getWindow()
					  .getDecorView());
	}

	public PointsHelpActivity_ViewBinding(PointsHelpActivity target, View source) {
		super(target, source);

		this.target = target;

		// Throws if the layout has no listView id.
		target.mListView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'mListView'", ListView.class);
	}

	@Override
	public void unbind() {
		PointsHelpActivity target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mListView = null;

		super.unbind();
	}
}
