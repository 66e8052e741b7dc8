/*
 * Abstract base for every connection kind, holding the configuration, Android context, security
 * settings, check mode and status that subclasses share. Subclasses supply the transport side of
 * IConnection and call onConnectionEstablished to notify the single registered listener. The
 * disposing and disposed flags are read and written under read-write locks, so other threads see
 * the latest value. updateGlobalDataSet copies the type code, wrong-environment flag and status
 * code into the shared GlobalDataSet.
 */
package com.raldedor.febos_hp.framework.remotedevice.connectivity;

import android.content.Context;

import com.raldedor.febos_hp.framework.data.GlobalDataSet;
import com.raldedor.febos_hp.framework.data.IGlobalDataSetUpdater;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public abstract class Connection implements IConnection, IGlobalDataSetUpdater {

    // count of created connections
    protected static int id = 0;

    // Disposing and disposed lock objects
    private static ReentrantReadWriteLock readWriteLockDisposing = new ReentrantReadWriteLock();
    private static Lock lockReadDisposing = readWriteLockDisposing.readLock();
    private static Lock lockWriteDisposing = readWriteLockDisposing.writeLock();
    private static ReentrantReadWriteLock readWriteLockDisposed = new ReentrantReadWriteLock();
    private static Lock lockReadDisposed = readWriteLockDisposed.readLock();
    private static Lock lockWriteDisposed = readWriteLockDisposed.writeLock();


    // connection configuration
    protected Configuration configuration = null;

    // connection check mode
    private ConnectionCheckMode checkMode = ConnectionCheckMode.LOOP;

    // android execution context
    protected Context context = null;

    // communications security settings
    private SecuritySettings securitySettings = null;

    // connection status
    protected CommunicationStatus communicationStatus = CommunicationStatus.IDLE;

    // disposing and disposed flags
    private boolean disposing = false;
    private boolean disposed = false;

    // new connection listener
    private OnConnectionCreatedListener onConnectionEstablishedListener = null;


    /**
     * Increments the shared id counter, then stores each argument as given, so null values pass
     * through unchanged.
     */
    public Connection(Configuration configuration, Context context, SecuritySettings securitySettings, ConnectionCheckMode checkMode) {

        id++;

        this.checkMode = checkMode;
        this.context = context;
        this.configuration = configuration;
        this.securitySettings = securitySettings;

    }

    /**
     * Subclasses call this once a link is up. It does nothing when no listener has been set.
     */
    protected void onConnectionEstablished() {

        if (onConnectionEstablishedListener != null) {
            onConnectionEstablishedListener.onConnectionEstablished();
        }

    }

    /**
     * Replaces any earlier listener. Passing null turns the notification off.
     */
    public void setOnConnectionCreatedListener(OnConnectionCreatedListener listener) {

        this.onConnectionEstablishedListener = listener;
    }

    public Context getContext() {
        return context;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    /**
     * Reads the flag under the static read lock, so the value is not read in the middle of a write
     * from another thread.
     */
    public boolean isDisposed() {

        boolean value;

        lockReadDisposed.lock();
        try{
            value = disposed;
        } finally {
            lockReadDisposed.unlock();
        }

        return value;
    }

    /**
     * Writers take the write lock, which waits until every current reader has released the read
     * lock.
     */
    protected void setDisposed(boolean value) {

        lockWriteDisposed.lock();
        try {
            this.disposed = value;
        } finally {
            lockWriteDisposed.unlock();
        }

    }

    public boolean isDisposing() {

        boolean value;

        lockReadDisposing.lock();
        try{
            value = disposing;
        } finally {
            lockReadDisposing.unlock();
        }

        return value;
    }

    protected void setDisposing(boolean value) {

        lockWriteDisposing.lock();
        try {
            this.disposing = value;
        } finally {
            lockWriteDisposing.unlock();
        }

    }


    public ConnectionCheckMode getCheckMode() {
        return checkMode;
    }

    public SecuritySettings getSecuritySettings() {
        return securitySettings;
    }

    public void setSecuritySettings(SecuritySettings securitySettings) {
        this.securitySettings = securitySettings;
    }


    public CommunicationStatus getCommunicationStatus() {
        return communicationStatus;
    }

    /**
     * Any exception, for example a null connection type returned by a subclass, silently stops the
     * remaining writes. Properties added before the failure stay in the data set.
     */
    public void updateGlobalDataSet() {

        try {
            // The type is stored as its integer code, so a relay connection writes 5.
            GlobalDataSet.getInstance().getDataSet().addProperty("connection_type", getConnectionType().getCode());
            GlobalDataSet.getInstance().getDataSet().addProperty("connection_wrong_environment", hasWrongEnvironment());
            GlobalDataSet.getInstance().getDataSet().addProperty("connection_status", getCommunicationStatus().getCode());
        } catch (Exception e) {}

    }

}
