/*
 * Plain holder of a remote device's WiFi settings: network name, password, DHCP or static
 * addressing, and DNS servers; securityType starts at 2.
 */
package com.raldedor.febos_hp.framework.remotedevice.connectivity;

public class RemoteWiFiSettings {

    public String SSID;
    public int securityType = 2;
    public String password;
    public boolean useDHCP;
    public String ip;
    public String networkMask;
    public String gateway;
    public String dns1;
    public String dns2;

}
