/*
 * Results of reading or writing the energy counters, numbered 0 to 3 in declaration order through
 * getCode.
 */
package com.raldedor.febos_hp.activities.settings.installation;

public enum EnergyCountersAction {
    VALUES_READ_OK(0),
    VALUES_READ_ERROR(1),
    VALUES_WRITE_OK(2),
    VALUES_WRITE_ERROR(3);

    private int code;

    private EnergyCountersAction(int c) {
        this.code = c;
    }

    public int getCode() {
        return code;
    }
}
