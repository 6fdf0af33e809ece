/*
 * Tracks the device location and publishes the latest fix two ways: as raw coordinates in the
 * static fields here, and as six-decimal strings on AcquiringApplication. startListening chooses
 * the source. When the network provider is enabled, a coarse listener polls the best provider, and
 * its first fix hands over to a GPS listener if GPS is enabled; otherwise the GPS listener starts
 * directly. The manager, listeners and timer fields are static and shared, so stopListening
 * removes both listeners and clears the singleton for the next getInstance call. If no source is
 * usable, the MasterForm given to setMain is asked to show a warning.
 */
package com.renmelio.acquiring.core;

import android.app.Activity;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.renmelio.acquiring.AcquiringApplication;
import com.renmelio.acquiring.activity.MasterForm;
import com.renmelio.log.terminal.CustomLog;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class GpsController {

    /**
     * Screen that receives the missing-provider warning; it is cast to MasterForm, so only a
     * MasterForm may be passed to setMain.
     */
    private Activity main;
    private static GpsController instance;
    private static LocationManager locationManager;
    private static FineLocationListener fineListener;
    private static CoarseLocationListener coarseListener;
    private static Timer locationTimer;
    private static LocationTimerTask locationTimerTask;
    private static Context context;
    /**
     * When true, startListening logs an extra summary of the provider states.
     */
    private boolean isGPSDebug = true;
    /**
     * Latest coordinates written by either listener; being static, they survive a reset of the
     * singleton.
     */
    static double latitude;
    static double longitude;
    /**
     * Previous and latest fixes. Each new fix moves newLocation into oldLocation before replacing
     * it, so oldLocation stays null until the second fix arrives.
     */
    Location oldLocation = null;
    Location newLocation = null;

    public double addressLatitude = 0.0;
    public double addressLongitude = 0.0;

    private GpsController(Context context) {
        GpsController.context = context;
    }

    /**
     * Lazily builds the controller with the application context; after stopListening has cleared
     * the instance, the next call builds a new one.
     */
    public static GpsController getInstance() {
        if(instance == null) {
            instance = new GpsController(AcquiringApplication.app);
        }
        return instance;
    }

    private static class LocationTimerTask extends TimerTask {

        /**
         * On expiry it cancels the timer and stops coarse updates; any exception is dropped so it
         * does not end the timer thread.
         */
        @Override
        public void run() {
            try {
                CustomLog.d("ekv_gps", "Stop Timer from LocationTimerTask");
                GpsController.stopTimer();
                locationManager.removeUpdates(coarseListener);
            } catch (Exception e) {}
        }
    }

    public void startListening() {

        String providerList = "";
        // The manager is fetched again on each start and stored statically, where both listeners
        // and stopListening use it.
        locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        try {

            // Provider names are gathered only for logging, and a failure here does not stop the
            // start.
            for (String provider : locationManager.getAllProviders()) {
                providerList += provider + "\n";
            }
        } catch (Exception e) {}

        providerList = "Providers List: " + providerList;

        CustomLog.d("ekv_gps", providerList);

        // With enabledOnly set to true, getBestProvider returns only an enabled provider that fits
        // these coarse, medium-power criteria, or null when none fits.
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_MEDIUM);
        String provider = locationManager.getBestProvider(criteria, true);

        boolean isNetwork = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        CustomLog.d("ekv_gps", "isNetwork " + isNetwork);

        boolean isGps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        CustomLog.d("ekv_gps", "isGps " + isGps);

        // True only when both the network and GPS providers are disabled.
        boolean isNone = !isNetwork && !isGps ? true : false;

        CustomLog.d("ekv_gps", "best provider " + provider);

        if(isGPSDebug) {
            String stringProviders = providerList+"\n";
            stringProviders += "isNetwork enabled: "+isNetwork+"\n";
            stringProviders += "isGps enabled:     "+isGps+"\n";
            stringProviders += "Best provider:     "+provider;

            CustomLog.d("ekv_gps","Gps providers : \n"+stringProviders);
        }

        // Without a best provider or any enabled source, nothing is registered. The warning
        // appears only if setMain was called on this same instance.
        if (provider == null || isNone) {

            if(main != null) {
                ((MasterForm)main).showGpsWarning();
            }

            return;
        }

        // Network takes priority when enabled: updates come from the best provider every 1000 ms
        // with no minimum distance, and the coarse listener may later switch to GPS.
        if(isNetwork) {

            coarseListener = new CoarseLocationListener();
            locationManager.requestLocationUpdates(provider, 1000, 0f, coarseListener);

        } else if(isGps) {

            // GPS-only path: updates arrive at most every 5000 ms and only after a move of at
            // least 500 m.
            fineListener = new FineLocationListener();
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 500f, fineListener);

        }
    }

    /**
     * Removes each listener in its own try, so a failure on one does not skip the other. It then
     * drops the singleton; because main is per instance, setMain must be called again on the next
     * instance.
     */
    public void stopListening() {
        try {
            locationManager.removeUpdates(coarseListener);
        } catch (Exception e) {}

        try {
            locationManager.removeUpdates(fineListener);
        } catch (Exception e) {}

        instance = null;
    }

    /**
     * Cancels the timer and its task when present. Both listeners call it on every fix, so the
     * timeout task does not fire after a location has arrived.
     */
    private static void stopTimer() {

        try {
            if(locationTimer != null) {
                locationTimer.cancel();
            }
            if(locationTimerTask !=null) {
                locationTimerTask.cancel();
            }
        } catch (Exception e) {}
    }

    private class FineLocationListener implements  LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            CustomLog.d("ekv_gps", "Stop Timer from FineLocationListener");
            stopTimer();
            if (newLocation != null) {
                oldLocation = newLocation;
            }
            newLocation = location;

            latitude = location.getLatitude();
            longitude = location.getLongitude();

            // Six fixed decimals, so 55.7558 becomes "55.755800" in the strings stored on
            // AcquiringApplication.
            DecimalFormat numberFormat = new DecimalFormat("0.000000");
            AcquiringApplication.latitude = numberFormat.format(latitude);
            AcquiringApplication.longitude = numberFormat.format(longitude);

            CustomLog.d("ekv_gps", "fine location " + latitude + " " + longitude + " accuracy " + location.getAccuracy());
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
    }
    private class CoarseLocationListener implements  LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            CustomLog.d("ekv_gps", "Stop Timer from CoarseLocationListener");
            stopTimer();
            if (newLocation != null) {
                oldLocation = newLocation;
            }
            newLocation = location;

            latitude = location.getLatitude();
            longitude = location.getLongitude();

            DecimalFormat numberFormat = new DecimalFormat("0.000000");
            AcquiringApplication.latitude = numberFormat.format(latitude);
            AcquiringApplication.longitude = numberFormat.format(longitude);

            CustomLog.d("ekv_gps", "coarse location " + latitude + " " + longitude + " accuracy " + location.getAccuracy());

            // Hand-over to GPS: once a coarse fix is in and GPS is enabled, coarse updates stop
            // and a fine listener takes over with the 5000 ms / 500 m settings.
            boolean isGps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (isGps) {
                locationManager.removeUpdates(coarseListener);
                // GPS state is read again after the coarse listener is removed; if GPS was turned
                // off in between, no listener remains registered.
                isGps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (isGps) {
                    CustomLog.d("ekv_gps", "Start fine location listener");
                    fineListener = new FineLocationListener();
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 500f, fineListener);
                }
            }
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
    }

    public void setMain(Activity main) {
        this.main = main;
    }

}
