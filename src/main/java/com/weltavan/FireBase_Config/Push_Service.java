package com.weltavan.FireBase_Config;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.weltavan.Navigation_Drawer.Drawer_MyPCP;

/* Started by DashBoard_MyPCP after it shows a push notification: marks the push as shown, so the dashboard shows it once */
public class Push_Service extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Drawer_MyPCP.strNotify = null;
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
