/*
 * Reads last known locations and subscribes to passive location updates, passing each update to
 * Analytics.recordLocation through one shared listener. getLastKnownLocation asks the gps and
 * network providers, each only when its permission is granted, and returns one fix chosen by
 * pickBetterLocation. Both start methods first detach the shared listener and then register it
 * again with their own interval and distance, so only one schedule is active at a time. A holder
 * class creates the single instance on first use.
 */
package app.location;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;

import analytics.Analytics;
import app.util.Logger;
import app.util.PermissionUtil;

public class LocationTracker {

    /**
     * One listener instance is reused for every registration, which lets removeUpdates detach it.
     */
    private CachedLocationListener locationListener;

    public static LocationTracker getInstance() {
        return Holder.instance;
    }


    private LocationTracker() {
        locationListener = new CachedLocationListener();

    }

    public Location getLastKnownLocation(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService("location");
        Location gpsLocation = null;
        // Any throwable from a provider is logged and treated as no fix, so a failing gps lookup
        // does not stop the network lookup.
        try {
            if (PermissionUtil.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
                gpsLocation = locationManager.getLastKnownLocation("gps");
            }
        } catch (Throwable e) {
            Logger.warn("SHWLocation", "failed to obtain last known location from gps", e);
        }

        Location networkLocation = null;
        try {
            if (PermissionUtil.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                networkLocation = locationManager.getLastKnownLocation("network");
            }
        } catch (Throwable e) {
            Logger.warn("SHWLocation", "failed to obtain last known location from network", e);
        }

        if (gpsLocation == null && networkLocation == null) {
            return null;
        } else {
            return pickBetterLocation(gpsLocation, networkLocation);
        }
    }

    public void startPeriodicUpdates(Context context) {
        if (PermissionUtil.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            LocationManager locationManager = (LocationManager) context.getSystemService("location");
            this.removeLocationUpdates(context, locationManager);
            // The passive provider receives fixes that others request; this asks for updates no
            // more often than every 30 minutes (1800000 ms) and only after 1000 m of movement.
            locationManager.requestLocationUpdates("passive", 1800000L, 1000.0F, this.locationListener);
        }
    }

    public void startFrequentUpdates(Context context) {
        if (PermissionUtil.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            LocationManager locationManager = (LocationManager) context.getSystemService("location");
            this.removeLocationUpdates(context, locationManager);
            // The same registration with 1 minute (60000 ms) and 100 m.
            locationManager.requestLocationUpdates("passive", 60000L, 100.0F, this.locationListener);
        }
    }

    private void removeLocationUpdates(Context context, LocationManager locationManager) {
        // Removal is skipped without fine location permission; the start methods also register
        // only when it is granted.
        if (PermissionUtil.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            locationManager.removeUpdates(this.locationListener);
        }
    }

    private static Location pickBetterLocation(Location gpsLocation, Location networkLocation) {
        if (gpsLocation == null && networkLocation == null) {
            return null;
        } else if (networkLocation == null && gpsLocation != null) {
            return gpsLocation;
        } else if (gpsLocation == null && networkLocation != null) {
            return networkLocation;
        } else {
            long timeDelta;
            // API 17 and later compare elapsed-realtime nanoseconds, and older versions compare
            // getTime(); either way, a positive delta means the gps fix is newer.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                timeDelta = gpsLocation.getElapsedRealtimeNanos() - networkLocation.getElapsedRealtimeNanos();
            } else {
                timeDelta = gpsLocation.getTime() - networkLocation.getTime();
            }

            // Accuracy is a radius in metres, so a larger value is worse. The difference is
            // truncated to int: 12.7 - 12.2 = 0.5 becomes 0.
            int accuracyDelta = (int) (gpsLocation.getAccuracy() - networkLocation.getAccuracy());
            // The network fix wins only when it is at least as recent and the gps radius is not
            // smaller. For example, a gps fix 30 s older with radius 50 against network radius 20
            // gives delta <= 0 and 30 >= 0, so network is returned.
            return timeDelta <= 0L && accuracyDelta >= 0 ? networkLocation : gpsLocation;
        }
    }

    private static class Holder {
        /**
         * Loaded only when getInstance() first touches Holder, which is when the tracker is
         * constructed.
         */
        private static LocationTracker instance = new LocationTracker();
    }

    private static class CachedLocationListener implements LocationListener {
        private CachedLocationListener() {
        }

        @Override
        public void onLocationChanged(Location location) {
            // Every fix from either update schedule is forwarded unchanged.
            Analytics.recordLocation(location);
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }
}
