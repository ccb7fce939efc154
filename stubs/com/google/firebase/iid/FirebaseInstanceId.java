// Stand-in for Firebase Instance ID: the push service has no server here. getToken() gives a token
// made once per install, a random UUID kept in the app's SharedPreferences "firebase_iid"; the
// Context is the app's Application (AppSingleton, the manifest's android:name).
package com.google.firebase.iid;

import android.content.SharedPreferences;

import com.weltavan.Network_Volley.AppSingleton;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        SharedPreferences prefs = AppSingleton.getInstance().getSharedPreferences("firebase_iid", 0);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).apply();
        }
        return token;
    }
}
