package com.elsanor.mobifitnessdemo.services;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class AppInstanceIdListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        // Fetch updated Instance ID token and notify our app's server of any changes (if applicable).
      Intent intent = new Intent(this, GcmRegistrationService.class);
      // Registration runs in a separate service that stops itself once the upload finishes or
      // fails.
      startService(intent);
    }
}
