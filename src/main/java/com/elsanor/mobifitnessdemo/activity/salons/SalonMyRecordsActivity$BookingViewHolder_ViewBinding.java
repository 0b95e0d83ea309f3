/*
 * Binds a BookingViewHolder to its row layout: three text fields, the delete image, and a click
 * handler on that image which calls the holder's onDeleteClicked. The clicked view is kept in
 * deleteButtonView so that unbind can detach the handler. Unbind nulls every bound field and may
 * run only once.
 */
package com.elsanor.mobifitnessdemo.activity.salons;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;

public class SalonMyRecordsActivity$BookingViewHolder_ViewBinding implements Unbinder {
    private SalonMyRecordsActivity.BookingViewHolder target;

    private View deleteButtonView;

    public SalonMyRecordsActivity$BookingViewHolder_ViewBinding(final SalonMyRecordsActivity.BookingViewHolder target,
                                                                View source) {
        this.target = target;

        target.mRecordTitleView = Utils.findRequiredViewAsType(source, R.id.record_title, "field 'mRecordTitleView'", TextView.class);
        View view;
        // One lookup serves both the mDeleteButton field and the click handler, and castView then
        // checks that this same view is an ImageView.
        view = Utils.findRequiredView(source, R.id.button_delete, "field 'mDeleteButton' and method 'onDeleteClicked'");
        target.mDeleteButton = Utils.castView(view, R.id.button_delete, "field 'mDeleteButton'", ImageView.class);
        deleteButtonView = view;
        // ButterKnife's DebouncingOnClickListener ignores a click that arrives while an earlier
        // debounced click is still pending, so a rapid double tap on delete yields a single
        // onDeleteClicked.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onDeleteClicked();
            }
        });
        target.mServicesTitleView = Utils.findRequiredViewAsType(source, R.id.services_title, "field 'mServicesTitleView'", TextView.class);
        target.mStaffTitleView = Utils.findRequiredViewAsType(source, R.id.staff_title, "field 'mStaffTitleView'", TextView.class);
    }

    @Override
    public void unbind() {
        SalonMyRecordsActivity.BookingViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecordTitleView = null;
        target.mDeleteButton = null;
        target.mServicesTitleView = null;
        target.mStaffTitleView = null;

        // Removing the listener drops the view's reference to the holder, whose fields are now
        // null, so a later tap cannot reach it.
        deleteButtonView.setOnClickListener(null);
        deleteButtonView = null;
    }
}
