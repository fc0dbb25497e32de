/*
 * Thin wrappers over LocalBroadcastManager for registering receivers and sending intents within
 * this app's process. The manager is always looked up with the application context, so calls from
 * any Activity or Service context reach the same per-application manager.
 */
package app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class LocalBroadcastUtil {
    public LocalBroadcastUtil() {
    }

    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        getLocalBroadcastManager(context).registerReceiver(receiver, filter);
    }

    /**
     * Returns true when at least one registered receiver matched the intent.
     */
    public static boolean sendBroadcast(Context context, Intent intent) {
        return getLocalBroadcastManager(context).sendBroadcast(intent);
    }

    public static LocalBroadcastManager getLocalBroadcastManager(Context context) {
        return LocalBroadcastManager.getInstance(context.getApplicationContext());
    }
}
