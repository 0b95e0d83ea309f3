/*
 * Callback asking the host to show information about one trainer.
 */
package com.elsanor.mobifitnessdemo.activity.personal;

import com.elsanor.mobifitnessdemo.database.Trainer;

interface OnTrainerInfoListener {
    void onTrainerInfoActivated(Trainer trainer);
}
