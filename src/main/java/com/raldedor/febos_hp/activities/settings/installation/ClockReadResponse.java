/*
 * Outcome of a clock read, with getCode returning 0 for FAILED and 1 for OK.
 */
package com.raldedor.febos_hp.activities.settings.installation;

public enum ClockReadResponse {

    FAILED(0),
    OK(1);

    private int code;

    private ClockReadResponse(int c) {
        this.code = c;
    }

    public int getCode() {
        return code;
    }
}
