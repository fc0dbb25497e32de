/*
 * Appends one location fix per call to the file the NORMAL sink hands out, as a comma-separated
 * line of latitude, longitude, accuracy and fix time.
 */
package analytics;

import android.location.Location;

import app.util.CoordinateFormat;
import app.util.Logger;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public class Analytics {

    /**
     * 将一次定位写入 NORMAL 队列的文件：纬度,经度,精度,时间
     */
    public static void recordLocation(Location location) {
        String line = CoordinateFormat.formatDouble(location.getLatitude()) + ","
                + CoordinateFormat.formatDouble(location.getLongitude()) + ","
                + CoordinateFormat.formatFloat(location.getAccuracy()) + ","
                + location.getTime() + "\n";
        // Append mode adds each fix after earlier lines, and try-with-resources closes the file
        // after every call.
        try (Writer writer = new FileWriter(SinkProtocols.getSink(SinkProtocols.Priority.NORMAL).pickFile(), true)) {
            writer.write(line);
        } catch (IOException e) {
            // A failed write is only logged, so the fix is dropped and the caller never sees the
            // exception.
            Logger.error("Analytics", "recordLocation() failed", e);
        }
    }
}
