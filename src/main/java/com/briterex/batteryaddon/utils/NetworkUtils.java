package com.briterex.batteryaddon.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Static network helpers: connectivity from ConnectivityManager, addresses from the network
 * interfaces.
 */
public class NetworkUtils {

    static NetworkInfo getActiveNetwork(Context context) {
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    public static boolean isOnline(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * For example "Connection : WIFI (CONNECTED)", or "Connection : None".
     */
    public static String getConnectionInfo(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return "Connection : " + (info == null ? "None" : info.getTypeName() + " (" + info.getState() + ")");
    }

    /**
     * The hardware address of the named interface as "AA:BB:CC:DD:EE:FF", or "" when there is
     * no such interface or it has no address.
     */
    public static String getMacAddress(String interfaceName) {
        try {
            byte[] mac = NetworkInterface.getByName(interfaceName).getHardwareAddress();
            StringBuilder text = new StringBuilder();
            for (byte b : mac) {
                text.append(text.length() == 0 ? "" : ":").append(String.format("%02X", b));
            }
            return text.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The first non-loopback address of the wanted family (an IPv6 one without its "%zone"
     * suffix), or "" when there is none.
     */
    public static String getIpAddress(boolean useIPv4) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && (address instanceof Inet4Address) == useIPv4) {
                        return address.getHostAddress().split("%")[0];
                    }
                }
            }
        } catch (Exception e) {
            // no interfaces readable
        }
        return "";
    }
}
