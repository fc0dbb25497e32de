/*
 * Unit checks of the app.util helpers on Robolectric. They cover debug-gated logging, AES output
 * and key checks, MD5 hex, locale-independent coordinate formatting, local broadcasts,
 * permissions, manifest meta-data, component enabling, local IPv4 lookup and looper choice. Tests
 * that change global state, the logger's config provider and the default locale, put it back
 * before returning.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import analytics.AnalyticsConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void loggerWritesOnlyInDebugMode() {
        // Debug mode is off by default, so even error output is suppressed.
        Logger.setConfigProvider(() -> new AnalyticsConfig.Builder().build());
        Logger.error("Tag", "hidden");
        assertTrue(ShadowLog.getLogsForTag("Tag").isEmpty());

        Logger.setConfigProvider(() -> new AnalyticsConfig.Builder().setDebugMode(true).build());
        Logger.warn("Tag", "shown");
        assertEquals("shown", ShadowLog.getLogsForTag("Tag").get(0).msg);
        // The provider is set through a static method, so it is cleared here to keep debug output
        // from reaching other tests.
        Logger.setConfigProvider(null);
    }

    /**
     * The expected ciphertext is one unbroken Base64 line, so the output must contain no line
     * breaks.
     */
    @Test
    public void aesEncryptsWithNoWrapAndRefusesABadKey() throws Exception {
        // the same as openssl enc -aes-128-ecb | base64 -w0
        assertEquals("Z5KvJA0VOUR8JfskythTce11sJyzedkKFo3h1aBhyAG9jUyGD0z3/bN992mWgmobxJokfcZFWS4qbZ63AxQuhRz0pkx17WJztVt5ZxDlvzg=",
                AesCipher.encryptAes("0123456789abcdef",
                        "a text long enough to fill more than one line of Base64, had it been wrapped"));
        // A five-character key fails with CipherException, while the sixteen-character key above
        // is accepted.
        assertThrows(AesCipher.CipherException.class, () -> AesCipher.encryptAes("short", "text"));
    }

    @Test
    public void md5IsLowerCaseHexWithLeadingZeros() throws Exception {
        // Each byte must keep two hex digits, e.g. the second byte 0x01 must appear as 01, not 1.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.md5("abc"));
    }

    @Test
    public void coordinatesHaveSixDecimalsWhateverTheLocale() {
        Locale locale = Locale.getDefault();
        // German formatting uses a comma as decimal separator, so the dots asserted below show the
        // output ignores the default locale; -33.8688197 rounds to -33.868820.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("-33.868820", CoordinateFormat.formatDouble(-33.8688197));
            assertEquals("12.500000", CoordinateFormat.formatFloat(12.5f));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void localBroadcastReachesTheReceiver() {
        AtomicReference<String> received = new AtomicReference<>();
        LocalBroadcastUtil.registerReceiver(app, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.set(intent.getStringExtra("value"));
            }
        }, new IntentFilter("analytics.TEST"));

        // Returns true because a receiver was registered for this action.
        assertTrue(LocalBroadcastUtil.sendBroadcast(app, new Intent("analytics.TEST").putExtra("value", "delivered")));
        // An action no receiver was registered for returns false.
        assertFalse(LocalBroadcastUtil.sendBroadcast(app, new Intent("analytics.OTHER")));
        // Delivery is posted to the main looper, so onReceive runs only once it is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("delivered", received.get());
    }

    @Test
    public void permissionFollowsWhatIsGranted() {
        assertFalse(PermissionUtil.hasPermission(app, Manifest.permission.ACCESS_FINE_LOCATION));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(PermissionUtil.hasPermission(app, Manifest.permission.ACCESS_FINE_LOCATION));
    }

    @Test
    public void metaDataStringIsReadOrNull() {
        // The app starts with no meta-data at all, which also yields null.
        assertNull(ManifestMetaData.getMetaDataString(app, "analytics.KEY"));

        Bundle metaData = new Bundle();
        metaData.putString("analytics.KEY", "value");
        // The meta-data is written straight into the shadow package info, so the helper's lookup
        // finds it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        assertEquals("value", ManifestMetaData.getMetaDataString(app, "analytics.KEY"));
        // A key absent from existing meta-data also gives null.
        assertNull(ManifestMetaData.getMetaDataString(app, "analytics.ABSENT"));
    }

    @Test
    public void componentIsEnabled() {
        ComponentName component = new ComponentName(app, "analytics.Receiver");
        // Afterwards the package manager reports the explicit ENABLED state rather than the
        // default one.
        ComponentUtil.setComponentEnabled(app, component);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app.getPackageManager().getComponentEnabledSetting(component));
    }

    @Test
    public void localIpAddressIsTheFirstNonLoopbackIpv4() throws Exception {
        List<String> candidates = new ArrayList<>();
        for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                    candidates.add(address.getHostAddress());
                }
            }
        }
        // The expected value is computed the same way from the host's real interfaces: the first
        // non-loopback IPv4 address in enumeration order, or null when there is none.
        assertEquals(candidates.isEmpty() ? null : candidates.get(0), NetUtil.getLocalIpAddress());
    }

    @Test
    public void looperIsTheThreadsOwnElseTheMainOne() throws Exception {
        // The test thread runs the main looper, so it gets the main looper.
        assertSame(Looper.getMainLooper(), LooperUtil.getLooper(false));
        AtomicReference<Looper> seen = new AtomicReference<>();
        Thread thread = new Thread(() -> seen.set(LooperUtil.getLooper(false)));
        thread.start();
        thread.join();
        // A plain thread has no looper of its own, so it falls back to the main looper.
        assertSame(Looper.getMainLooper(), seen.get());

        AtomicReference<Looper> own = new AtomicReference<>();
        Thread withLooper = new Thread(() -> {
            Looper.prepare();
            own.set(Looper.myLooper());
            seen.set(LooperUtil.getLooper(false));
        });
        withLooper.start();
        withLooper.join();
        // A thread that prepared a looper gets its own looper back instead of the main one.
        assertSame(own.get(), seen.get());
    }
}
