package com.velvirix.quickfindplaces.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Reads the last known position from the GPS and network providers. It does not request updates,
 * so it only gives a fix that some app already obtained.
 */
public class LocationTracker {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private LocationManager locationManager;

    public LocationTracker(Context context) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public boolean canGetLocation() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * The newest last known fix of the enabled providers, or null when none has one or the
     * location permission is missing.
     */
    public Location getLocation() {
        Location newest = null;
        for (String provider : PROVIDERS) {
            if (!locationManager.isProviderEnabled(provider)) {
                continue;
            }
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        return newest;
    }

    public double getLatitude() {
        Location location = getLocation();
        return location == null ? 0.0d : location.getLatitude();
    }

    public double getLongitude() {
        Location location = getLocation();
        return location == null ? 0.0d : location.getLongitude();
    }
}
