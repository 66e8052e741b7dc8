/*
 * Names Wi-Fi status actions, each carrying a fixed numeric code from 1 to 6 that getActionName
 * maps back to the constant's name.
 */
package com.raldedor.febos_hp.framework.connectivity.wifi;

public enum WiFiInfoAction {
    WIFI_CHANGING (1),
    WIFI_ACTIVATION_OK (2),
    WIFI_ACTIVATION_ERROR (3),
    WIFI_WRONG_ACTIVE_NETWORK (4),
    WIFI_DISABLED (5),
    WIFI_NETWORK_NOT_CONFIGURED (6);

    private int code;

    /**
     * Constructor
     */
    WiFiInfoAction(int code) {
        this.code = code;
    }

    /**
     * Get the code
     */
    public int getCode() {
        return this.code;
    }

    /**
     * Get the action name
     */
    public String getActionName() {
        // The mapping is written out by hand, so a new constant needs a matching case here; a code
        // with no case yields an empty string.
        switch (code) {
            case 1:
                return "WIFI_CHANGING";

            case 2:
                return "WIFI_ACTIVATION_OK";

            case 3:
                return "WIFI_ACTIVATION_ERROR";

            case 4:
                return "WIFI_WRONG_ACTIVE_NETWORK";

            case 5:
                return "WIFI_DISABLED";

            case 6:
                return "WIFI_NETWORK_NOT_CONFIGURED";
        }

        return "";
    }
}
