/*
 * Binds six views of ConfirmSmsActivity by id and routes clicks on the send-again link to
 * onSendSms, after the base binding class has bound its own views. Each lookup throws if the
 * layout lacks that id or the view has another type. unbind nulls every field bound here, removes
 * the click listener, and may run only once; a second call throws IllegalStateException.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;

public class ConfirmSmsActivity_ViewBinding extends BaseActivity_ViewBinding {
    private ConfirmSmsActivity target;

    private View sendSmsAgainView;

    public ConfirmSmsActivity_ViewBinding(ConfirmSmsActivity target) {
        // The one-argument form binds against the activity's whole window.
        this(target, target.getWindow().getDecorView());
    }

    public ConfirmSmsActivity_ViewBinding(final ConfirmSmsActivity target, View source) {
        super(target, source);

        this.target = target;

        View view;
        // findRequiredViewAsType fails with the given field name in its message when the view is
        // missing or of the wrong type.
        target.mConfirmTitleTextView = Utils.findRequiredViewAsType(source, R.id.activity_confirm_sms_title, "field 'mConfirmTitleTextView'", TextView.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.activity_confirm_sms_progress_bar, "field 'mProgressBar'", ProgressBar.class);
        target.mResultImageView = Utils.findRequiredViewAsType(source, R.id.activity_confirm_sms_result, "field 'mResultImageView'", ImageView.class);
        target.mConfirmSmsEditText = Utils.findRequiredViewAsType(source, R.id.activity_confirm_sms_view, "field 'mConfirmSmsEditText'", EditText.class);
        target.mMessageTextView = Utils.findRequiredViewAsType(source, R.id.activity_confirm_repeat_timer, "field 'mMessageTextView'", TextView.class);
        view = Utils.findRequiredView(source, R.id.activity_confirm_sms_send_again, "field 'mSendSmsAgainTextView' and method 'onSendSms'");
        target.mSendSmsAgainTextView = Utils.castView(view, R.id.activity_confirm_sms_send_again, "field 'mSendSmsAgainTextView'", TextView.class);
        // Kept so unbind can remove the listener after the activity's field has been nulled.
        sendSmsAgainView = view;
        // DebouncingOnClickListener drops rapid repeat clicks, so a double tap does not trigger
        // two resend requests.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onSendSms();
            }
        });
    }

    @Override
    public void unbind() {
        ConfirmSmsActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes any later unbind call fail the null check above.
        this.target = null;

        target.mConfirmTitleTextView = null;
        target.mProgressBar = null;
        target.mResultImageView = null;
        target.mConfirmSmsEditText = null;
        target.mMessageTextView = null;
        target.mSendSmsAgainTextView = null;

        // The listener is removed through the stored view, because the activity's field was
        // already nulled above.
        sendSmsAgainView.setOnClickListener(null);
        sendSmsAgainView = null;

        super.unbind();
    }
}
