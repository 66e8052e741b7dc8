package com.raldedor.febos_hp.framework.remotedevice.connectivity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.raldedor.febos_hp.framework.data.GlobalDataSet;
import com.raldedor.febos_hp.framework.network.NetInfo;
import com.raldedor.febos_hp.framework.utilities.LogBridge;
import com.raldedor.febos_hp.framework.versioning.VersionSignature;
import com.raldedor.febos_hp.framework.wifi.WiFiConfigurationManager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class TcpLanConnection extends TcpConnection
{
    private static final int SOCKET_CREATION_TIMEOUT = 3000;
    private static final int SOCKET_ERROR_COUNT_BEFORE_DISCOVERY = 8;
    private static final int DEVICE_DISCOVERY_TIMEOUT = 5000;
    private static final int SOCKET_RTX_TIMEOUT = 5000;

    // Operation result enums
    public enum DeviceIdentityCheckResult { CONFIRMED, WRONG, UNKNOWN }

    private static final String TAG = "TcpLanConnectionManager";
    private String tag = "";
    private ConnectivityManager connectivityManager;
    private WifiManager wifiManager;
    private NetInfo netInfo = null;
    private boolean smartDiscoveryEnabled;
    private Object broadcastDiscoveryLockObject;

    // Versions above this one use the named broadcast discovery
    private static VersionSignature vsTopNamedBroadCast = new VersionSignature(4, 28, 68);

    /**
     * Initialize instance
     * @param c
     * @param ctx
     * @param ss
     * @param cm
     */
    public TcpLanConnection(Configuration c, Context ctx, SecuritySettings ss, ConnectionCheckMode cm)
    {
        // Save values
        super(c, ctx, ss, cm);
        tag = TAG + "(" + id + ")";

        smartDiscoveryEnabled = false;
        wifiManager = null;
        broadcastDiscoveryLockObject = new Object();
    }

    /**
     * Get wifi manager instance
     * @return a valid wifi manager instance
     */
    private WifiManager getWifiManager()
    {
        if (wifiManager == null)
            wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        return wifiManager;
    }

    /**
     * Get network information (smart discovery)
     * @return network information
     */
    public NetInfo getNetInfo()
    {
        if (netInfo == null)
        {
            WifiManager wifiManager = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            netInfo = new NetInfo(wifiManager);
        }

        return netInfo;
    }

    /**
     * Get connection type
     * @return the connection type
     */
    @Override
    public ConnectionType getConnectionType()
    {
        return ConnectionType.TCP_LAN;
    }

    /**
     * Has wrong environment to operate
     * @return true if actual environment is wrong
     */
    @Override
    public boolean hasWrongEnvironment()
    {
        // Check connection to right local wifi network
        try
        {
            if (connectivityManager == null)
                connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null && info.isConnected() && getWifiManager().getConnectionInfo().getSSID().replace("\"", "").contains(configuration.getParameterAsString("wifiName").replace("\"", "")))
                return false;
            else
                return true;
        }
        catch (Exception ex)
        {
            return true;
        }
    }

    /**
     * Is smart discovery enabled
     * @return true if the smart discovery is enabled
     */
    public boolean isSmartDiscoveryEnabled()
    {
        return smartDiscoveryEnabled;
    }

    /**
     * Set if smart discovery is enabled
     * @param value
     */
    public void setSmartDiscoveryEnabled(boolean value)
    {
        smartDiscoveryEnabled = value;
    }

    /**
     * Find remote device
     * @param serialCode
     * @return remote device IP address or null if not found
     */
    public String remoteDeviceSeeker(String serialCode)
    {
        RemoteDeviceSmartDiscovery smDisc = new RemoteDeviceSmartDiscovery();
        return smDisc.find(getNetInfo(), serialCode, false);
    }

    /**
     * Select broadcast discovery mode named/anonymous
     * @return device IP address as string or null if not found
     */
    public String remoteDeviceBroadcastDiscovery(String serialCode)
    {
        VersionSignature vsTop = (VersionSignature)GlobalDataSet.getInstance().getDataSet().getObject("e4u_top_version_signature");
        if( vsTop == null )
        {
            // Version unknown: try the Named discovery first,
            // then fall back to the Anonymous discovery
            String sAddrChoose = remoteDeviceBroadcastDiscovery(serialCode, 3000, false);
            if( sAddrChoose == null )
                sAddrChoose = remoteDeviceBroadcastDiscovery(serialCode, 10000, true);

            return sAddrChoose;
        }

        if( vsTop != null && vsTop.IsGreaterThan(vsTopNamedBroadCast) )
        {
            // Newer devices: use the Named discovery
            return remoteDeviceBroadcastDiscovery(serialCode, 3000, false);
        }
        else // vs <= vsTopNamedBroadCast
        {
            return remoteDeviceBroadcastDiscovery(serialCode, 10000, true);
        }
    }

    /**
     * Use Elios4you broadcast protocol to find remote device(s)
     * @param serialCode serial code
     * @param timeout broadcast operation timeout
     * @param doAnonymousSend if true use the anonymous discovery otherwise the named one
     *  APP----> "Elios4you"
     *  DEVICE----> "HELLO"
     * @return device IP address as string (es.192.168.1.3) or null if not found
     */
    public String remoteDeviceBroadcastDiscovery(String serialCode, long timeout, boolean doAnonymousSend)
    {
        synchronized(broadcastDiscoveryLockObject)
        {
            // Send datagram packet to broadcast ip address and wait for reply from remote device
            DatagramSocket socket = null;
            try
            {
                // Get elios4you identification message
                byte[] buf = new byte[64];
                byte[] identificationMessageAnonymous = "Elios4you".getBytes();
                byte[] identificationMessageNamed = ("Elios4you " + serialCode).getBytes();

                // Initialize packets
                InetAddress inetBroadcastAddress = InetAddress.getByName("255.255.255.255");        // 255.255.255.255 => SuperCast
                socket = new DatagramSocket(5003);
                DatagramPacket packetAnonymous = new DatagramPacket(identificationMessageAnonymous, identificationMessageAnonymous.length, inetBroadcastAddress, 5002);
                DatagramPacket packetNamed = new DatagramPacket(identificationMessageNamed, identificationMessageNamed.length, inetBroadcastAddress, 5002);

                // Send packet to broadcast address
                socket.setSoTimeout(DEVICE_DISCOVERY_TIMEOUT);
                if( doAnonymousSend )
                {
                    LogBridge.d(tag, "Using ANONYMOUS discovery...");
                    socket.send(packetAnonymous);
                }
                else
                {
                    LogBridge.d(tag, "Using NAMED discovery...");
                    socket.send(packetNamed);
                }

                // Wait for device hello message
                boolean bFound = false;
                DatagramPacket deviceDatagram = new DatagramPacket(buf, 64);
                long start = System.currentTimeMillis();
                deviceDatagram.setLength(64);
                while (System.currentTimeMillis() - start < timeout && !isDisposed() && !isDisposing())
                {
                    try { socket.receive(deviceDatagram); } catch (SocketTimeoutException ex) { LogBridge.d(tag, "Discovery timeout!"); }

                    String deviceIdString = new String(buf, 0, deviceDatagram.getLength());
                    if (deviceIdString.contains("HELLO"))
                    {
                        bFound = true;
                        if (serialCode != null)
                        {
                            deviceIdString = deviceIdString.trim().toLowerCase();
                            String cleanedSerialCode = serialCode.toLowerCase().trim().replace("\"", "");
                            if (!deviceIdString.contains(cleanedSerialCode))
                            {
                                // Another device answered, keep waiting
                                LogBridge.d(tag, "Dropped discovered device: " + deviceDatagram.getAddress() + " (" + deviceIdString + ", expected " + cleanedSerialCode + ")");
                                bFound = false;
                            }
                            else
                            {
                                LogBridge.d(tag, "Found discovered device: " + deviceDatagram.getAddress() + " (" + deviceIdString + ")");
                            }
                        }

                        if( bFound )
                            break;
                    }
                }

                // Close connection
                socket.close();

                // Return result
                if (bFound)
                {
                    // Read device ip address
                    InetAddress addr = deviceDatagram.getAddress();
                    LogBridge.d(tag, "Remote device discovered: " + addr.getHostAddress());
                    return addr.getHostAddress();
                }
                else
                {
                    return null;
                }

            }
            catch (Exception ex)
            {
                if (socket != null)
                    socket.close();

                return null;
            }
        }
    }

    /**
     * Reset WiFi Module
     * @param serialCode
     * @param timeout
     * @return true if the device confirmed the reset
     */
    @Override
    public boolean resetWiFiModule(String serialCode, int timeout)
    {
        DatagramSocket socket = null;

        try
        {
            // Use last stored device address, give up if unknown
            String sDeviceIP = WiFiConfigurationManager.getActiveWifiConfiguration().getRemoteDeviceAddress();
            if (sDeviceIP == null) return false;

            // Feedback
            LogBridge.d(tag, "Resetting remote device...");
            byte[] buf = new byte[64];
            byte[] identificationMessage = ("RESET_WIFI").getBytes();

            // Initialize packets then send packet and wait for reply
            InetAddress inetAddress = InetAddress.getByName(sDeviceIP);
            socket = new DatagramSocket(5003);
            DatagramPacket packet = new DatagramPacket(identificationMessage, identificationMessage.length, inetAddress, 5002);
            socket.setSoTimeout(2000);
            socket.send(packet);

            // Wait for RESET_WIFI reply
            boolean bFound = false;
            DatagramPacket deviceDatagram = new DatagramPacket(buf, 64);
            long start = System.currentTimeMillis();
            while (System.currentTimeMillis() - start < timeout)
            {
                deviceDatagram.setLength(64);
                try { socket.receive(deviceDatagram); } catch (SocketTimeoutException ex) { }

                if (new String(buf, 0, deviceDatagram.getLength()).contains("RESET_WIFI"))
                {
                    if (serialCode != null)
                    {
                        String devSerialCode = new String(buf, 0, deviceDatagram.getLength()).split(" ", 2)[1].toLowerCase();
                        if (devSerialCode.equals(serialCode.toLowerCase()))
                        {
                            bFound = true;
                            break;
                        }
                    }
                    else
                    {
                        bFound = true;
                        break;
                    }
                }
            }

            // Close connection
            socket.close();

            if (bFound)
            {
                InetAddress addr = deviceDatagram.getAddress();
                LogBridge.d(tag, "Remote device reset: " + addr.getHostAddress());
                return true;
            }
            else
            {
                LogBridge.d(tag, "Remote device reset: FAILED");
                return false;
            }

        }
        catch (Exception ex)
        {
            if (socket != null)
                socket.close();
            return false;
        }
    }

    /**
     * Verify remote device with specified address identity
     * @param deviceAddress
     * @param serialCode
     * @param timeout
     * @return confirmed/wrong/unknown verification
     */
    public DeviceIdentityCheckResult remoteDeviceIdentityVerify(String deviceAddress, String serialCode, long timeout)
    {
        synchronized(broadcastDiscoveryLockObject)
        {
            // Send datagram packet to device ip address and wait for reply from remote device
            DatagramSocket socket = null;
            try
            {
                // Get elios4you identification message
                byte[] buf = new byte[64];
                byte[] identificationMessage = "Elios4you".getBytes();

                // Initialize packets
                InetAddress ipAddr = InetAddress.getByName(deviceAddress);
                socket = new DatagramSocket(5003);
                DatagramPacket datagram = new DatagramPacket(identificationMessage, identificationMessage.length, ipAddr, 5002);

                // Send packet to device address
                socket.setSoTimeout(DEVICE_DISCOVERY_TIMEOUT);
                socket.send(datagram);

                // Wait for hello message
                boolean bFound = false;
                DatagramPacket deviceDatagram = new DatagramPacket(buf, 64);
                long start = System.currentTimeMillis();
                deviceDatagram.setLength(64);
                LogBridge.d(tag, "Starting discovery...");
                while (System.currentTimeMillis() - start < timeout && !isDisposed() && !isDisposing())
                {
                    try
                    {
                        socket.receive(deviceDatagram);
                    } catch (SocketTimeoutException ex)
                    {
                        LogBridge.d(tag, "Discovery timeout!");
                    }

                    String discoveryStringMessage = new String(buf, 0, deviceDatagram.getLength());
                    if (discoveryStringMessage.contains("HELLO"))
                    {
                        if (serialCode != null)
                        {
                            discoveryStringMessage = discoveryStringMessage.trim().toLowerCase();
                            String cleanedSerialCode = serialCode.toLowerCase().trim().replace("\"", "");
                            if (!discoveryStringMessage.contains(cleanedSerialCode))
                            {
                                // Serial code mismatch, keep waiting
                                continue;
                            }
                        }
                        bFound = true;
                        break;
                    }
                }

                // Close connection
                socket.close();

                // Return result
                if (bFound)
                {
                    LogBridge.d(tag, "Remote device identity confirmed: " + ipAddr.getHostAddress());
                    return DeviceIdentityCheckResult.CONFIRMED;
                }
                else
                {
                    return DeviceIdentityCheckResult.WRONG;
                }
            }
            catch (Exception ex)
            {
                if (socket != null)
                    socket.close();

                return DeviceIdentityCheckResult.UNKNOWN;
            }
        }
    }

    /**
     * Create new connection
     */
    @Override
    protected void createConnection() throws IOException
    {
        // Get configuration
        String serialCode = (String)configuration.getParameter("serialCode");
        String remoteDeviceAddress = WiFiConfigurationManager.getActiveWifiConfiguration().getRemoteDeviceAddress();
        int port = Integer.valueOf(WiFiConfigurationManager.getActiveWifiConfiguration().getRemoteDevicePort());

        // Treat address 0.0.0.0 as not set and save
        if ( remoteDeviceAddress != null && remoteDeviceAddress.equals("0.0.0.0") )
        {
            WiFiConfigurationManager.getActiveWifiConfiguration().setRemoteDeviceAddress(null);
            WiFiConfigurationManager.getActiveWifiConfiguration().setNeedSave(true);
            remoteDeviceAddress = null;
        }


        // Not configured
        if (serialCode.equals("---"))
            serialCode = null;

        // Create new socket
        socketConnected = false;
        if (serialCode != null)
        {
            // Close old socket if present
            disposeIO();

            // Create new socket
            socket = new Socket();
            LogBridge.d(tag, "Recreating socket to " + remoteDeviceAddress + ":" + port + (WiFiConfigurationManager.getActiveWifiConfiguration().getUseStaticIp() ? "(Fixed)" : "(DHCP)"));

            if (remoteDeviceAddress == null)
            {
                // No address, try to discover
                remoteDeviceAddress = remoteDeviceBroadcastDiscovery(serialCode);
                if (remoteDeviceAddress == null)
                {
                    if (smartDiscoveryEnabled)
                    {
                        remoteDeviceAddress = remoteDeviceSeeker(serialCode);
                        if (remoteDeviceAddress != null)
                            LogBridge.d(tag, "***** Found device by SMART discovery: " + remoteDeviceAddress);
                    }
                }
                else
                {
                    LogBridge.d(tag, "***** Found device by BROADCAST discovery: " + remoteDeviceAddress);
                }

                // Found? use it
                if (remoteDeviceAddress != null)
                {
                    WiFiConfigurationManager.getActiveWifiConfiguration().setRemoteDeviceAddress(remoteDeviceAddress);
                    WiFiConfigurationManager.getActiveWifiConfiguration().setNeedSave(true);
                }
            }
            else
            {
                if (WiFiConfigurationManager.getActiveWifiConfiguration().getUseStaticIp())
                {
                    // Static ip: bypass identity check
                }
                else
                {
                    // Check for right device identity
                    switch (remoteDeviceIdentityVerify(remoteDeviceAddress, serialCode, 5000))
                    {
                        case CONFIRMED:
                            // Nothing to do connecting
                            break;
                        case WRONG:
                            // Force discovery on next check
                            socketConnectionErrorCount = SOCKET_ERROR_COUNT_BEFORE_DISCOVERY;

                            // Force exit
                            throw new IOException("Bad device identity");

                        case UNKNOWN:
                            throw new IOException("Device identity not verified");
                    }
                }
            }

            // Connect to device or exit
            socket.connect(new InetSocketAddress(remoteDeviceAddress, port), SOCKET_CREATION_TIMEOUT);
            socket.setSoTimeout(SOCKET_RTX_TIMEOUT);
            initializeIO();

            // Reset error count
            socketConnected = true;
            socketConnectionErrorCount = 0;
            communicationStatus = CommunicationStatus.CONNECTED;
            LogBridge.d(tag, "SOCKET CREATED ***");

            try
            { onConnectionEstablished(); }
            catch(Exception ex) {}
        }
        else
        {
            LogBridge.d(tag, "Serial code not configured, skipping socket creation.");
        }
    }

    /**
     * Verify if connection is stil alive (must exit without exceptions)
     */
    @Override
    protected void checkConnection()
    {
        boolean needRecreation = false;

        try
        {
            // Needs recreation?
            if (socket == null || !socket.isConnected() || socket.isClosed())
                needRecreation = true;

            // Recreate socket if needed
            if (needRecreation)
                createConnection();
        }
        // Error recreating socket
        catch (Exception ex)
        {
            // Force recreate socket
            LogBridge.d(tag, "Failed creating new socket: " + ex.getMessage());
            if (configuration.getParameter("serialCode") != null)
            {
                // Check if number of error exceeded the maximum
                if (++socketConnectionErrorCount >= SOCKET_ERROR_COUNT_BEFORE_DISCOVERY)
                {
                    // Flag device as offline
                    communicationStatus = CommunicationStatus.NO_CONNECTION;

                    // DHCP, force device discovery
                    if (!WiFiConfigurationManager.getActiveWifiConfiguration().getUseStaticIp())
                    {
                        WiFiConfigurationManager.getActiveWifiConfiguration().setRemoteDeviceAddress(null);
                        LogBridge.d(tag, "Setting remote address to null (force discovery)");
                    }

                    // Reset error count
                    socketConnectionErrorCount = 0;
                }
            }
        }
    }

    /**
     * Return default communication timeout
     *
     * @return timeout as integer
     */
    @Override
    public int getDefaultCommunicationTimeout()
    {
        return SOCKET_RTX_TIMEOUT;
    }

    /**
     * Special operation enabled
     *
     * @return true if the special operation is enabled for this connector
     */
    @Override
    public boolean getSpecialOperationEnabled()
    {
        return true;
    }
}
