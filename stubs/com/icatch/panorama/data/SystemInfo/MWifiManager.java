/*
 * Stand-in for the panorama camera vendor SDK's Wi-Fi helper (com.icatch.panorama, not served):
 * the SSID of the network this device has joined, without quotes, or "" when there is none.
 */
package com.icatch.panorama.data.SystemInfo;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class MWifiManager {
    public static String getSsid(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        String ssid = info == null || info.getSSID() == null ? "" : info.getSSID().replace("\"", "");
        return "<unknown ssid>".equals(ssid) ? "" : ssid;
    }
}
