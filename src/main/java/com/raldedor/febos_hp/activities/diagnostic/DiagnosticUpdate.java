/*
 * Lists ok and error diagnostic outcomes with fixed codes 0 to 7; OK codes are even and each error
 * code is its OK code plus one.
 */
package com.raldedor.febos_hp.activities.diagnostic;

/**
 * Diagnostic Update information status.
 *
 */
public enum DiagnosticUpdate {

    WIFI_DATA_OK (0),
    WIFI_DATA_ERROR (1),
    SERVER_DATA_OK (2),
    SERVER_DATA_ERROR (3),
    FIRMWARE_DATA_OK (4),
    FIRMWARE_DATA_ERROR (5),
    ELIOS_DATA_OK (6),
    ELIOS_DATA_ERROR (7);

    private int code;

    private DiagnosticUpdate(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
