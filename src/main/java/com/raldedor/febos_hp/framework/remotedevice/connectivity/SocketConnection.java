package com.raldedor.febos_hp.framework.remotedevice.connectivity;

import android.content.Context;

import com.raldedor.febos_hp.framework.encryption.SimpleEncryption;
import com.raldedor.febos_hp.framework.utilities.LogBridge;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * Represents a socket-based connection to a remote device.
 * This class manages the creation, monitoring, and disposal of a socket connection,
 * as well as providing methods for reading from and writing to the socket.
 */
public abstract class SocketConnection extends Connection {
    private static final String TAG = "SocketConnectionManager";
    private static final int SOCKET_CHECK_INTERVAL = 5000; // Interval for checking the socket connection status
    private ConnectionCheckThread connectionCheckThread = null;
    protected Socket socket = null; // The socket instance for communication

    protected boolean socketConnected = false; // Flag indicating whether the socket is connected
    protected int socketConnectionErrorCount = 0; // Counter for socket connection errors
    protected DataOutputStream outputStream = null; // Output stream for writing data to the socket
    protected DataInputStream inputReader = null; // Input stream for reading data from the socket

    /**
     * Constructor for creating a new SocketConnection instance.
     *
     * @param configuration The configuration settings for the connection.
     * @param context The application context.
     * @param securitySettings The security settings for the connection.
     * @param checkMode The mode for connection checking (one-time or loop).
     */
    public SocketConnection(Configuration configuration, Context context, SecuritySettings securitySettings, ConnectionCheckMode checkMode) {
        super(configuration, context, securitySettings, checkMode);
    }

    /**
     * Gets the socket instance for communication.
     *
     * @return The socket instance, or null if not created.
     */
    public Socket getSocket() {
        return socket;
    }

    /**
     * Retrieves the local address of the socket connection.
     *
     * @return The local address as a String, or null if not available.
     */
    @Override
    public String getLocalAddress() {
        try {
            return socket.getLocalAddress().getHostAddress();
        }
        catch (Exception ex) {
            return null;
        }
    }

    /**
     * Retrieves the remote address of the socket connection.
     *
     * @return The remote address as a String, or null if not available.
     */
    @Override
    public String getRemoteAddress() {
        try {
            return socket.getInetAddress().getHostAddress().toString();
        }
        catch (Exception ex) {
            return null;
        }
    }

    /**
     * Initializes input and output streams for communication.
     * @throws IOException
     */
    protected void initializeIO() throws IOException {
        // Wrap the socket streams in data streams
        inputReader = new DataInputStream(socket.getInputStream());
        outputStream = new DataOutputStream(socket.getOutputStream());
    }

    /**
     * Shuts down the socket streams and closes the input and output streams.
     */
    protected void disposeIO() {
        // Dispose streams
        try {
            socket.shutdownInput();
        } catch (Exception ex) {
            // Ignore if fails
        }
        try {
            socket.shutdownOutput();
        } catch (Exception ex) {
            // Ignore if fails
        }
        try {
            inputReader.close();
            inputReader = null;
        } catch (Exception ex) {
            // Ignore if fails
        }
        try {
            outputStream.close();
            outputStream = null;
        } catch (Exception ex) {
            // Ignore if fails
        }
    }

    /* **********************
             Overrides
     ********************** */

    /**
     * Sets the communication timeout for socket operations.
     *
     * @param timeout The timeout value in milliseconds.
     */
    @Override
    public void setCommunicationTimeout(int timeout) {
        try {
            socket.setSoTimeout(timeout);
        } catch (Exception ex) {
            // Ignore if fails
        }
    }

    /**
     * Writes a string to the socket output stream.
     *
     * @param s The string to be written.
     * @throws IOException If an I/O error occurs.
     */
    @Override
    public void write(String s) throws IOException {
        write(s.getBytes());
    }

    /**
     * Writes a byte array to the socket output stream.
     *
     * @param bytes The byte array to be written.
     * @throws IOException If an I/O error occurs.
     */
    @Override
    public void write(byte[] bytes) throws IOException {
        byte[] buff = bytes.clone();

        // Apply the selected encryption mode
        String key = getSecuritySettings().getEncryptionKey();
        switch (getSecuritySettings().getEncryptionType()) {
            case SIMPLE:
                buff = SimpleEncryption.encrypt(bytes, bytes.length, key);
                break;
            default:
                break;
        }

        // Write data to the output stream
        outputStream.write(buff);
        outputStream.flush(); // Ensure all data is sent
    }

    /**
     * Reads all data from the socket input stream until a specific pattern is found.
     *
     * @return The accumulated string read from the input stream, or null if the stream ended.
     * @throws IOException If an I/O error occurs during reading.
     */
    @Override
    public String readAll() throws IOException {
        String inputs = "";
        int len = 4096;
        String tmpstr = "";
        byte[] buff = new byte[len];

        // Retrieve the encryption key from security settings
        String key = getSecuritySettings().getEncryptionKey();

        // Continue reading until a break condition is met
        while (true) {
            // Read data from the input stream
            int buffLen = inputReader.read(buff, 0, buff.length);
            if (buffLen == -1) return null; // End of stream

            // Process the read data based on the selected encryption mode
            switch (getSecuritySettings().getEncryptionType()) {
                case NONE:
                    // No encryption: directly convert the byte array to a string
                    tmpstr = new String(buff, 0, buffLen);
                    break;
                case SIMPLE:
                    // Simple encryption: decrypt the byte array before converting to a string
                    buff = SimpleEncryption.decrypt(buff, buffLen, key);
                    tmpstr = new String(buff, 0, buffLen);
                    break;
                default:
                    break;
            }

            // Append the decoded string to the accumulated input string
            inputs += tmpstr;

            // Check for specific patterns to break out of the loop
            if (inputs.contains("ready...")) {
                break;
            } else if (inputs.contains("@UPG START")) {
                break; // Exit loop if the start of upgrade patter is found
            } else if (inputs.contains("#FSET START")) {
                break; // Exit loop if fileset start pattern is found
            }
        }

        // Return the accumulated input string
        return inputs;
    }

    /**
     * Tells whether the socket is connected.
     *
     * @return True if the socket is connected, false otherwise.
     */
    @Override
    public boolean isConnected() {
        return socketConnected;
    }

    /* **********************
               Methods
     ********************** */

    /**
     * Clears the output stream by flushing it.
     *
     * @throws IOException If an I/O error occurs while flushing.
     */
    @Override
    public void clearOutput() throws IOException {
        outputStream.flush();
    }

    /**
     * Clears the input stream by reading and discarding all available data.
     */
    @Override
    public void clearInput() throws IOException {
        String str = "";

        try {
            // Read available characters from the input buffer until it's empty
            while (inputReader.available() > 0) {
                str += (char) inputReader.read();
            }

            // Log the flushed data if any
            if (str.length() > 0) {
                LogBridge.d(TAG, "Flushed inputReader: " + str + "(" + String.valueOf(str.length()) + " bytes)");
            }
        } catch (IOException e) {
            // Ignore read errors; the stream may be closed
        }
    }

    /**
     * Reconnects the socket by disposing of the current connection and creating a new one.
     *
     * @throws Exception If reconnection fails or if the check mode is not LOOP.
     */
    @Override
    public void reconnect() throws Exception {
        dispose(); // Dispose of the current connection
        setDisposed(false); // Mark the connection as not disposed

        if (this.getCheckMode() == ConnectionCheckMode.LOOP) {
            // Start a new connection check thread if in loop mode
            connectionCheckThread = new ConnectionCheckThread();
            connectionCheckThread.setName("ConnectionCheckThread");
            connectionCheckThread.start();
        } else {
            // Throw an exception if in one-time check mode
            throw new Exception("Can't reconnect when CheckMode=ONE_TIME");
        }
    }

    /**
     * Disposes of the connection, cleaning up resources.
     * Stops the connection check thread if running.
     */
    @Override
    public void dispose() {
        // Check if the connection is already disposed to avoid multiple disposals
        if (isDisposed()) return; // If already disposed, exit the method

        setDisposing(true); // Set the disposing state to true

        // Stop and join the ConnectionCheckThread if it's running
        if (connectionCheckThread != null) {
            try {
                connectionCheckThread.threadDispose = true; // Signal the thread to stop
                connectionCheckThread.interrupt(); // Interrupt the thread
                connectionCheckThread.join(); // Wait for the thread to finish
            } catch (InterruptedException ex) {
                // Ignore any interruption exceptions
            }
        }

        disposeIO();
        // Close the socket connection
        try {
            socket.close(); // Attempt to close the socket
        } catch (Exception ex) {
            // Ignore exceptions during socket closing
        }
        socket = null; // Clear the socket instance
        communicationStatus = CommunicationStatus.IDLE;

        setDisposed(true); // Mark the connection as disposed
        setDisposing(false); // Set the disposing state to false
    }

    /**
     * Creates a connection to the remote device based on the provided configuration settings.
     *
     * @throws IOException If an I/O error occurs during connection creation.
     */
    protected abstract void createConnection() throws IOException;

    /**
     * Checks the status of the connection and creates a new one if necessary.
     */
    protected abstract void checkConnection();

    @Override
    public abstract int getDefaultCommunicationTimeout();

    /* **********************
               Classes
     ********************** */

    /**
     * Thread that periodically checks the connection status and updates the global data set.
     */
    private class ConnectionCheckThread extends Thread {
        // Thread-safe variable to determine when to stop the thread
        public volatile boolean threadDispose = false;

        @Override
        public void run() {
            LogBridge.d(TAG, "[V] ConnectionCheckThread started");

            // Initialize the socket instance
            socket = new Socket();

            // Main loop for checking connection status
            while (!threadDispose) {
                try {
                    // Check the connection status
                    checkConnection();
                }
                catch (Exception ex) {
                    // Ignore exceptions during connection checking
                }

                try {
                    // Update global data set with the current status
                    updateGlobalDataSet();
                }
                catch (Exception ex) {
                    // Ignore exceptions during dataset update
                }

                try {
                    // Sleep for the defined interval before the next check
                    Thread.sleep(SOCKET_CHECK_INTERVAL);
                } catch (InterruptedException ex) {
                    break; // Exit the loop if the thread is interrupted
                }
            }

            LogBridge.d(TAG, "[X] ConnectionCheckThread ended");
        }
    }
}
