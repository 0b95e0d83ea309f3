/*
 * Fills the three text fields of a BookingHistoryViewHolder with views found in its item layout,
 * and clears them again on unbind. The constructor does every lookup at once. After unbind the
 * binding holds no reference to the holder, and a second unbind throws.
 */
package com.elsanor.mobifitnessdemo.activity.salons;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;

public class SalonMyRecordsActivity$BookingHistoryViewHolder_ViewBinding implements Unbinder {
    private SalonMyRecordsActivity.BookingHistoryViewHolder target;

    public SalonMyRecordsActivity$BookingHistoryViewHolder_ViewBinding(SalonMyRecordsActivity.BookingHistoryViewHolder target,
                                                                       View source) {
        this.target = target;

        // findRequiredViewAsType throws when the id is missing from the layout or the view is not
        // a TextView, so a row layout lacking any of these ids fails at bind time rather than
        // later in refreshData.
        target.mRecordTitleView = Utils.findRequiredViewAsType(source, R.id.record_title, "field 'mRecordTitleView'", TextView.class);
        target.mServicesTitleView = Utils.findRequiredViewAsType(source, R.id.services_title, "field 'mServicesTitleView'", TextView.class);
        target.mStaffTitleView = Utils.findRequiredViewAsType(source, R.id.staff_title, "field 'mStaffTitleView'", TextView.class);
    }

    @Override
    public void unbind() {
        SalonMyRecordsActivity.BookingHistoryViewHolder target = this.target;
        // Guards against a double unbind, which would otherwise pass silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecordTitleView = null;
        target.mServicesTitleView = null;
        target.mStaffTitleView = null;
    }
}
