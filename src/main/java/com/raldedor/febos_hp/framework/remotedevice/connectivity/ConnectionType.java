/*
 * Connection kinds that ConnectionManager can build, each with an integer code written as
 * connection_type.
 */
package com.raldedor.febos_hp.framework.remotedevice.connectivity;

public enum ConnectionType {

    NONE(0),
    VIRTUAL(1),
    TCP_DIRECT(2),
    TCP_LAN(3),
    TCP_WAN(4),
    TCP_RELAY(5);


    private int code;

    private ConnectionType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
