/*
 * Callback invoked with the salon staff member whose details were activated.
 */
package com.elsanor.mobifitnessdemo.activity.salons;

import com.elsanor.mobifitnessdemo.api.models.SalonStaff;

interface OnStaffInfoListener {
    void onStaffInfoActivated(SalonStaff staff);
}
