package com.raldedor.febos_hp.framework.remotedevice.connectivity;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.raldedor.febos_hp.framework.utilities.LogBridge;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * Represents a TCP direct connection to a remote device.
 * Extends the TcpConnection class to provide specific functionalities for direct TCP connections.
 */
public class TcpDirectConnection extends TcpConnection {

    /* **********************
                Properties
     ********************** */
    private static final String TAG = "TcpDirectConnectionManager";
    private static final int SOCKET_RTX_TIMEOUT = 5000; // Timeout for socket communication in milliseconds
    private static final int SOCKET_CREATION_TIMEOUT = 3000; // Timeout for socket connection in milliseconds
    private WifiManager wifiManager = null; // Manages Wi-Fi connectivity

    /**
     * Constructor for creating a new TcpDirectConnection instance.
     *
     * @param configuration The configuration settings for the connection.
     * @param context The application context.
     * @param securitySettings The security settings for the connection.
     * @param checkMode The mode for connection checking (one-time or loop).
     */
    public TcpDirectConnection(Configuration configuration, Context context, SecuritySettings securitySettings, ConnectionCheckMode checkMode) {
        super(configuration, context, securitySettings, checkMode);
    }

    /* **********************
               Overrides
     ********************** */

    /**
     * Gets the type of connection.
     *
     * @return ConnectionType enumeration representing the type of connection (TCP_DIRECT).
     */
    @Override
    public ConnectionType getConnectionType() {
        return ConnectionType.TCP_DIRECT;
    }

    /**
     * Checks if the current environment is wrong for establishing a connection.
     *
     * @return True if the device is not connected to the correct network, false otherwise.
     */
    @Override
    public boolean hasWrongEnvironment() {
        try {
            // Initialize WiFiManager if it's not already initialized
            if (wifiManager == null) {
                wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            }

            // Get current Wi-Fi connection information
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo == null) return true; // Return true if Wi-Fi info is unavailable

            // Retrieve the Wi-Fi network name (SSID)
            String networkSSID = wifiInfo.getSSID();
            // Check if the SSID contains the serial code from the configuration
            if (networkSSID.toLowerCase().contains(configuration.getParameterAsString("serialCode").toLowerCase())) {
                return false; // Correct network found
            } else {
                return true; // Wrong network
            }

        } catch (Exception ex) {
            return true; // Assume wrong environment in case of an exception
        }
    }

    @Override
    public boolean getSpecialOperationEnabled() {
        return true;
    }

    @Override
    public boolean resetWiFiModule(String targetAccessPointMAC, int timeout) {
        DatagramSocket sock = null;
        try {
            String host = configuration.getParameterAsString("address");
            if (host == null) return false;

            // Reset WiFi module
            LogBridge.d(TAG, "Resetting remote device...");

            byte[] messageByte  = new byte[64];
            String message      = "RESET_WIFI";
            byte[] data         = message.getBytes();
            InetAddress address = InetAddress.getByName(host);
            sock = new DatagramSocket(5003);
            DatagramPacket pack = new DatagramPacket(data, data.length, address, 5002);
            sock.setSoTimeout(2000);
            sock.send(pack);
            DatagramPacket recvd = new DatagramPacket(messageByte, messageByte.length);
            boolean acked = false;
            long t0 = System.currentTimeMillis();
            while (System.currentTimeMillis() - t0 < timeout) {
                recvd.setLength(messageByte.length);
                try {
                    sock.receive(recvd);
                } catch (SocketTimeoutException stx) {}
                String msgStr = new String(messageByte, 0, recvd.getLength());
                if (msgStr.contains("RESET_WIFI")) {
                    String[] split = msgStr.split(" ", 2);
                    if (targetAccessPointMAC == null || split[1].toLowerCase().equals(targetAccessPointMAC.toLowerCase())) {
                        acked = true;
                        break;
                    }
                }
            }
            sock.close();
            if (acked) {
                LogBridge.d(TAG, "Remote device reset: " + recvd.getAddress().getHostAddress());
                return true;
            } else {
                LogBridge.d(TAG, "Remote device reset: FAILED");
            }
        }
        catch (Exception ex) {
            if (sock != null) {
                sock.close();
            }
            return false;
        }

        return false;
    }

    /**
     * Creates a connection to the remote device based on the provided configuration settings.
     *
     * @throws IOException If an I/O error occurs during connection creation.
     */
    @Override
    protected void createConnection() throws IOException {
        // Retrieve host and port from configuration
        String host = configuration.getParameterAsString("address");
        int port = Integer.valueOf(configuration.getParameterAsString("port"));
        String serialCode = configuration.getParameterAsString("serialCode");
        if (serialCode.equals("---")) serialCode = null;

        socketConnected = false;

        // Proceed only if a serial code is present
        if (serialCode != null) {
            disposeIO();
            socket = new Socket();

            LogBridge.d(TAG, "Recreating socket to " + host + ":" + port);
            // Connect to the socket with a specified timeout
            socket.connect(new InetSocketAddress(host, port), SOCKET_CREATION_TIMEOUT);
            socket.setSoTimeout(SOCKET_RTX_TIMEOUT); // Set timeout for socket operations

            // Initialize the input and output streams for socket communication
            initializeIO();

            socketConnected = true; // Mark socket as connected
            socketConnectionErrorCount = 0; // Reset error count
            communicationStatus = CommunicationStatus.CONNECTED;
            LogBridge.d(TAG, "SOCKET CREATED ***");

            try {
                onConnectionEstablished();
            } catch (Exception ex) {
                // Ignore failures in the connection callback
            }
        } else {
            LogBridge.d(TAG, "Serial code not configured, skipping socket creation.");
        }
    }

    /**
     * Checks the current status of the connection and creates a new one if necessary.
     */
    @Override
    protected void checkConnection() {
        try {
            // Check if a new socket needs to be created
            boolean createSocket = !(socket != null && socket.isConnected() && !socket.isClosed());
            if (createSocket) {
                createConnection(); // Attempt to create a new connection
            }
        } catch (Exception ex) {
            // Log the error and update communication status
            LogBridge.d(TAG, "Failed creating new socket: " + ex.getMessage());
            communicationStatus = CommunicationStatus.NO_CONNECTION;
        }
    }

    /**
     * Gets the default communication timeout for socket operations.
     *
     * @return The default timeout in milliseconds.
     */
    @Override
    public int getDefaultCommunicationTimeout() {
        return SOCKET_RTX_TIMEOUT; // Return the defined socket communication timeout
    }
}
