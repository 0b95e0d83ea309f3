/*
 * Supplies the application Context, taken from the application singleton, so subclasses can load
 * resources.
 */
package com.elsanor.mobifitnessdemo.logic;

import android.content.Context;

import com.elsanor.mobifitnessdemo.application.MobiFitnessApplication;

public abstract class BaseLogic {

    protected static Context getAppContext() {
        return MobiFitnessApplication.getInstance().getApplicationContext();
    }

}
