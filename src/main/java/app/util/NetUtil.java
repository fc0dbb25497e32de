/*
 * Walks all network interfaces in the order the system lists them and returns the first
 * non-loopback IPv4 address as a dotted string. Every address seen is logged, and IPv6 and
 * loopback ones are skipped. Returns null when none matches or the interface list cannot be read.
 */
package app.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NetUtil {
    public NetUtil() {
    }

    public static String getLocalIpAddress() {
        try {
            Enumeration<NetworkInterface> enNetI = NetworkInterface.getNetworkInterfaces();
            // NetworkInterface.getNetworkInterfaces can return null when the device has no
            // interfaces.
            if (enNetI != null) {
                while(enNetI.hasMoreElements()) {
                    NetworkInterface netI = enNetI.nextElement();
                    Enumeration<InetAddress> enumIpAddr = netI.getInetAddresses();

                    while(enumIpAddr.hasMoreElements()) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        Logger.debug("NetStats", "inetAddress=" + inetAddress.getHostAddress());
                        // The first match ends the whole search, so with several connected
                        // interfaces the result depends on enumeration order.
                        if (inetAddress instanceof Inet4Address && !inetAddress.isLoopbackAddress()) {
                            return inetAddress.getHostAddress();
                        }
                    }
                }
            }
        } catch (SocketException e) {
            Logger.error("NetStats", "unable to get network interface", e);
        }

        return null;
    }
}
