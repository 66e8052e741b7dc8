/*
 * Enum of link states, each with a fixed integer code that Connection writes to the shared data
 * set as connection_status. getDescription turns that code into display text.
 */
package com.raldedor.febos_hp.framework.remotedevice.connectivity;

public enum CommunicationStatus {
    IDLE(0),
    CONNECTED(1),
    NO_CONNECTION(2);

    private int code;

    private CommunicationStatus(int code){
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        switch (code) {
            case 0:
                return "Idle";
            case 1:
                return "Connected";
            case 2:
                return "No connection";
            // This branch is never reached for the three declared constants, because each code is
            // 0, 1 or 2.
            default:
                return null;
        }
    }
}
