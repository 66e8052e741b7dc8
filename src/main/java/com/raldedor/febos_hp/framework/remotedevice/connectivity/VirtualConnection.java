/*
 * A Connection that reaches no device: it reports loopback addresses, answers every read with a
 * fixed reply, discards every write and always reports itself connected and not disposed. The
 * constructor hands all settings to Connection and then publishes this connection's type,
 * environment flag and status into the shared global data set, the same three properties that
 * updateGlobalDataSet writes for every connection type.
 */
package com.raldedor.febos_hp.framework.remotedevice.connectivity;

import android.content.Context;

import com.raldedor.febos_hp.framework.data.GlobalDataSet;

import java.io.IOException;

public class VirtualConnection extends Connection
{
    public VirtualConnection(Configuration configuration,
                             Context appContext,
                             SecuritySettings securitySettings,
                             ConnectionCheckMode connectionCheckMode)
    {
        super(configuration, appContext, securitySettings, connectionCheckMode);

        // Runs after super() so that the status set up by Connection is what gets published.
        updateGlobalDataSet();
    }

    @Override
    public boolean hasWrongEnvironment()
    {
        return false;
    }

    @Override
    public ConnectionType getConnectionType()
    {
        return ConnectionType.VIRTUAL;
    }

    @Override
    public String getLocalAddress()
    {
        return "127.0.0.1";
    }

    @Override
    public String getRemoteAddress()
    {
        return "127.0.0.1";
    }

    @Override
    public String readAll() throws IOException
    {
        // Returns at once without blocking, so callers that wait for a device reply always get
        // this same text.
        return "ready...";
    }

    @Override
    public void write(String command) throws IOException
    {

    }

    @Override
    public void write(byte[] command) throws IOException
    {

    }

    @Override
    public int getDefaultCommunicationTimeout()
    {
        // setCommunicationTimeout ignores its argument, so this value stays 0 for the life of the
        // object.
        return 0;
    }

    @Override
    public boolean resetWiFiModule(String oldssid, int oldmode)
    {
        return true;
    }

    @Override
    public void setCommunicationTimeout(int timeout)
    {

    }

    @Override
    public void dispose()
    {

    }

    @Override
    public void reconnect()
    {
        // Only changes the inherited status; nothing is opened, and the published
        // connection_status keeps its old value until updateGlobalDataSet runs again.
        this.communicationStatus = CommunicationStatus.CONNECTED;
    }

    @Override
    public boolean isDisposed()
    {
        return false;
    }

    @Override
    public boolean isDisposing()
    {
        return false;
    }

    @Override
    public void updateGlobalDataSet()
    {
        // Any exception while publishing is swallowed, so the constructor completes even when the
        // global data set cannot be updated.
        try
        {
            GlobalDataSet.getInstance().getDataSet().addProperty("connection_type", getConnectionType().getCode());
            GlobalDataSet.getInstance().getDataSet().addProperty("connection_wrong_environment", hasWrongEnvironment());
            GlobalDataSet.getInstance().getDataSet().addProperty("connection_status", getCommunicationStatus().getCode());
        }
        catch (Exception exc)
        {
            // ignored exception
        }
    }

    @Override
    public boolean isConnected()
    {
        // Always true, no matter what reconnect or dispose have done.
        return true;
    }

    @Override
    public void clearInput() throws IOException
    {

    }

    @Override
    public void clearOutput() throws IOException
    {

    }

    @Override
    public boolean getSpecialOperationEnabled()
    {
        return false;
    }
}
