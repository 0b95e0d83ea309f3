/*
 * Connects a ShopItemViewHolder to its row view. The constructor finds the title, price and select
 * views by id, stores them in the holder's fields, and puts a debouncing click listener on the
 * select view that calls purchase. unbind undoes all of it, and it can run only once.
 */
package com.elsanor.mobifitnessdemo.views;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;

public class SkuListView$ShopItemViewHolder_ViewBinding implements Unbinder {
  private SkuListView.ShopItemViewHolder target;

  /**
   * The select view is kept here so that unbind can remove its click listener after the holder's
   * fields are cleared.
   */
  private View viewSelectButton;

  public SkuListView$ShopItemViewHolder_ViewBinding(final SkuListView.ShopItemViewHolder target,
      View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.shop_item_title, "field 'title'", TextView.class);
    target.price = Utils.findRequiredViewAsType(source, R.id.shop_item_price, "field 'price'", TextView.class);
    view = Utils.findRequiredView(source, R.id.shop_item_action_select, "field 'button' and method 'purchase'");
    target.button = Utils.castView(view, R.id.shop_item_action_select, "field 'button'", TextView.class);
    viewSelectButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.purchase(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    SkuListView.ShopItemViewHolder target = this.target;
    // target is set to null by the first unbind, so a second call fails here instead of clearing
    // anything twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.price = null;
    target.button = null;

    viewSelectButton.setOnClickListener(null);
    viewSelectButton = null;
  }
}
