/*
 * Three relay settings, each with a fixed integer code from 0 to 2 returned by getCode.
 */
package com.raldedor.febos_hp.framework.remotedevice.connectivity;

public enum RelayConnectionMode {
    ALWAYS_OFF(0),
    ALWAYS_ON(1),
    AUTO(2);

    private int code;

    private RelayConnectionMode(int code){
        this.code = code;
    }

    public int getCode() {
        return code;
    }

}
