/*
 * Probes each address from start to end inclusive on a background thread, skipping the phone's own
 * ip, with a 500 ms reachability check. setNetwork must be called before the task runs, since the
 * loop bounds come from it. Each host that answers gets its MAC address from the ARP table, is
 * published as progress and is added to the returned list.
 */
package com.raldedor.febos_hp.framework.network;

import android.os.AsyncTask;

import java.net.InetAddress;
import java.util.ArrayList;

/**
 * Sweeps the addresses from start to end in the background and keeps the hosts that answer.
 */
public class SmartDiscoveryTask extends AsyncTask<Void, HostBean, ArrayList<HostBean>> {

    private static final int TIMEOUT = 500;

    private long ip;
    private long start;
    private long end;

    public void setNetwork(long ip, long start, long end) {
        this.ip = ip;
        this.start = start;
        this.end = end;
    }

    @Override
    protected ArrayList<HostBean> doInBackground(Void... params) {
        ArrayList<HostBean> hosts = new ArrayList<HostBean>();
        // The cancellation check runs before each probe, so cancelling stops the sweep within one
        // timeout.
        for (long address = start; address <= end && !isCancelled(); address++) {
            if (address == ip)
                continue;
            HostBean host = new HostBean();
            host.ipAddress = NetInfo.getIpFromLongUnsigned(address);
            try {
                if (InetAddress.getByName(host.ipAddress).isReachable(TIMEOUT)) {
                    // A host that answers stays in the list even when the ARP table has no entry
                    // for it, keeping NOMAC.
                    host.hardwareAddress = HardwareAddress.getHardwareAddress(host.ipAddress);
                    hosts.add(host);
                    publishProgress(host);
                }
            } catch (Exception e) {
                // unreachable
            }
        }
        return hosts;
    }
}
