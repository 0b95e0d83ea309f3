/*
 * Connects BarCodeActivity's image and text fields to views found by id, after the base binding
 * has filled the toolbar and drawer fields, and clears them all on unbind.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;

public class BarCodeActivity_ViewBinding extends BaseActivity_ViewBinding {
  private BarCodeActivity target;

  public BarCodeActivity_ViewBinding(BarCodeActivity target) {
    // With no source view given, lookups start from the window's decor view, so the content view
    // must be set first.
    this(target, target.getWindow().getDecorView());
  }

  public BarCodeActivity_ViewBinding(BarCodeActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mImage = Utils.findRequiredViewAsType(source, R.id.image, "field 'mImage'", ImageView.class);
    target.mText = Utils.findRequiredViewAsType(source, R.id.text, "field 'mText'", TextView.class);
  }

  @Override
  public void unbind() {
    BarCodeActivity target = this.target;
    // A second unbind throws, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImage = null;
    target.mText = null;

    super.unbind();
  }
}
