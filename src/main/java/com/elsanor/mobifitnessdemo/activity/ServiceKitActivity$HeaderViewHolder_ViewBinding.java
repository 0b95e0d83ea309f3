/*
 * Binds the header row of the service-kit list to its layout. The constructor looks up each
 * required view in source and stores it on the target holder. It also connects four clickable
 * views to the holder's serviceKitAction, onGuestVisitClick, freeze and activate methods through
 * debouncing click listeners. unbind reverses this by nulling every view field on the holder and
 * detaching the four listeners. It works only once: a second call finds target already null and
 * throws.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;

public class ServiceKitActivity$HeaderViewHolder_ViewBinding implements Unbinder {
  /**
   * The holder being bound; unbind sets it to null, and that null is how a repeated unbind is
   * detected.
   */
  private ServiceKitActivity.HeaderViewHolder target;

  /**
   * This field and the three below keep the clickable views only so unbind can remove the listener
   * set on each one.
   */
  private View view2131362373;

  private View view2131362088;

  private View view2131362072;

  private View view2131361833;

  /**
   * Every lookup is required, so a view missing from source raises an error; the quoted text names
   * the field and method for that error message.
   */
  public ServiceKitActivity$HeaderViewHolder_ViewBinding(
      final ServiceKitActivity.HeaderViewHolder target, View source) {
    this.target = target;

    View view;
    target.serviceKitStatusIcon = Utils.findRequiredViewAsType(source, R.id.status_image, "field 'serviceKitStatusIcon'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.service_kit_title, "field 'title'", TextView.class);
    target.subTitle = Utils.findRequiredViewAsType(source, R.id.service_kit_subtitle, "field 'subTitle'", TextView.class);
    target.subTitle2 = Utils.findRequiredViewAsType(source, R.id.service_kit_subtitle2, "field 'subTitle2'", TextView.class);
    // Clickable views are first found as plain Views, so the same object can be cast into the
    // typed field and also given a listener. The debouncing listener ignores repeated clicks that
    // arrive in quick succession.
    view = Utils.findRequiredView(source, R.id.service_kit_action, "field 'serviceKitAction' and method 'serviceKitAction'");
    target.serviceKitAction = Utils.castView(view, R.id.service_kit_action, "field 'serviceKitAction'", TextView.class);
    view2131362373 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.serviceKitAction();
      }
    });
    // freezeFrame stays a plain View, as does activateFrame below, because the holder only changes
    // their visibility.
    target.freezeFrame = Utils.findRequiredView(source, R.id.freeze_frame, "field 'freezeFrame'");
    // The whole guest-visit frame is the click target, and its clicks go to onGuestVisitClick.
    view = Utils.findRequiredView(source, R.id.guest_visit_frame, "field 'guestVisitFrame' and method 'onGuestVisitClick'");
    target.guestVisitFrame = view;
    view2131362088 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGuestVisitClick();
      }
    });
    target.freezeTitle = Utils.findRequiredViewAsType(source, R.id.freeze_title, "field 'freezeTitle'", TextView.class);
    target.freezeValue = Utils.findRequiredViewAsType(source, R.id.freeze_value, "field 'freezeValue'", TextView.class);
    view = Utils.findRequiredView(source, R.id.freeze_action, "field 'freezeAction' and method 'freeze'");
    target.freezeAction = Utils.castView(view, R.id.freeze_action, "field 'freezeAction'", TextView.class);
    view2131362072 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.freeze();
      }
    });
    target.activateFrame = Utils.findRequiredView(source, R.id.activate_frame, "field 'activateFrame'");
    view = Utils.findRequiredView(source, R.id.activate_action, "field 'activateAction' and method 'activate'");
    target.activateAction = Utils.castView(view, R.id.activate_action, "field 'activateAction'", TextView.class);
    view2131361833 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.activate();
      }
    });
    target.guestVisitTitle = Utils.findRequiredViewAsType(source, R.id.guest_visit, "field 'guestVisitTitle'", TextView.class);
    target.guestVisitValue = Utils.findRequiredViewAsType(source, R.id.guest_visit_remaining, "field 'guestVisitValue'", TextView.class);
    target.remainingServicesHeader = Utils.findRequiredViewAsType(source, R.id.remaining_services_header, "field 'remainingServicesHeader'", TextView.class);
  }

  @Override
  public void unbind() {
    ServiceKitActivity.HeaderViewHolder target = this.target;
    // Clearing this.target here marks the binding as spent before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.serviceKitStatusIcon = null;
    target.title = null;
    target.subTitle = null;
    target.subTitle2 = null;
    target.serviceKitAction = null;
    target.freezeFrame = null;
    target.guestVisitFrame = null;
    target.freezeTitle = null;
    target.freezeValue = null;
    target.freezeAction = null;
    target.activateFrame = null;
    target.activateAction = null;
    target.guestVisitTitle = null;
    target.guestVisitValue = null;
    target.remainingServicesHeader = null;

    // The listeners are removed so these views no longer call back into the released holder.
    view2131362373.setOnClickListener(null);
    view2131362373 = null;
    view2131362088.setOnClickListener(null);
    view2131362088 = null;
    view2131362072.setOnClickListener(null);
    view2131362072 = null;
    view2131361833.setOnClickListener(null);
    view2131361833 = null;
  }
}
