/*
 * Decides whether the device has a usable global IPv6 route and stores the result in a shared flag
 * that detect refreshes. Callers get the AtomicBoolean object itself, so they see later updates.
 */
package unnamed;

import com.bytedance.common.utility.Logger;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicBoolean;

public class Ipv6Detector {
    private static final String TAG = "jo";
    private static String PROBE_ADDRESS = "2001:4860:4860::8888";

    private static AtomicBoolean ipv6Reachable = new AtomicBoolean(false);

    public static void detect() {
        Logger.d(TAG, "detectIpv6Reachable");
        // Runs the probe on the calling thread and overwrites the earlier result.
        ipv6Reachable.set(probeIpv6());
    }

    public static AtomicBoolean getIpv6Reachable() {
        return ipv6Reachable;
    }

    // Connecting a UDP socket sends nothing; it only picks the local address the route to the probe would use.
    private static boolean probeIpv6() {
        DatagramSocket socket = null;
        boolean state = false;
        try {
            socket = new DatagramSocket();
            // Port 53 on a fixed global IPv6 address gives the system a real destination to route
            // toward.
            InetSocketAddress address = new InetSocketAddress(PROBE_ADDRESS, 53);
            socket.connect(address);
            InetAddress localAddress = socket.getLocalAddress();
            // True only for an IPv6 local address that is neither link-local nor starts with the
            // 2001:0000 prefix; an IPv4 source or any IOException leaves it false.
            if (localAddress instanceof Inet6Address) {
                state = !localAddress.isLinkLocalAddress();
                if (localAddress.getHostAddress().startsWith("2001:0000")) state = false;
            }
        } catch (IOException ignored) {
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
        return state;
    }
}
