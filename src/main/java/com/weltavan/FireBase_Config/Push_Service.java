package com.weltavan.FireBase_Config;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/* Started by DashBoard_MyPCP after it shows a push notification; the code gives it nothing more to do */
public class Push_Service extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
