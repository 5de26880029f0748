/*
 * Reads details of the current Wi-Fi connection from the system WifiManager and
 * ConnectivityManager for the web page. getConnectedSsid and getBssid return null unless Wi-Fi is
 * reported connected, while is5GHz matches the current SSID against the latest scan results to
 * decide the band. Each call queries the services afresh, and the only state kept is the context.
 */
package com.velbenix.chargercontrol;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

public final class WifiHelper {
    private final Context context;

    public WifiHelper(Context context) {
        this.context = context;
    }

    /**
     * The info may describe a disconnected state, so callers pair it with isWifiConnected.
     */
    private WifiInfo getWifiInfo() {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo();
    }

    private boolean isWifiConnected() {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Asks for the Wi-Fi network type specifically, so a mobile data connection counts as not
        // connected.
        NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo != null) {
            return networkInfo.isConnected();
        } else {
            return false;
        }
    }

    public String getConnectedSsid() {
        WifiInfo info = getWifiInfo();

        String result = null;
        if (info != null && isWifiConnected()) {
            int len = info.getSSID().length();
            // Surrounding double quotes are stripped only when both are present: "Home" with
            // quotes gives Home, while an unquoted value is returned unchanged.
            if (info.getSSID().startsWith("\"") && info.getSSID().endsWith("\"")) {
                result = info.getSSID().substring(1, len - 1);
            } else {
                result = info.getSSID();
            }
        }
        return result;
    }

    public String getBssid() {
        WifiInfo info = getWifiInfo();
        // Null when not connected, in which case the smart config task receives a null BSSID.
        return (info != null && isWifiConnected()) ? info.getBSSID() : null;
    }

    public boolean is5GHz() {
        WifiInfo info = getWifiInfo();
        boolean status = false;

        WifiManager wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        wifiManager.getConnectionInfo();
        String ssid = info.getSSID();
        // The first and last characters are dropped as quotes, so an SSID of two characters or
        // fewer, such as an empty quoted pair, yields false.
        if ((ssid != null) && ssid.length() > 2) {
            ssid = ssid.substring(1, ssid.length() - 1);
            List<ScanResult> scanResults = wifiManager.getScanResults();
            // The first scan result with the same SSID decides: a frequency between 4900 and 5900
            // MHz counts as 5 GHz, so 5180 gives true and 2437 false, and later entries with that
            // SSID are not checked.
            for (ScanResult result : scanResults) {
                if (result.SSID.equals(ssid)) {
                    if (result.frequency > 4900 && result.frequency < 5900) {
                        status = true;
                    }
                    break;
                }
            }
        }

        return status;
    }
}
