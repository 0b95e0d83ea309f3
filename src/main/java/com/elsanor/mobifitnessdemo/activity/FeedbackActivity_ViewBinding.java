/*
 * Connects FeedbackActivity's layout to its fields and click handlers, then undoes that on unbind.
 * The constructor looks up each required view in the source view and stores it on the target. For
 * the rules link, attach-file and clear-file views, it also keeps the view in its own field and
 * sets a debouncing click listener that calls the matching target method. unbind nulls the
 * target's fields, detaches those three listeners and then lets the base binding clear its part;
 * it may run only once per binding.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.views.AppSpinner;

public class FeedbackActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Non-null from construction until unbind; unbind uses null here to detect a second call.
   */
  private FeedbackActivity target;

  /**
   * Rules-link view, held so unbind can remove its click listener.
   */
  private View view2131362322;

  private View view2131361869;

  private View view2131361939;

  public FeedbackActivity_ViewBinding(FeedbackActivity target) {
    // Uses the window's decor view as the search root, so any view in the activity's content can
    // be found.
    this(target, target.getWindow().getDecorView());
  }

  public FeedbackActivity_ViewBinding(final FeedbackActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // Each findRequired call fails with an exception naming the quoted field when the id is absent
    // from source or has the wrong type, so a layout without these views cannot be bound.
    target.mPhoneView = Utils.findRequiredViewAsType(source, R.id.phone, "field 'mPhoneView'", EditText.class);
    target.mEmailView = Utils.findRequiredViewAsType(source, R.id.email, "field 'mEmailView'", EditText.class);
    target.mMessageView = Utils.findRequiredViewAsType(source, R.id.message, "field 'mMessageView'", EditText.class);
    target.mImageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'mImageView'", ImageView.class);
    target.mSpinner = Utils.findRequiredViewAsType(source, R.id.spinner, "field 'mSpinner'", AppSpinner.class);
    target.mAcceptRulesCheckbox = Utils.findRequiredViewAsType(source, R.id.acceptRulesCheckbox, "field 'mAcceptRulesCheckbox'", CheckBox.class);
    // Found as a plain View first so the same instance can be cast for the field, saved for unbind
    // and given the click listener.
    view = Utils.findRequiredView(source, R.id.rulesLink, "field 'mRulesLink' and method 'onRulesLinkClick'");
    target.mRulesLink = Utils.castView(view, R.id.rulesLink, "field 'mRulesLink'", TextView.class);
    view2131362322 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRulesLinkClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.attachFileView, "field 'attachFileView' and method 'chooseImage'");
    target.attachFileView = Utils.castView(view, R.id.attachFileView, "field 'attachFileView'", TextView.class);
    view2131361869 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseImage();
      }
    });
    target.attachedFileNameView = Utils.findRequiredViewAsType(source, R.id.attachedFileNameView, "field 'attachedFileNameView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.clearAttachedFileView, "field 'clearAttachedFileView' and method 'clearAttachedFile'");
    // Stored without a cast, as the field takes a plain View.
    target.clearAttachedFileView = view;
    view2131361939 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearAttachedFile();
      }
    });
  }

  @Override
  public void unbind() {
    FeedbackActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPhoneView = null;
    target.mEmailView = null;
    target.mMessageView = null;
    target.mImageView = null;
    target.mSpinner = null;
    target.mAcceptRulesCheckbox = null;
    target.mRulesLink = null;
    target.attachFileView = null;
    target.attachedFileNameView = null;
    target.clearAttachedFileView = null;

    // Listeners are removed so the views no longer call into the activity after unbinding.
    view2131362322.setOnClickListener(null);
    view2131362322 = null;
    view2131361869.setOnClickListener(null);
    view2131361869 = null;
    view2131361939.setOnClickListener(null);
    view2131361939 = null;

    super.unbind();
  }
}
