/*
 * Callback invoked with the salon service whose details were activated.
 */
package com.elsanor.mobifitnessdemo.activity.salons;

import com.elsanor.mobifitnessdemo.api.models.SalonService;

interface OnServiceInfoListener {
    void onServiceInfoActivated(SalonService service);
}
