// Stand-in for Firebase Cloud Messaging's service: FCM is not served here. It is a Service: when the host delivers
// a push, a start intent whose extras are the message's data, it turns the extras into a RemoteMessage, hands it to
// onMessageReceived of the app's subclass (the manifest's receiver) and stops.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onMessageReceived(new RemoteMessage(intent.getExtras()));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
