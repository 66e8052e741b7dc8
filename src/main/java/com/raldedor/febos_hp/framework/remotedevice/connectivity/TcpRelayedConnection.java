package com.raldedor.febos_hp.framework.remotedevice.connectivity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.raldedor.febos_hp.framework.utilities.LogBridge;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

public class TcpRelayedConnection extends TcpConnection
{
    private static final int SOCKET_CREATION_TIMEOUT = 5000;
    private static final int SOCKET_RTX_TIMEOUT = 15000;

    private static final String TAG = "TcpRelayedConnectionManager";
    private String tag = "";
    private ConnectivityManager connectivityManager;

    /**
     * Constructor: initialize relayed TCP connection
     * @param c
     * @param s
     * @param ss
     * @param cm
     */
    public TcpRelayedConnection(Configuration c, Context s, SecuritySettings ss, ConnectionCheckMode cm)
    {
        // Save values
        super(c, s, ss, cm);
        tag = TAG + "(" + id + ")";
    }

    /**
     * Get connection type
     * @return the connection type
     */
    @Override
    public ConnectionType getConnectionType()
    {
        return ConnectionType.TCP_RELAY;
    }

    /**
     * Has wrong environment to operate
     * @return true if actual environment is wrong
     */
    @Override
    public boolean hasWrongEnvironment()
    {
        try
        {
            if (connectivityManager == null)
                connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null && info.isConnected())
                return false;
            else
                return true;
        }
        catch (Exception ex)
        {
            return true;
        }
    }

    @Override
    protected void createConnection() throws IOException
    {
        String serialCode = configuration.getParameterAsString("serialCode");
        String pin = configuration.getParameterAsString("checkPin");

        // Create server address object
        InetSocketAddress balanceServerAddress = new InetSocketAddress(configuration.getParameterAsString("balanceServerAddress"), Integer.parseInt(configuration.getParameterAsString("balanceServerPort")));
        LogBridge.d(tag, "Balance server: " + balanceServerAddress.getHostName());

        // Read relay server list
        InetSocketAddress[] relayServers = TcpRelayedConnection.getRelayServersList(balanceServerAddress);
        if (relayServers == null)
            throw new IOException("Relay  server list is null!");

        // Activate relay path to remote device
        if (!activateConnection(relayServers, serialCode, pin))
        {
            LogBridge.d(tag, "**** RELAYED CONNECTION FAILED");
            socketConnected = false;
            communicationStatus = CommunicationStatus.NO_CONNECTION;
        }
        else
        {
            // Set connection established
            try
            {
                onConnectionEstablished();
            }
            catch(Exception ex) {}

            // Flag as connected
            LogBridge.d(tag, "**** RELAYED CONNECTED (to server)");
            socketConnected = true;
            socketConnectionErrorCount = 0;
            communicationStatus = CommunicationStatus.CONNECTED;
        }
    }

    /**
     * Verify if connection is stil alive (must exit without exceptions)
     * Is responsible for updating: - socketConnected flag
     *                              - communication status
     */
    @Override
    protected void checkConnection()
    {
        try
        {
            // If not set...
            if (socket == null || !socket.isConnected() || socket.isClosed())
            {
                // Recreate socket
                createConnection();
            }
            else
            {
                // Reset flags
                socketConnected = true;
                communicationStatus = CommunicationStatus.CONNECTED;
            }
        }
        // Error
        catch (Exception ex)
        {
            ex.printStackTrace();
            // Flag device as offline
            socketConnected = false;
            communicationStatus = CommunicationStatus.NO_CONNECTION;
        }
    }

    /**
     * Discover remote device and set path to communicate with remote device
     * @param relayServerList list of available relay servers
     * @param serialCode
     * @param pin
     * @return true on success
     */
    private boolean activateConnection(InetSocketAddress[] relayServerList, String serialCode, String pin)
    {
        // Try all relay servers for device discovery; index advances only on connection errors
        int i = 0;
        for (InetSocketAddress a : relayServerList)
        {
            Socket socket = null;
            try
            {
                LogBridge.d(tag, "Relay server [" + String.valueOf(i) + "]:" + a.getAddress().getHostAddress() + ":" + String.valueOf(a.getPort()) + " (" + a.getHostName() + ")");

                // Create tcp connection
                socket = new Socket();
                socket.connect(a, SOCKET_CREATION_TIMEOUT);
                socket.setSoTimeout(SOCKET_RTX_TIMEOUT);
                InputStream responseStream = socket.getInputStream();
                DataOutputStream in = new DataOutputStream(socket.getOutputStream());

                // Send discovery message
                LogBridge.d(TAG, "Discover relayed device: " + serialCode);
                in.write(("DevDiscover[" + serialCode + ":" + pin + "]").getBytes());
                in.flush();

                // Read response message
                try
                {
                    // Read response from server
                    byte[] buffer = new byte[1024];
                    responseStream.read(buffer, 0, buffer.length);
                    String svrResponse = new String(buffer);

                    // Trim received string
                    svrResponse = svrResponse.trim();
                    LogBridge.d(TAG, "Relay server response: " + svrResponse);

                    if (!svrResponse.equals("DevDiscoverResp[OK]"))
                    {
                        // Read failed, try with next relay server
                        closeSocket(socket);
                        continue;
                    }
                }
                catch (SocketTimeoutException ex)
                {
                    // Try with next relay server
                    ex.printStackTrace();
                    closeSocket(socket);
                    continue;
                }

                this.socket = socket;
                this.inputReader = new DataInputStream(socket.getInputStream());
                this.outputStream = new DataOutputStream(socket.getOutputStream());

                // Connection established with remote device
                return true;
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
                closeSocket(socket);
                i++;
            }
        }

        // Connection not established
        return false;
    }

    /**
     * Request Relay list from Elios4you balance server
     * @param balanceServerAddr the balance server address
     * @return a list of relay server address
     */
    public static InetSocketAddress[] getRelayServersList(InetSocketAddress balanceServerAddr)
    {
        Socket socket = null;
        try
        {
            ArrayList<InetSocketAddress> relayServersList = new ArrayList<InetSocketAddress>();
            socket = new Socket();

            // Create socket, send request list then read response...
            socket.connect(balanceServerAddr, 10000);
            socket.setSoTimeout(10000);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            out.write("RelayList".getBytes());
            out.flush();

            // Read response
            String relayListMessage = in.readLine();
            in.close();
            out.close();
            socket.close();
            if (relayListMessage == null)
                throw new IOException("Relay list response is empty");

            // Read values
            relayListMessage = relayListMessage.toLowerCase();
            relayListMessage = relayListMessage.replace("relaylistresp[", "");
            relayListMessage = relayListMessage.replace("]", "");
            String[] relayServerAddressPairsArray = relayListMessage.split(",");
            for (String relayServerAddressPairItem : relayServerAddressPairsArray)
            {
                String[] ipAddressAndPort = relayServerAddressPairItem.split(":");
                relayServersList.add(new InetSocketAddress(ipAddressAndPort[0], Integer.valueOf(ipAddressAndPort[1])));
            }

            return relayServersList.toArray(new InetSocketAddress[0]);
        }
        catch (IOException | NumberFormatException | ArrayIndexOutOfBoundsException ex)
        {
            LogBridge.d(TAG, ex.getMessage());
            closeSocket(socket);
        }

        // Return null
        LogBridge.d(TAG, "getRelayServersList() returned null.");
        return null;
    }

    private static void closeSocket(Socket s)
    {
        if (s == null)
            return;
        try
        {
            s.close();
        }
        catch (IOException ex) {}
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
