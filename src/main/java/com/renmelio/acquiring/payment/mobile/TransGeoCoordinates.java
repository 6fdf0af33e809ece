/*
 * Returns the device position as "longitude latitude". It prefers coordinates cached on the
 * application and otherwise uses the last known fix from a location provider; an empty string
 * means none was found.
 */
package com.renmelio.acquiring.payment.mobile;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.renmelio.acquiring.AcquiringApplication;

import java.text.DecimalFormat;

public class TransGeoCoordinates {

    public static String getLastGeoCoord(Context context) {
        LocationManager locationManager;
        String coord = "";

        if (AcquiringApplication.latitude != null) {
            coord = AcquiringApplication.longitude + " " + AcquiringApplication.latitude;
        } else {
            // предположим, у нас еще нет провайдера местоположения
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                String provider;
                // GPS is used when enabled, and otherwise the network provider, whether or not
                // that one is enabled.
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    provider = LocationManager.GPS_PROVIDER;
                } else {
                    provider = LocationManager.NETWORK_PROVIDER;
                }
                Location tempLocation = locationManager.getLastKnownLocation(provider);
                // Six decimals are kept. The format follows the default locale, which may use a
                // comma as the decimal separator.
                DecimalFormat df = new DecimalFormat("0.000000");
                if (tempLocation != null) {
                    coord = df.format(tempLocation.getLongitude())
                            + " " + df.format(tempLocation.getLatitude());
                }
            }
        }
        if (coord != null) {
            // Normalises decimal commas to points, so "37,617600 55,755800" becomes "37.617600
            // 55.755800".
            coord = coord.replace(",", ".");
        }

        return coord;
    }

}
