package app.util;

import android.content.Context;

public class PermissionUtil {
    public PermissionUtil() {
    }

    public static boolean hasPermission(Context context, String permission) {
        int permissionState = d.d.d.a.a(context, permission);
        return permissionState == 0;
    }
}
