/*
 * Checks the callbacks ActivityLifecycleTracker gives its listener as two activities start and
 * stop. Foreground fires before the first entry, each later entry names the activity before it,
 * and every leave reports a non-negative duration. Background fires only once the last started
 * activity has stopped.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityLifecycleTrackerTest {

    /**
     * These two empty activities differ only in class name, which is all the recorded events show.
     */
    public static class HomeActivity extends Activity {
    }

    public static class DetailActivity extends Activity {
    }

    @Test
    public void reportsForegroundEntriesLeavesAndBackground() {
        List<String> events = new ArrayList<>();
        ActivityLifecycleTracker tracker = new ActivityLifecycleTracker();
        tracker.start(RuntimeEnvironment.getApplication(), new ActivityLifecycleTracker.Listener() {
            @Override
            public void onActivityEntered(Activity activity, ActivityLifecycleTracker.ActivityEvent event) {
                // The first entry has a null event because no activity came before it, hence no
                // from part.
                events.add("entered " + activity.getClass().getSimpleName() + (event == null ? "" : " from " + event.name));
            }

            @Override
            public void onActivityLeft(Activity activity, ActivityLifecycleTracker.DurationEvent event) {
                assertTrue(event.durationMs >= 0);
                events.add("left " + activity.getClass().getSimpleName());
            }

            @Override
            public void onForeground(Context context) {
                events.add("foreground");
            }

            @Override
            public void onBackground(Context context) {
                events.add("background");
            }
        });

        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).create().start();
        assertTrue(tracker.isInForeground());
        ActivityController<DetailActivity> detail = Robolectric.buildActivity(DetailActivity.class).create().start();
        // Home stops while Detail is still started, so the app stays in the foreground.
        home.stop();
        assertTrue(tracker.isInForeground());
        // Only this stop leaves no started activity, which gives the single background event.
        detail.stop();
        assertFalse(tracker.isInForeground());

        assertEquals(List.of("foreground", "entered HomeActivity", "entered DetailActivity from HomeActivity",
                "left HomeActivity", "left DetailActivity", "background"), events);
    }
}
