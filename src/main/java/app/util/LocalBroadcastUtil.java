package app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class LocalBroadcastUtil {
    public LocalBroadcastUtil() {
    }

    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        getLocalBroadcastManager(context).a(receiver, filter);
    }

    public static boolean sendBroadcast(Context context, Intent intent) {
        return getLocalBroadcastManager(context).a(intent);
    }

    public static d.l.a.a getLocalBroadcastManager(Context context) {
        return d.l.a.a.a(context.getApplicationContext());
    }
}
