/*
 * Wires the salon reservation screen to its layout. The views are looked up under a root view and
 * stored in the activity's fields. Clicks on the salon frame, the add-record view and the
 * create-reserve button are routed to selectSalon, addRecord and createReserve. The base class
 * binds its own fields first. unbind reverses the work: it nulls the activity's fields, detaches
 * the three click listeners and then lets the base class clear its part. A second unbind fails
 * with an exception.
 */
package com.elsanor.mobifitnessdemo.activity.salons;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.activity.BaseActivity_ViewBinding;

public class SalonCreateReserveActivity_ViewBinding extends BaseActivity_ViewBinding {
    /**
     * Set to null by unbind, and the null value marks the bindings as cleared, so a later unbind
     * call throws.
     */
    private SalonCreateReserveActivity target;

    /**
     * These views are kept apart from the activity's fields so unbind can still reach them to
     * remove listeners after it has nulled those fields.
     */
    private View salonFrameClickView;
    private View addRecordClickView;
    private View createReserveClickView;

    public SalonCreateReserveActivity_ViewBinding(SalonCreateReserveActivity target) {
        // Without an explicit root, views are searched from the activity window's decor view,
        // which covers the whole content hierarchy.
        this(target, target.getWindow().getDecorView());
    }

    public SalonCreateReserveActivity_ViewBinding(final SalonCreateReserveActivity target, View source) {
        super(target, source);

        this.target = target;

        // Each required lookup throws if the id is absent under source, and the quoted description
        // is put into that exception's message.
        target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'mScrollView'", ScrollView.class);
        target.mContentView = Utils.findRequiredView(source, R.id.contentContainer, "field 'mContentView'");
        target.labelEntrySalon = Utils.findRequiredViewAsType(source, R.id.label_entry_salon, "field 'labelEntrySalon'", TextView.class);
        View viewSelectSalonClick = Utils.findRequiredView(source, R.id.select_salon_frame, "field 'mSalonFrame' and method 'selectSalon'");
        target.mSalonFrame = viewSelectSalonClick;
        salonFrameClickView = viewSelectSalonClick;
        // ButterKnife's debouncing listener drops rapid repeated clicks, so a double tap does not
        // run selectSalon twice.
        viewSelectSalonClick.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.selectSalon();
            }
        });
        target.mSelectSalonIcon = Utils.findRequiredView(source, R.id.select_salon_icon, "field 'mSelectSalonIcon'");
        target.mSelectedSalonTextView = Utils.findRequiredViewAsType(source, R.id.selected_salon, "field 'mSelectedSalonTextView'", TextView.class);
        target.mRecordsListView = Utils.findRequiredViewAsType(source, R.id.records_list_view, "field 'mRecordsListView'", RecyclerView.class);
        View viewAddRecordClick = Utils.findRequiredView(source, R.id.add_record, "field 'mAddRecordButton' and method 'addRecord'");
        target.mAddRecordButton = viewAddRecordClick;
        addRecordClickView = viewAddRecordClick;
        viewAddRecordClick.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.addRecord();
            }
        });
        View viewCreateReserveClick = Utils.findRequiredView(source, R.id.create_reserve, "field 'mCreateReserveButton' and method 'createReserve'");
        // Unlike the add-record view, which stays a plain View, this view is checked and cast to
        // Button, and a mismatch throws.
        target.mCreateReserveButton = Utils.castView(viewCreateReserveClick, R.id.create_reserve, "field 'mCreateReserveButton'", Button.class);
        createReserveClickView = viewCreateReserveClick;
        viewCreateReserveClick.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.createReserve();
            }
        });
    }

    @Override
    public void unbind() {
        SalonCreateReserveActivity target = this.target;
        // Guards against double unbinding, because the click views below would already be null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mScrollView = null;
        target.mContentView = null;
        target.labelEntrySalon = null;
        target.mSalonFrame = null;
        target.mSelectSalonIcon = null;
        target.mSelectedSalonTextView = null;
        target.mRecordsListView = null;
        target.mAddRecordButton = null;
        target.mCreateReserveButton = null;

        // Removing the listeners stops the views from holding anonymous listeners that reference
        // the activity after unbinding.
        salonFrameClickView.setOnClickListener(null);
        salonFrameClickView = null;
        addRecordClickView.setOnClickListener(null);
        addRecordClickView = null;
        createReserveClickView.setOnClickListener(null);
        createReserveClickView = null;

        // The base class is cleared last, after this class's own fields.
        super.unbind();
    }
}
