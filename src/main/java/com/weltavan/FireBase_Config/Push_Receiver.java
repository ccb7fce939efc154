package com.weltavan.FireBase_Config;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.weltavan.Login_MyPcp;
import com.weltavan.Navigation_Drawer.Drawer_MyPCP;
import com.weltavan.R;

import java.util.Map;

/* Receives a push: keeps it for the dashboard (or the admin's chat) and posts a notification that opens the app */
public class Push_Receiver extends FirebaseMessagingService {
    private static final String CHANNEL = "push";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        SharedPreferences.Editor editor = getSharedPreferences("my_prefs", Context.MODE_PRIVATE).edit();
        if ("1".equals(data.get("ChatPush"))) {
            /****admin's chat push: Drawer_MyPCP opens this thread, as Admin_MainChat's rows write it****/
            Drawer_MyPCP.strChatPush = "1";
            editor.putString("threadid", data.get("threadid"));
            editor.putString("IsGuest", data.get("IsGuest"));
        } else {
            /****shown by DashBoard_MyPCP, which calls equals on image, type and url: an absent one is "null", as it checks****/
            Drawer_MyPCP.strNotifi_DialogueTitle = data.get("Notifi_DialogueTitle");
            Drawer_MyPCP.strPushTitle = data.get("PushTitle");
            Drawer_MyPCP.strPushMessage = data.get("PushMessage");
            Drawer_MyPCP.strPushImage = String.valueOf(data.get("PushImage"));
            Drawer_MyPCP.strPush_Type = String.valueOf(data.get("Push_Type"));
            Drawer_MyPCP.isUrl = "1".equals(data.get("isUrl"));
            Drawer_MyPCP.StrPushUrl = String.valueOf(data.get("PushUrl"));
            Drawer_MyPCP.strNotify = "1";
        }
        editor.putBoolean("notify", true).commit();

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        /****the launcher goes on to the drawer when a session is signed in****/
        Intent intent = new Intent(this, Login_MyPcp.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        manager.notify(0, new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(data.get("PushTitle"))
                .setContentText(data.get("PushMessage"))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build());
    }
}
