/*
 * Tracks started and created activities through application lifecycle callbacks and turns them
 * into listener events. The events are entering an activity, leaving it with its visible duration,
 * and the app moving to foreground or background. The started count rising from 0 to 1 signals
 * foreground, and falling to 0 or below signals background. Start times are stored per activity
 * simple class name between onActivityStarted and onActivityStopped. start() must run before
 * isInForeground(), which reads the callbacks that start() creates.
 */
package app.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.ArrayMap;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class ActivityLifecycleTracker {
    private LifecycleCallbacks lifecycleCallbacks;
    private String currentActivity;
    private ActivityLifecycleTracker.Listener listener;
    /**
     * Keyed by simple class name, so two started instances of the same class share one entry, and
     * the later start overwrites the earlier time.
     */
    private Map<String, Long> activityStartTimes;

    public ActivityLifecycleTracker() {
        // android.util.ArrayMap exists from API 19; older versions use HashMap with the same map
        // behaviour here.
        this.activityStartTimes = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? new ArrayMap() : new HashMap();
    }

    private static String getActivityName(Activity activity) {
        return activity.getClass().getSimpleName();
    }

    public void start(Application application, ActivityLifecycleTracker.Listener listener) {
        this.listener = listener;
        this.lifecycleCallbacks = new LifecycleCallbacks();
        application.registerActivityLifecycleCallbacks(this.lifecycleCallbacks);
    }

    public boolean isInForeground() {
        return this.lifecycleCallbacks.startedCount.get() > 0;
    }

    public interface Listener {
        void onActivityEntered(Activity activity, ActivityLifecycleTracker.ActivityEvent event);

        void onActivityLeft(Activity activity, ActivityLifecycleTracker.DurationEvent event);

        void onForeground(Context context);

        void onBackground(Context context);
    }

    private class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        public final AtomicInteger createdCount;
        public final AtomicInteger startedCount;

        private LifecycleCallbacks() {
            this.createdCount = new AtomicInteger(0);
            this.startedCount = new AtomicInteger(0);
        }

        public void onActivityCreated(Activity activity, Bundle bundle) {
            // A negative count is reset to 0 before incrementing, so unmatched destroy callbacks
            // do not carry a negative value forward.
            if (this.createdCount.get() < 0) {
                this.createdCount.set(0);
            }

            this.createdCount.getAndIncrement();
        }

        public void onActivityDestroyed(Activity activity) {
            this.createdCount.decrementAndGet();
        }

        public void onActivityStarted(Activity activity) {
            boolean toForeground = false;
            if (this.startedCount.get() < 0) {
                this.startedCount.set(0);
            }

            // getAndIncrement returns the old value, so only the start that moves the count from 0
            // to 1 reports foreground.
            if (this.startedCount.getAndIncrement() == 0) {
                toForeground = true;
                if (ActivityLifecycleTracker.this.listener != null) {
                    ActivityLifecycleTracker.this.listener.onForeground(activity.getApplication());
                }
            }

            if (ActivityLifecycleTracker.this.listener != null) {
                // On that first start, the event is null; otherwise it names the activity that was
                // current before, so starting B while A is current passes ActivityEvent("A").
                ActivityLifecycleTracker.this.listener.onActivityEntered(activity, toForeground ? null : new ActivityLifecycleTracker.ActivityEvent(ActivityLifecycleTracker.this.currentActivity));
            }

            // Updated only after the listener call, so the event above still carries the previous
            // name.
            ActivityLifecycleTracker.this.currentActivity = ActivityLifecycleTracker.getActivityName(activity);
            ActivityLifecycleTracker.this.activityStartTimes.put(ActivityLifecycleTracker.this.currentActivity, System.currentTimeMillis());
        }

        public void onActivityStopped(Activity activity) {
            if (ActivityLifecycleTracker.this.listener != null) {
                // The duration is now minus the stored start time, or the event is null when this
                // class has no recorded start; entries are only removed while a listener is set.
                Long startTime = ActivityLifecycleTracker.this.activityStartTimes.remove(ActivityLifecycleTracker.getActivityName(activity));
                ActivityLifecycleTracker.this.listener.onActivityLeft(activity, startTime != null ? new ActivityLifecycleTracker.DurationEvent(System.currentTimeMillis() - startTime) : null);
            }

            // Background fires whenever the count ends at zero or below, after onActivityLeft for
            // the same activity.
            if (this.startedCount.decrementAndGet() <= 0 && ActivityLifecycleTracker.this.listener != null) {
                ActivityLifecycleTracker.this.listener.onBackground(activity.getApplication());
            }

        }

        public void onActivityPaused(Activity activity) {
        }

        public void onActivityResumed(Activity activity) {
        }

        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }
    }

    public static class DurationEvent {
        public long durationMs;

        public DurationEvent(long durMs) {
            this.durationMs = durMs;
        }
    }

    public static class ActivityEvent {
        public String name;

        public ActivityEvent(String n) {
            this.name = n;
        }
    }
}
