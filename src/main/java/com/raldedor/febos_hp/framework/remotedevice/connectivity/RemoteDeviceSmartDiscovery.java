package com.raldedor.febos_hp.framework.remotedevice.connectivity;

import android.util.Log;

import com.raldedor.febos_hp.framework.network.HardwareAddress;
import com.raldedor.febos_hp.framework.network.HostBean;
import com.raldedor.febos_hp.framework.network.NetInfo;
import com.raldedor.febos_hp.framework.utilities.LogBridge;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

/**
 * Locates a device on the local subnet by probing hosts over UDP and matching the HELLO reply
 * against an optional hint.
 */
public final class RemoteDeviceSmartDiscovery {

    private static final String TAG = "DefaultDiscovery";
    private static final int DEFAULT_TIMEOUT_DISCOVER = 500;

    /**
     * Direction of the next back-and-forth probe (2 up, 1 down). It is an instance field, so a
     * later find on the same object starts where the previous one left off.
     */
    private int pt_move;


    public RemoteDeviceSmartDiscovery() {
        pt_move = 2;
    }

    public String find(NetInfo netInfo, final String hint, boolean pingFirst) {

        // get the network start and end addresses
        long network_ip = NetInfo.getUnsignedLongFromIp(netInfo.ip);

        long network_start = 0;
        long network_end = 0;

        // calculate the right shift value
        int shift = (32 - netInfo.cidr);

        // if the mask is lower than /31 (255.255.255.254) <- unusable mask
        if (netInfo.cidr < 31) {

            // calculate the network start/end ip address using the shift
            network_start = (network_ip >> shift << shift) + 1;
            network_end = (network_start | ((1 << shift) - 1)) - 1;

        } else {

            // for such small networks, calculate the network start/end ip address using the shift
            network_start = (network_ip >> shift << shift);
            // For /31 both addresses are kept; for /32 start equals end, a single host.
            network_end = (network_start | ((1 << shift) - 1));

        }

        // the number of findable hosts
        long network_length = (int) (network_end - network_start + 1);

        Log.v(TAG, "start=" + NetInfo.getIpFromLongUnsigned(network_start) +
                " (" + network_start + "), end=" +
                NetInfo.getIpFromLongUnsigned(network_end) + " (" +
                network_end + "), length=" + network_length);

        // check if the current ip address is within the network range
        if (network_ip > network_end || network_ip < network_start) {

            // Reached when netInfo.ip lies outside the host range, such as the network or
            // broadcast address itself. This path neither sleeps between probes nor checks for
            // interruption.
            Log.i(TAG, "Sequencial scanning");

            // sequencial scanning

            // loop through the whole network
            for (long i = network_start; i <= network_end; i++) {

                // check if the current ip address is the correct device
                String value = checkRemoteDeviceIdentity(i, hint, pingFirst);

                // if the ip is correct
                if (value != null) {
                    return value;
                }

            }

        } else {

            Log.i(TAG, "Back and forth scanning");

            // back and forth scanning

            // check the first available ip
            String value = checkRemoteDeviceIdentity(network_start, hint, pingFirst);

            // if the ip is correct
            if (value != null) {
                return value;
            }

            // current lower ip
            long i = network_ip;

            // current upper ip
            long upper = network_ip + 1;

            // number of completed steps
            long step = 0;

            // loop through the whole network
            while (step < network_length - 1) {

                // isInterrupted thread
                if (Thread.interrupted()) {
                    return null;
                }

                // now, check the starting point (netInfo.mask is lower than /31)
                if (i <= network_start) {
                    // move upwards
                    pt_move = 2;

                    // while the upper bound of the network is not reached (netInfo.mask is lower than /31)
                } else if (upper > network_end) {
                    // move downwards
                    pt_move = 1;
                }

                // if we are moving downwards
                if (pt_move == 1) {

                    // check the current ip address
                    value = checkRemoteDeviceIdentity(i, hint, pingFirst);

                    // if the ip address is correct
                    if (value != null) {
                        return value;
                    }

                    // decrement the current ip
                    i--;

                    // set to move upwards
                    pt_move = 2;

                    // else, if we are moving upwards
                } else if (pt_move == 2) {

                    // check the current ip address
                    value = checkRemoteDeviceIdentity(upper, hint, pingFirst);

                    // if the ip address is correct
                    if (value != null) {
                        return value;
                    }

                    // increment the upper ip
                    upper++;

                    // move downwards
                    pt_move = 1;

                }

                // Pause 500 ms between probes; an interrupt during the sleep ends the search with
                // null.
                try {
                    // time to live for the discovery
                    Thread.sleep(DEFAULT_TIMEOUT_DISCOVER);
                    // One probe per pass. The loop stops after network_length - 1 probes because
                    // network_start was tried first, e.g. 253 in a /24.
                    step++;
                } catch (InterruptedException ie) {
                    return null;
                }

            }
        }

        Log.v(TAG, "******* END");

        return null;
    }


    /**
     * A host counts as present if ARP already knows it, or if it answers isReachable within 500
     * ms. Otherwise ARP is read twice more after that probe. An all-zero hardware address counts
     * as unknown, and any IOException gives null.
     */
    private HostBean checkHost(String ip) {

        int timeOut = DEFAULT_TIMEOUT_DISCOVER;
        HostBean host = new HostBean();
        host.ipAddress = ip;

        Log.e(TAG, "TESTING: " + ip);


        try {

            InetAddress address = InetAddress.getByName(ip);

            host.hardwareAddress = HardwareAddress.getHardwareAddress(host.ipAddress);

            if (!"00:00:00:00:00:00".equals(host.hardwareAddress)) {

                Log.e(TAG, "found using arp #1 " + ip);

                return host;

            } else {

                if (address.isReachable(timeOut)) {

                    Log.e(TAG, "found using InetAddress ping " + ip);

                    return host;

                } else {

                    host.hardwareAddress = HardwareAddress.getHardwareAddress(host.ipAddress);

                    if (!"00:00:00:00:00:00".equals(host.hardwareAddress)) {

                        Log.e(TAG, "found using arp #2 " + ip);

                        return host;

                    } else {

                        host.hardwareAddress = HardwareAddress.getHardwareAddress(host.ipAddress);

                        if (!"00:00:00:00:00:00".equals(host.hardwareAddress)) {

                            Log.e(TAG, "found using arp #3 " + ip);

                            return host;

                        }

                    }

                }

            }

        } catch (IOException e) {
        }

        return null;
    }




    /**
     * With pingFirst, only hosts that pass checkHost get the UDP identity probe; otherwise every
     * address is probed directly. Each probe waits up to 1500 ms for a reply.
     */
    private String checkRemoteDeviceIdentity(final long ip_value, final String hint, boolean pingFirst) {

        String ip = NetInfo.getIpFromLongUnsigned(ip_value);

        if (pingFirst) {

            HostBean host = checkHost(ip);

            if (host != null) {

                return ((verifyRemoteDeviceIdentity(host.ipAddress, hint, 1500) ? (host.ipAddress) : (null)));

            }

        } else {

            if (verifyRemoteDeviceIdentity(ip, hint, 1500)) {

                return ip;

            } else {

                return null;
            }

        }

        return null;

    }



    /**
     * Sends a fixed datagram to port 5002 and accepts the reply only if it contains HELLO. When
     * hint is non-null, the reply must also contain the hint, trimmed, with quotes removed and
     * compared case-insensitively. Every failure returns false.
     */
    public boolean verifyRemoteDeviceIdentity(String remoteDeviceIpAddress, String hint, int timeout) {

        Log.v(TAG, "Identity check for " + remoteDeviceIpAddress);

        DatagramSocket dgramSocket = null;

        // Replies longer than 64 bytes are truncated, so a hint beyond that point can never match.
        byte[] msg_rec = new byte[64];
        byte[] msg_send = "Elios4you".getBytes();

        try {

            // The local port is fixed, so overlapping checks in one process fail to bind and
            // return false.
            dgramSocket = new DatagramSocket(5003);

            DatagramPacket outgoingPacket = new DatagramPacket(msg_send, msg_send.length, InetAddress.getByName(remoteDeviceIpAddress), 5002);

            dgramSocket.send(outgoingPacket);

            dgramSocket.setSoTimeout(timeout);

            DatagramPacket incomingPacket = new DatagramPacket(msg_rec, msg_rec.length);
            incomingPacket.setLength(msg_rec.length);

            try {
                dgramSocket.receive(incomingPacket);
            } catch (SocketTimeoutException ste) {

                try {
                    dgramSocket.close();
                } catch (Exception ce) {
                }

                LogBridge.d(TAG, "host not responding to HELLO message");

                return false;

            }

            String sentence = new String(msg_rec, 0, incomingPacket.getLength());

            // Quotes are stripped from the hint, so a hint in the quoted form that getSSID(true)
            // returns still matches.
            boolean verified =
                    ((sentence.contains("HELLO")) &&
                            ((hint == null) ||
                                    (sentence.trim().toLowerCase().contains(hint.toLowerCase().trim().replace("\"", "")))));

            dgramSocket.close();

            if (verified) {

                LogBridge.d(TAG, "Identity confirmed");

                return true;

            } else {

                LogBridge.d(TAG, "Identity NOT confirmed");

                return false;

            }

        } catch (Exception e) {

            if (dgramSocket != null) {

                dgramSocket.close();

            }

            return false;
        }

    }

}
