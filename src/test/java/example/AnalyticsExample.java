/*
 * Wires the analytics pieces together as an embedding app would. One debug config feeds both the
 * logger and the sinks. A lifecycle listener switches location tracking to frequent updates on
 * foreground and to periodic updates on background. Three simulated gps fixes arrive while the
 * activity is started, and then every sink's tmp and bullet files are printed line by line.
 * Permissions are granted before the activity starts, because the tracker asks for updates only
 * when they are already held.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import analytics.AnalyticsConfig;
import analytics.SinkProtocols;
import app.location.LocationTracker;
import app.util.ActivityLifecycleTracker;
import app.util.Logger;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The embedding app's part, run on Robolectric: config, sinks, lifecycle tracking, location updates,
 * then what the sinks hold. Run it with the README's example command.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsExample {

    public static class MainActivity extends Activity {
    }

    @Test
    public void run() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // Debug mode makes Logger print, so a failed recordLocation write shows up in the output.
        AnalyticsConfig config = new AnalyticsConfig.Builder().setDebugMode(true).build();
        Logger.setConfigProvider(() -> config);
        SinkProtocols.create(app, () -> config);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

        new ActivityLifecycleTracker().start(app, new ActivityLifecycleTracker.Listener() {
            @Override
            public void onActivityEntered(Activity activity, ActivityLifecycleTracker.ActivityEvent event) {
                System.out.println("entered " + activity.getClass().getSimpleName()
                        + (event == null ? "" : " from " + event.name));
            }

            @Override
            public void onActivityLeft(Activity activity, ActivityLifecycleTracker.DurationEvent event) {
                System.out.println("left " + activity.getClass().getSimpleName() + " after " + event.durationMs + " ms");
            }

            @Override
            public void onForeground(Context context) {
                System.out.println("foreground");
                // Entering the foreground starts frequent updates, which is what lets the fixes
                // below be recorded.
                LocationTracker.getInstance().startFrequentUpdates(context);
            }

            @Override
            public void onBackground(Context context) {
                System.out.println("background");
                // On stop the tracker moves to periodic updates; no fixes are simulated after
                // that.
                LocationTracker.getInstance().startPeriodicUpdates(context);
            }
        });

        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).create().start();
        ShadowLocationManager locationManager = shadowOf((LocationManager) app.getSystemService("location"));
        double[][] fixes = {{48.8584, 2.2945}, {48.8606, 2.3376}, {48.8530, 2.3499}};
        for (int i = 0; i < fixes.length; i++) {
            Location location = new Location("gps");
            location.setLatitude(fixes[i][0]);
            location.setLongitude(fixes[i][1]);
            // Accuracy grows by 5 per fix, giving 5, 10 and 15.
            location.setAccuracy(5f * (i + 1));
            location.setTime(System.currentTimeMillis());
            // further apart than the frequent updates' minimum interval
            location.setElapsedRealtimeNanos(TimeUnit.MINUTES.toNanos(2L * (i + 1)));
            locationManager.simulateLocation(location);
        }
        // Fixes are handed over on the main looper, so idling it before stop gets them recorded
        // while frequent updates are still on.
        shadowOf(Looper.getMainLooper()).idle();
        activity.stop();

        for (SinkProtocols.Sink sink : SinkProtocols.getAll().values()) {
            System.out.println("sink " + sink.getPriority() + ":");
            List<File> files = new ArrayList<>();
            // pickFile may hand back a path that was never written, so the tmp file is listed only
            // if it exists; an oversized one has already become a bullet file by now.
            File tmp = sink.pickFile();
            if (tmp.exists()) {
                files.add(tmp);
            }
            // Bullet files follow the current tmp file, newest first.
            files.addAll(sink.listBulletFiles());
            for (File file : files) {
                System.out.println("  " + file.getName());
                for (String line : FileUtils.readLines(file, StandardCharsets.UTF_8)) {
                    System.out.println("    " + line);
                }
            }
        }
    }
}
