/*
 * Callback asking the host to show details for one SKU.
 */
package com.elsanor.mobifitnessdemo.activity.personal;

import com.elsanor.mobifitnessdemo.database.Sku;

interface OnSkuInfoListener {
    void onSkuInfoActivated(Sku sku);
}
