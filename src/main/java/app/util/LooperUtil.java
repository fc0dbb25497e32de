/*
 * Returns the calling thread's Looper if it has one, otherwise the main Looper. Only when neither
 * exists and prepareLooper is true does it prepare a Looper on the calling thread; otherwise it
 * returns null.
 */
package app.util;

import android.os.Looper;

public class LooperUtil {
    public LooperUtil() {
    }

    public static Looper getLooper(boolean prepareLooper) {
        if (Looper.myLooper() != null) {
            return Looper.myLooper();
        } else if (Looper.getMainLooper() != null) {
            return Looper.getMainLooper();
        } else if (prepareLooper) {
            // Looper.prepare binds a new Looper to this thread, and messages are only handled once
            // Looper.loop() runs.
            Looper.prepare();
            return Looper.myLooper();
        } else {
            return null;
        }
    }
}
