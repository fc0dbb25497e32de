/*
 * Formats a coordinate with exactly six decimals and a dot separator, fixed by Locale.US; for
 * example, 31.2 becomes 31.200000.
 */
package app.util;

import java.util.Locale;

public class CoordinateFormat {
    public CoordinateFormat() {
    }

    public static String formatDouble(double coordinate) {
        return String.format(Locale.US, "%.6f", coordinate);
    }

    public static String formatFloat(float coordinate) {
        return String.format(Locale.US, "%.6f", coordinate);
    }
}
