/*
 * Drives the LocationTracker singleton through Robolectric's shadow LocationManager. Simulated
 * fixes must end up as lines in the NORMAL sink. Periodic updates must register a single passive
 * request, and only once fine location is granted. getLastKnownLocation must choose between the
 * gps and network fixes by permission, age and accuracy.
 */
package app.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import analytics.AnalyticsConfig;
import analytics.SinkProtocols;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LocationTrackerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow of the app's LocationManager is used both to feed fixes in and to read back the
     * requests the tracker registered.
     */
    private final ShadowLocationManager locationManager = shadowOf((LocationManager) app.getSystemService("location"));

    /**
     * Every fix gets the same wall-clock time, which is what appears in recorded lines, and an
     * elapsed-realtime stamp in minutes, which is what makes one fix newer than another.
     */
    private static Location fix(String provider, double lat, double lng, float accuracy, long elapsedMinutes) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(accuracy);
        location.setTime(1700000000000L);
        location.setElapsedRealtimeNanos(TimeUnit.MINUTES.toNanos(elapsedMinutes));
        return location;
    }

    // the only method of this class that needs the sinks (see SinkProtocolsTest)
    @Test
    public void fixesReachingTheListenerAreRecordedInTheNormalSink() throws Exception {
        SinkProtocols.create(app, () -> new AnalyticsConfig.Builder().build());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Needs the permission granted just above; it registers the listener that records each
        // delivered fix.
        LocationTracker.getInstance().startFrequentUpdates(app);

        locationManager.simulateLocation(fix("gps", 52.5, 13.25, 8f, 10));
        // Ten minutes after the first fix, and both are expected in the file; coordinates are
        // rounded to six decimals, e.g. 151.2092955 becomes 151.209296 and 12.5 becomes 12.500000.
        locationManager.simulateLocation(fix("gps", -33.8688197, 151.2092955, 12.5f, 20));
        // Fixes reach the listener through the main looper, so nothing is recorded until it is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();

        String recorded = FileUtils.readFileToString(
                SinkProtocols.getSink(SinkProtocols.Priority.NORMAL).pickFile(), StandardCharsets.UTF_8);
        // The file is appended to and may also hold lines written by other tests, so contains only
        // asks that these two lines appear together in this order.
        assertTrue(recorded, recorded.contains("52.500000,13.250000,8.000000,1700000000000\n"
                + "-33.868820,151.209296,12.500000,1700000000000\n"));
    }

    @Test
    public void updatesNeedFineLocation() {
        LocationTracker.getInstance().startPeriodicUpdates(app);
        // Without fine location no passive request is made at all.
        assertEquals(0, locationManager.getLocationRequests("passive").size());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationTracker.getInstance().startPeriodicUpdates(app);
        // The repeated call must not add a second request: the count stays at one.
        LocationTracker.getInstance().startPeriodicUpdates(app);
        assertEquals(1, locationManager.getLocationRequests("passive").size());
    }

    @Test
    public void lastKnownLocationPicksTheBetterAllowedFix() {
        LocationTracker tracker = LocationTracker.getInstance();
        Location gps = fix("gps", 1, 1, 50f, 1);
        Location network = fix("network", 2, 2, 20f, 2);
        locationManager.setLastKnownLocation("gps", gps);
        locationManager.setLastKnownLocation("network", network);
        // With no location permission the result is null, although both providers have a fix.
        assertNull(tracker.getLastKnownLocation(app));

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Coarse permission alone gives the network fix, latitude 2.
        assertEquals(2, tracker.getLastKnownLocation(app).getLatitude(), 0);

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // the newer network fix is more accurate: it wins
        assertEquals(2, tracker.getLastKnownLocation(app).getLatitude(), 0);
        // a newer gps fix wins
        gps.setElapsedRealtimeNanos(TimeUnit.MINUTES.toNanos(3));
        locationManager.setLastKnownLocation("gps", gps);
        // The gps fix is now at 3 minutes against network's 2, so the newer gps fix wins despite
        // accuracy 50 against 20.
        assertEquals(1, tracker.getLastKnownLocation(app).getLatitude(), 0);
    }
}
