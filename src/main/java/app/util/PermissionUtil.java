package app.util;

import android.content.Context;

import androidx.core.content.ContextCompat;

public class PermissionUtil {
    public PermissionUtil() {
    }

    public static boolean hasPermission(Context context, String permission) {
        int permissionState = ContextCompat.checkSelfPermission(context, permission);
        return permissionState == 0;
    }
}
