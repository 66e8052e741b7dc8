/*
 * Contract shared by all connection kinds: lifecycle (reconnect, dispose, disposal flags), status
 * queries, text and byte I/O, buffer clearing, timeouts, security settings and a remote WiFi
 * module reset. Connection implements the bookkeeping parts and leaves the transport methods to
 * subclasses.
 */
package com.raldedor.febos_hp.framework.remotedevice.connectivity;

import java.io.IOException;

public interface IConnection {

    boolean isConnected();
    void reconnect() throws Exception;
    void dispose();
    boolean isDisposing();
    boolean isDisposed();
    ConnectionType getConnectionType();
    CommunicationStatus getCommunicationStatus();
    void clearInput() throws IOException;
    void clearOutput() throws IOException;
    Configuration getConfiguration();
    boolean getSpecialOperationEnabled();
    boolean hasWrongEnvironment();
    void setCommunicationTimeout(int timeout);
    int getDefaultCommunicationTimeout();
    SecuritySettings getSecuritySettings();
    void setSecuritySettings(SecuritySettings settings);
    void setOnConnectionCreatedListener(OnConnectionCreatedListener listener);
    String getLocalAddress();
    String getRemoteAddress();
    String readAll() throws IOException;
    void write(String data) throws IOException;
    void write(byte[] data) throws IOException;

    boolean resetWiFiModule(String newSSID,
                            int waitMillisOnListen
    );

}
