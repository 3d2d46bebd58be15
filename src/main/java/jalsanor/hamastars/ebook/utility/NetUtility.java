/*
 * Static helpers that read network details from the device: the Wi-Fi MAC address, a public IP
 * fetched over HTTP with a local-interface fallback, local IPv4 or IPv6 addresses, and a coarse
 * connection-state code. getPublicIP hands off to getDeviceIPAddress whenever the HTTP lookup
 * fails. getMacAddress also stores its result in the static Config.MacAddress as shared state.
 * Most lookups log failures through DebugMessage and return an empty string or null instead of
 * throwing.
 */
package jalsanor.hamastars.ebook.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.apache.http.conn.util.InetAddressUtils;
import org.json.JSONObject;

import jalsanor.hamastars.ebook.Loader.Config;

public class NetUtility {
    static final String DEV = "NetUtility";

    /**
     * Besides returning the MAC, this stores it in the static Config.MacAddress as a side effect.
     */
    public static String getMacAddress(Context activity) {
        WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String macAddressStr = wifiInfo.getMacAddress();
        Config.MacAddress = macAddressStr;
        return macAddressStr;
    }

    public static String getPublicIP(boolean isUsingIPv4) {
        HttpURLConnection con = null;
        BufferedReader in = null;
        try {
            URL data = new URL("http://freegeoip.net/json/");
            con = (HttpURLConnection) data.openConnection();
            con.connect();
            in = new BufferedReader(new InputStreamReader(con.getInputStream()));
            String html = "";
            String inputLine = "";
            while ((inputLine = in.readLine()) != null) {
                html += inputLine;
            }
            // The whole response body is concatenated first, with line breaks dropped, then parsed
            // as one JSON object whose "ip" member is returned.
            JSONObject node = new JSONObject(html);
            return node.get("ip").toString();
        } catch (Exception e) {
            return getDeviceIPAddress(isUsingIPv4);
        } finally {
            // The reader and the connection are released whether the lookup succeeded or fell
            // back.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
            if (con != null) {
                con.disconnect();
            }
        }
    }

    /**
     * Walks every interface and address in enumeration order and returns the first non-loopback
     * address of the requested family. It returns an empty string when nothing matches or the
     * enumeration throws.
     */
    public static String getDeviceIPAddress(boolean isUsingIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface
                    .getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        // Uppercasing only changes IPv6 hex digits and zone names; an IPv4 string
                        // stays as it is.
                        String ip = addr.getHostAddress().toUpperCase();
                        boolean isIPv4 = InetAddressUtils.isIPv4Address(ip);
                        if (isUsingIPv4) {
                            if (isIPv4)
                                return ip;
                        } else {
                            if (!isIPv4) {
                                // drop IPv6 zone suffix
                                int delim = ip.indexOf('%');
                                // Strips the zone suffix, so for example "FE80::1%WLAN0" becomes
                                // "FE80::1".
                                return delim < 0 ? ip : ip.substring(0, delim);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            DebugMessage.errorLog(DEV, "getDeviceIPAddress", "Exception: " + ex.toString());
        }
        return "";
    }

    /**
     * Returns the first non-loopback address the enumeration yields, whether IPv4 or IPv6, with no
     * family check. It returns null on a SocketException.
     */
    public static String getIPv6Address() {
        final String functionName = "getIPv6Address";
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        DebugMessage.informationLog(DEV, functionName, "ip=" + inetAddress.getHostAddress().toString());
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
            DebugMessage.errorLog(DEV, functionName, "SocketException = " + ex.toString());
        }
        return null;
    }

    public static String getIPv4Address(Context activity) {
        final String functionName = "getIPv4Address";
        try {
            WifiManager wifimanage = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);// 获取WifiManager
            // 检查wifi是否开启
            if (!wifimanage.isWifiEnabled()) {
                // Switches Wi-Fi on as a side effect when it is off, before reading the connection
                // info.
                wifimanage.setWifiEnabled(true);
            }
            WifiInfo wifiinfo = wifimanage.getConnectionInfo();
            String ip = intToIp(wifiinfo.getIpAddress());
            DebugMessage.informationLog(DEV, functionName, "ip=" + ip);
            return ip;
        } catch (Exception ex) {
            DebugMessage.errorLog(DEV, functionName, "Exception = " + ex.toString());
        }
        return null;
    }

    /**
     * Unpacks the int least-significant byte first, so 0x0100A8C0 gives 192.168.0.1. Masking each
     * shifted value with 0xFF discards sign extension, so a top byte of 128 or more still prints
     * as 128 to 255.
     */
    private static String intToIp(int i) {

        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "."
                + (i >> 24 & 0xFF);
    }

    /**
     * Returns 0 when neither network is connected or connecting, 1 when mobile is, and 2 when only
     * Wi-Fi is. Mobile is checked first, so having both up gives 1.
     */
    public static int netWorkState(Context context) {
        int state = 0;
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean is3G = false;
        // Each getNetworkInfo result is null-checked before use because it is null for a network
        // type the device does not support.
        if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
            // 判断3G是否连接
            is3G = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
        }
        boolean isWifi = false;
        if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null) {
            isWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                    .isConnectedOrConnecting(); // 判断wifi是否连接
        }
        if (is3G || isWifi) {
            if (is3G) {
                state = 1;
            } else if (isWifi) {
                state = 2;
            }
        }
        return state;
    }
}
