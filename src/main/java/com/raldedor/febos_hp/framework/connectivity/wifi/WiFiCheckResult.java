/*
 * Lists the possible outcomes of a Wi-Fi check, from errors and a disabled radio to connected,
 * wrong network or demo mode.
 */
package com.raldedor.febos_hp.framework.connectivity.wifi;

public enum WiFiCheckResult {
    WIFI_ERROR,
    WIFI_DISABLED,
    WIFI_WIZARD_ACTIVATED,
    WIFI_ALREADY_CONNECTED,
    WIFI_CONNECTED,
    WIFI_NETWORK_NOT_VISIBLE,
    WIFI_NETWORK_NOT_CONFIGURED,
    WIFI_WRONG_ACTIVE,
    WIFI_DEMO_MODE,
}
