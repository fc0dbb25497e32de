/*
 * Reads one string value from this app's manifest application meta-data.
 */
package app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class ManifestMetaData {
    public ManifestMetaData() {
    }

    public static String getMetaDataString(Context context, String metaDataKey) {
        ApplicationInfo app;
        try {
            app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = app.metaData;
            if (bundle != null) {
                // Bundle.getString returns null when the key is absent or its value is not a
                // string, for example an integer given in the manifest.
                return bundle.getString(metaDataKey);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("ManifestMetaData", "Failed to load meta-data, NameNotFound", e);
            return null;
        } catch (NullPointerException e) {
            Logger.error("ManifestMetaData", "Failed to load meta-data, NullPointer", e);
            return null;
        }

        return null;
    }
}
