package unnamed;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;

/**
 * The LocalAddressFinder class scans the available network interfaces
 * for a non-loopback IPv4 address. The {@link #findLocalAddress()}
 * method skips addresses that look private or reserved.
 */
public class LocalAddressFinder {

    private boolean preferPublic = true;

    /**
     * Returns the first qualifying address in interface enumeration order. It returns null when
     * none qualifies or enumeration fails.
     */
    public InetAddress findLocalAddress() {
        try {
            Enumeration<NetworkInterface> eni = NetworkInterface.getNetworkInterfaces();
            // Any exception from enumerating, including a null enumeration reaching
            // Collections.list, ends the search with null.
            for (NetworkInterface intr: Collections.list(eni)) {
                Enumeration<InetAddress> addresses = intr.getInetAddresses();
                for (InetAddress addr: Collections.list(addresses)) {
                    if (addr.isLoopbackAddress()) { // Ignore loopback address.
                        continue;
                    }
                    byte[] bytes = addr.getAddress();
                    if (preferPublic) {
                        // getAddress gives 4 bytes for IPv4 and 16 for IPv6, so the length test
                        // keeps only IPv4.
                        if (bytes.length != 4 ||  // Allow only IPv4 addresses
                            bytes[0] == 10 ||     // Ignore LAN block 10.x.x.x
                            ((bytes[0] & 0xFF) == 169 &&
                            (bytes[1] & 0xFF) == 254) ||
                            ((bytes[0] & 0xFF) == 172 &&
                            bytes[1] == 16) ||
                            ((bytes[0] & 0xFF) == 192 &&
                            (bytes[1] & 0xFF) == 168) ||
                            ((bytes[0] & 0xFF) == 192 &&
                            bytes[1] == 0 &&
                            bytes[2] == 0))
                        {
                            continue;
                        }
                        return addr;
                    }
                }
            }
        } catch (Exception ignored) {
            // Catches:
            // - Socket exceptions
            //   (probably when no interfaces are found)
            // - RuntimeException
        }
        return null;
    }
}
