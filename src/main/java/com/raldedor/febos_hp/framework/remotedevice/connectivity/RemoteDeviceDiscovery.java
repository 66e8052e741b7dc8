/*
 * Works out the host range of the local subnet from the device's IP and prefix length. It then
 * hands the IP and that range to a SmartDiscoveryTask and calls execute on it.
 */
package com.raldedor.febos_hp.framework.remotedevice.connectivity;

import com.raldedor.febos_hp.framework.network.NetInfo;
import com.raldedor.febos_hp.framework.network.SmartDiscoveryTask;

public final class RemoteDeviceDiscovery {


    private NetInfo netInfo;

    private long network_ip;
    private long network_start = 0;
    private long network_end = 0;


    public RemoteDeviceDiscovery(NetInfo netInfo) {
        this.netInfo = netInfo;
    }

    public void startAsyncScan(){

        network_ip = NetInfo.getUnsignedLongFromIp(netInfo.ip);
        int shift = (32 - netInfo.cidr);

        if (netInfo.cidr < 31) {

            network_start = (network_ip >> shift << shift) + 1;
            network_end = (network_start | ((1 << shift) - 1)) - 1;

        } else {
            // For /31 and /32 no address is excluded; a /32 gives start = end = the IP itself.
            network_start = (network_ip >> shift << shift);
            network_end = (network_start | ((1 << shift) - 1));
        }

        SmartDiscoveryTask task = new SmartDiscoveryTask();

        task.setNetwork(network_ip, network_start, network_end);

        task.execute();

    }


}
