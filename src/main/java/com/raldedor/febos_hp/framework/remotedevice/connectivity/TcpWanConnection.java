package com.raldedor.febos_hp.framework.remotedevice.connectivity;

import android.content.Context;

import com.raldedor.febos_hp.framework.utilities.LogBridge;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class TcpWanConnection extends TcpConnection
{
    private static final String TAG = "TcpWanConnectionManager";
    private static final int SOCKET_CREATION_TIMEOUT = 3000;
    private static final int SOCKET_RTX_TIMEOUT = 5000;

    /**
     * Initialize connection (activate, etc)
     * @param c
     * @param context
     * @param ss
     * @param cm
     */
    public TcpWanConnection(Configuration c, Context context, SecuritySettings ss, ConnectionCheckMode cm)
    {
        // Save values
        super(c, context, ss, cm);
    }

    /**
     * Get connection type
     * @return the connection type
     */
    @Override
    public ConnectionType getConnectionType()
    {
        return ConnectionType.TCP_WAN;
    }

    @Override
    protected void createConnection() throws IOException
    {
        // Get parameters and check for validity
        String address = configuration.getParameterAsString("address");
        int port = Integer.valueOf(configuration.getParameterAsString("port"));

        // Address not valid
        if (address.trim().length() == 0)
            address = null;

        if (address == null)
        {
            LogBridge.d(TAG, "Remote address not set");
            return;
        }

        // Serial code
        String serialCode = configuration.getParameterAsString("serialCode");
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
            LogBridge.d(TAG, "Recreating socket to " + address + ":" + port);

            // Connect to device or exit
            socket.connect(new InetSocketAddress(address, port), SOCKET_CREATION_TIMEOUT);
            socket.setSoTimeout(SOCKET_RTX_TIMEOUT);
            initializeIO();

            // Reset error count
            socketConnected = true;
            socketConnectionErrorCount = 0;
            communicationStatus = CommunicationStatus.CONNECTED;
            LogBridge.d(TAG, "SOCKET CREATED ***");
        }
        else
        {
            // Flag device as offline
            communicationStatus = CommunicationStatus.NO_CONNECTION;
            LogBridge.d(TAG, "Serial code not configured, skipping socket creation.");
        }
    }

    /**
     * Has wrong environment to operate
     * @return true if actual environment is wrong
     */
    @Override
    public boolean hasWrongEnvironment()
    {
        return false;
    }

    /**
     * Verify if connection is stil alive (must exit without exceptions)
     * Is responsible for updating: - socketConnected flag
     *                              - communication status
     */
    @Override
    protected void checkConnection()
    {
        boolean needRecreation = false;

        // Check connection status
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
            // Count the error
            socketConnectionErrorCount++;

            // Flag device as offline
            communicationStatus = CommunicationStatus.NO_CONNECTION;

            LogBridge.d(TAG, "Failed creating new socket: " + ex.getMessage());
        }
    }

    /**
     * Return default communication timeout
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
        return false;
    }

    /**
     * Reset WiFi Module
     *
     * @param serialCode serial code of device to reset
     * @param timeout    timeout for operation
     * @return true on success
     */
    @Override
    public boolean resetWiFiModule(String serialCode, int timeout)
    {
        return false;
    }
}
