/*
 * Checks whether Wi-Fi is on and currently connected to the network named in the active
 * configuration returned by WiFiConfigurationManager.
 */
package com.raldedor.febos_hp.framework.connectivity.wifi;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.raldedor.febos_hp.framework.wifi.WiFiConfigurationManager;
import com.raldedor.febos_hp.framework.wifi.WiFiSettings;

public class WiFiCheckHelper {
    public static boolean isCorrectWiFiEnabled(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WiFiSettings items = WiFiConfigurationManager.getActiveWifiConfiguration();
            if (wifiManager.isWifiEnabled()) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                String currentWifiSSID = wifiInfo.getSSID();
                // Android can report the SSID wrapped in double quotes, so quotes are stripped
                // from both names before comparing; a null current SSID never matches.
                if (currentWifiSSID != null) {
                    currentWifiSSID = currentWifiSSID.replace("\"", "");
                }
                String expectedWifiSSID = items.getSSID();
                if (expectedWifiSSID != null) {
                    expectedWifiSSID = expectedWifiSSID.replace("\"", "");
                }

                if (currentWifiSSID != null && currentWifiSSID.equals(expectedWifiSSID)) {
                    return true;
                }
            }
        } catch (Exception ex) {

        }

        return false;
    }
}
