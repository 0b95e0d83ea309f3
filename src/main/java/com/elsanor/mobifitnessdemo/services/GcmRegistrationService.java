/*
 * Sends the current GCM token to the server through GcmService and stops itself once that request
 * ends, whether it succeeds or fails.
 */
package com.elsanor.mobifitnessdemo.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.services.GcmService;

public class GcmRegistrationService extends Service {


  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    GcmService.getInstance().sendGcmToken().subscribe(new SimpleRxSubscriber<Boolean>() {
      @Override
      public void onCompleted() {
        stopSelf();
      }

      @Override
      public void onError(Throwable e) {
        super.onError(e);
        stopSelf();
      }
    });
    // START_NOT_STICKY means the service is not recreated if it is killed before the request ends.
    return START_NOT_STICKY;
  }
}
