package com.raldedor.febos_hp.framework.remotedevice.connectivity;

/**
 * The local and remote addresses of the current connection to the device.
 */
public class ConnectionInfo {

    private String localAddress;
    private String remoteAddress;

    public String getLocalAddress() {
        return localAddress;
    }

    public void setLocalAddress(String localAddress) {
        this.localAddress = localAddress;
    }

    public String getRemoteAddress() {
        return remoteAddress;
    }

    public void setRemoteAddress(String remoteAddress) {
        this.remoteAddress = remoteAddress;
    }
}
