/*
 * Outcome of a clock synchronisation; getCode returns 0 for NOT_NEED, 1 for FAILED and 2 for OK.
 */
package com.raldedor.febos_hp.activities.settings.installation;

public enum ClockSyncResponse {
    NOT_NEED(0),
    FAILED(1),
    OK(2);

    private int code;

    private ClockSyncResponse(int c) {
        this.code = c;
    }

    public int getCode() {
        return code;
    }
}
