package com.raldedor.febos_hp.framework.network;

/**
 * A host found on the network.
 */
public class HostBean {

    public String ipAddress = null;
    public String hardwareAddress = HardwareAddress.NOMAC;
}
