/*
 * Enables a manifest component through PackageManager, passing DONT_KILL_APP so the change does
 * not stop the running app process.
 */
package app.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

public class ComponentUtil {
    public ComponentUtil() {
    }

    public static void setComponentEnabled(Context context, ComponentName componentName) {
        PackageManager packageManager = context.getPackageManager();
        packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }
}
