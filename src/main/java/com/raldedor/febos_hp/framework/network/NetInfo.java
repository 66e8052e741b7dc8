package com.raldedor.febos_hp.framework.network;

import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

/**
 * The phone's address on the WiFi network and the network's prefix length, with the conversions
 * between dotted addresses and unsigned numbers that the subnet sweep uses.
 */
public class NetInfo {

    public String ip = "0.0.0.0";
    public int cidr = 24;

    public NetInfo(WifiManager wifiManager) {
        if (wifiManager == null)
            return;
        // WifiManager gives addresses as ints with the first byte lowest.
        ip = getIpFromIntSigned(wifiManager.getConnectionInfo().getIpAddress());
        DhcpInfo dhcp = wifiManager.getDhcpInfo();
        if (dhcp != null && dhcp.netmask != 0)
            cidr = Integer.bitCount(dhcp.netmask);
    }

    private static String getIpFromIntSigned(int address) {
        return (address & 0xFF) + "." + ((address >> 8) & 0xFF) + "." + ((address >> 16) & 0xFF) + "." + ((address >> 24) & 0xFF);
    }

    public static long getUnsignedLongFromIp(String ip) {
        String[] parts = ip.split("\\.");
        long value = 0;
        for (String part : parts)
            value = (value << 8) + Integer.parseInt(part);
        return value;
    }

    public static String getIpFromLongUnsigned(long ip) {
        return ((ip >> 24) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + (ip & 0xFF);
    }
}
