/*
 * Background service that tracks the device location into two static fields that other code can
 * read. On start it checks both location permissions and stops itself if either is missing.
 * Otherwise it subscribes to GPS and network updates and seeds the fields with each provider's
 * last known fix. Updates stop when the service is destroyed.
 */
package com.weltavan.Location_FusedAPI;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;

/* Keeps the device's latest location in location_Lat / location_Long while it runs */
public class Location_Long_Lat extends Service implements LocationListener {
    /**
     * Both stay 0.0 until a first fix arrives; either provider may write them, so they hold
     * whichever fix came last.
     */
    public static double location_Lat, location_Long;
    /**
     * Updates arrive no more often than every 10 000 ms and every 10 m of movement.
     */
    private static final long MIN_TIME = 10000;
    private static final float MIN_DISTANCE = 10;
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    LocationManager locationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Both fine and coarse permissions must be granted; START_NOT_STICKY keeps the system from
        // restarting a service that stopped itself.
        if (!checkPermission(this)) {
            stopSelf();
            return START_NOT_STICKY;
        }
        for (String provider : PROVIDERS) {
            if (locationManager.getAllProviders().contains(provider)) {
                locationManager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, this);
                // Seeds the fields at once instead of waiting for the first update.
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    onLocationChanged(location);
                }
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    public static boolean checkPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onLocationChanged(Location location) {
        location_Lat = location.getLatitude();
        location_Long = location.getLongitude();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onDestroy() {
        locationManager.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can start this service but not bind to it.
        return null;
    }
}
