/*
 * A static logging front end over android.util.Log that writes only when the current
 * AnalyticsConfig has debug mode on. The provider is queried on every call, so changing debug mode
 * takes effect at once. Before setConfigProvider is called, or while the provider returns null,
 * all levels, including error, are suppressed.
 */
package app.util;

import analytics.AnalyticsConfig;

public class Logger {

    private static Provider<AnalyticsConfig> configProvider;

    public static void setConfigProvider(Provider<AnalyticsConfig> config) {
        configProvider = config;
    }

    public static void warn(String tag, String msg, Throwable e) {
        if (isDebugEnabled()) {
            android.util.Log.w(tag, msg, e);
        }

    }

    public static void warn(String tag, String msg) {
        if (isDebugEnabled()) {
            android.util.Log.w(tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (isDebugEnabled()) {
            android.util.Log.d(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (isDebugEnabled()) {
            android.util.Log.e(tag, msg);
        }
    }


    public static void error(String tag, String msg, Throwable tr) {
        if (isDebugEnabled()) {
            android.util.Log.e(tag, msg, tr);
        }
    }

    private static boolean isDebugEnabled() {
        AnalyticsConfig config = null;
        if (configProvider != null) {
            config = configProvider.get();
        }
        return config != null ? config.isDebugMode() : false;
    }

}
