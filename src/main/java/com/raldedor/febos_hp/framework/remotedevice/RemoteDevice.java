/*
 * Base class for a device reached over an IConnection. connect creates the connection through
 * ConnectionManager, marks the device running and forces a first reconnect. disconnect disposes
 * the connection and clears the running flag, and connect and disconnect share one start/stop
 * lock. executeRemoteCommand runs one request/response exchange at a time on a mutex, keeps at
 * least 450 ms after the last success, splits replies into CRLF lines and returns null on any
 * failure. Once failures have lasted over 20 s, the next failing command forces a still-connected
 * link to reconnect and sets a global communication_failure flag.
 */
package com.raldedor.febos_hp.framework.remotedevice;

import android.content.Context;
import android.util.Log;

import com.raldedor.febos_hp.framework.data.GlobalDataSet;
import com.raldedor.febos_hp.framework.datacollector.DataCollector;
import com.raldedor.febos_hp.framework.devices.IConfiguration;
import com.raldedor.febos_hp.framework.remotedevice.connectivity.Configuration;
import com.raldedor.febos_hp.framework.remotedevice.connectivity.ConnectionCheckMode;
import com.raldedor.febos_hp.framework.remotedevice.connectivity.ConnectionInfo;
import com.raldedor.febos_hp.framework.remotedevice.connectivity.ConnectionManager;
import com.raldedor.febos_hp.framework.remotedevice.connectivity.IConnection;
import com.raldedor.febos_hp.framework.remotedevice.connectivity.OnConnectionCreatedListener;
import com.raldedor.febos_hp.framework.remotedevice.elios4you.CommandHelper;
import com.raldedor.febos_hp.framework.utilities.LogBridge;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public abstract class RemoteDevice {

    public static final String TAG = "RemoteDevice";

    /**
     * Minimum gap in milliseconds between the last successful exchange and the next request.
     */
    private static final int DELAY_BETWEEN_TRX = 450;
    /**
     * Measured from firstCommunicationFailureTick, and it must be exceeded before a failing
     * command forces a reconnection.
     */
    private static final int FAILED_COMMUNICATION_TIMEOUT_BEFORE_RECONNECT = 1000 * 20; // milliseconds

    /**
     * 0 means no failure is pending. Otherwise it holds the wall-clock time of the first failure
     * since the last success or forced reconnect.
     */
    private volatile long firstCommunicationFailureTick = 0;
    /**
     * Time of the last successful exchange. It starts at 0, so the first command is never delayed.
     */
    private volatile long lastTRXTimeStamp = 0;

    private IConnection connection = null;
    private volatile boolean running = false;

    private final ReentrantReadWriteLock readWriteLockRunning = new ReentrantReadWriteLock();
    private final Lock lockReadRunning = readWriteLockRunning.readLock();
    private final Lock lockWriteRunning = readWriteLockRunning.writeLock();
    /**
     * Makes connect and disconnect mutually exclusive on the same device.
     */
    private final Object startStopLockObject = new Object();

    protected IConfiguration staticConfiguration;

    /**
     * Count of callers waiting for the mutex, used only for log output.
     */
    private volatile int waiting = 0;
    /**
     * Held for the whole of each exchange in executeRemoteCommand(String), so exchanges through
     * that method run one at a time.
     */
    private Object mutex = new Object();

    protected HashMap<String, DataCollector> dataCollectors = new HashMap<String, DataCollector>();
    protected HashMap<String, Object> properties = new HashMap<String, Object>();

    public Object getProperty(String name) {
        return properties.get(name);
    }

    public abstract HardwareCompatibility getCompatibility(Context context) throws ConnectException;

    public abstract String getSignature();

    /**
     * Called by canSendCommand for every request while the device is running, so it must not
     * return null.
     */
    public abstract CommandHelper getCommandHelper();

    public abstract void dispose();

    public IConfiguration getStaticConfiguration() {
        return staticConfiguration;
    }

    /**
     * Returns the raw connection, which is null before the first connect and after disconnect.
     */
    public IConnection getConnectionManager() {
        return connection;
    }

    public boolean isRunning() {
        lockReadRunning.lock();
        try {
            return running;
        } finally {
            lockReadRunning.unlock();
        }
    }

    protected void setRunning(boolean running) {
        lockWriteRunning.lock();
        try {
            this.running = running;
        } finally {
            lockWriteRunning.unlock();
        }
    }

    /**
     * Errors from reconnect are discarded, so callers carry on regardless. A null connection also
     * lands in the catch, because the NullPointerException is an Exception too.
     */
    private void forceReconnection() {
        try {
            connection.reconnect();

        } catch (Exception ex) {
            /* do nothing */
        }
    }

    /**
     * Reads from the current connection, so after disconnect, when connection is null, this throws
     * NullPointerException.
     */
    public ConnectionInfo getConnectionInfo() {
        ConnectionInfo connectionInfo = new ConnectionInfo();
        connectionInfo.setLocalAddress(connection.getLocalAddress());
        connectionInfo.setRemoteAddress(connection.getRemoteAddress());
        return connectionInfo;
    }

    public void connect(Configuration configuration, Context context) throws Exception {

        synchronized (startStopLockObject) {

            // Starting twice is an error. DeviceManager avoids it by disconnecting a running
            // device first.
            if (isRunning()) {
                LogBridge.d(TAG, "---->" + " ALREADY STARTD (EXCEPTION)");
                throw new Exception("Remote device already running");
            }

            // A leftover connection is disposed and its listener detached before it is replaced.
            if (connection != null) {
                connection.dispose();
                connection.setOnConnectionCreatedListener(null);
            }

            // Every connection made here uses ConnectionCheckMode.LOOP.
            connection = ConnectionManager.createConnection(configuration, context, ConnectionCheckMode.LOOP);

            // -- the connection needs time to be ready: we are notified once it is established
            connection.setOnConnectionCreatedListener(new OnConnectionCreatedListener() {
                @Override
                public void onConnectionEstablished() {
                    // Passes the field's value at callback time, not a copy captured when the
                    // listener was made.
                    RemoteDevice.this.onConnectionCreated(connection);
                }
            });

            // Marked running before the reconnect, and it stays running even if the reconnect
            // fails, since forceReconnection discards its errors.
            setRunning(true);
            LogBridge.d(TAG, "---->" + " STARTED BY REQUEST");

            forceReconnection();
        }
    }

    /**
     * Hook run when the connection reports it is established. It does nothing here and is meant
     * for subclasses to override.
     */
    public void onConnectionCreated(IConnection connection) {
    }

    public void disconnect() {

        synchronized (startStopLockObject) {

            // A device that is already stopped only triggers a log line; the cleanup below still
            // runs, so repeated calls just repeat it.
            if (!isRunning())
                LogBridge.d(TAG, "---->" + " ALREADY STOPPED");

            if (connection != null) {
                connection.dispose();
                connection.setOnConnectionCreatedListener(null);
                connection = null;
            }
            setRunning(false);
            LogBridge.d(TAG, "---->" + " STOPPED BY REQUEST");
        }
    }

    /**
     * Collectors start in HashMap iteration order, which is unspecified.
     */
    public void startUpdating() {
        for (DataCollector collector : dataCollectors.values())
            collector.start();
    }

    public void stopUpdating() {
        for (DataCollector collector : dataCollectors.values())
            collector.stop();
    }

    public void setUpdateSpeed(DataCollector.Speed updateSpeed) {
        for (DataCollector collector : dataCollectors.values())
            collector.setUpdateSpeed(updateSpeed);
    }

    public void clearDataCollectors() {
        for (DataCollector collector : dataCollectors.values())
            collector.clear();
    }

    public DataCollector getDataCollector(String name) {
        return dataCollectors.get(name);
    }

    /**
     * Sends a fixed probe with a 5000 ms timeout. Any non-null reply counts as success, even one
     * made of empty lines.
     */
    public boolean canTalk(int maxAttempts) {
        String[] values = executeRemoteCommand("@me0", 5000, maxAttempts);
        return (values != null);
    }

    /**
     * Checks run in this order: running, file-transfer gate, connection present, not disposing,
     * connected. The first check that fails returns false.
     */
    private boolean canSendCommand(String request) {

        if (!isRunning()) {
            LogBridge.d(TAG, "Can't send command" + ": remote device is not running");
            return false;
        }

        if (getCommandHelper().isExecutingFileTransfer()) {
            // While a file transfer runs, only requests containing "upg" or "fset", in any letter
            // case, get through.
            if (!(request.toLowerCase().contains("upg") || request.toLowerCase().contains("fset"))) {
                LogBridge.d(TAG, "Can't send command" + ": a upgrade session is active");
                return false;
            }
        }

        if (connection == null)
            return false;

        if (connection.isDisposing()) {
            LogBridge.d(TAG, "Can't send command" + ": connection manager is disposing");
            return false;
        }

        if (!connection.isConnected())
            return false;

        return true;
    }

    /**
     * Makes one exchange with no retry. It returns the reply lines, or null if the command cannot
     * be sent or any exception occurs.
     */
    public String[] executeRemoteCommand(String request) {

        // Incremented before entering the mutex so queued callers show up in the log, and
        // decremented once the mutex is held.
        waiting++;

        if (waiting > 1)
            Log.d(TAG, "Call queue: " + String.valueOf(waiting));

        synchronized (mutex) {

            waiting--;

            if (request.startsWith("#fset"))
                Log.d(TAG, "Call queue: " + String.valueOf(waiting));

            if (!canSendCommand(request))
                return null;

            // -- keep a minimum delay between transactions
            try {
                // Example: if the last success was 300 ms ago, the thread sleeps 150 ms to
                // complete the 450 ms gap.
                long time = System.currentTimeMillis() - lastTRXTimeStamp;
                if (time < DELAY_BETWEEN_TRX)
                    Thread.sleep(DELAY_BETWEEN_TRX - time);
            } catch (Exception ex) { /* ignore */ }


            ArrayList<String> lines = new ArrayList<String>();

            try {

                // Both buffers are cleared so leftover bytes from an earlier exchange are not read
                // as this reply. The request ends with a carriage return only.
                connection.clearOutput();
                connection.clearInput();
                connection.write(request + "\r");
                String receivedText = connection.readAll();


                if (receivedText == null)
                    throw new Exception("Read buffer is null");

                // String.split drops trailing empty strings, so a reply ending in CRLF gives no
                // final empty line, while an empty reply gives one empty string.
                for (String line : receivedText.split("\\r\\n"))
                    lines.add(line);

                connection.clearInput();

                // -- command succeeded: clear any pending failure
                clearCommunicationFailure();
                // Every success publishes communication_failure as false to the global data set.
                GlobalDataSet.getInstance().getDataSet().addProperty("communication_failure", false);


                // Stamped only on success, so the 450 ms gap is measured from the last successful
                // exchange.
                lastTRXTimeStamp = System.currentTimeMillis();

                return lines.toArray(new String[0]);

            } catch (SocketException ex) {
                LogBridge.d(TAG, "executeRemoteCommand()" + " SocketException: " + ex.getMessage());
                setFirstCommunicationFailure();
                // Only a broken pipe triggers an immediate reconnect. Other socket errors wait for
                // the overall timeout.
                if (ex.getMessage().toLowerCase().contains("broken pipe"))
                    forceReconnection();

            } catch (SocketTimeoutException e) {
                LogBridge.d(TAG, "executeRemoteCommand()" + " SocketTimeoutException: " + e.getMessage());
                setFirstCommunicationFailure();

            } catch (Exception e) {
                LogBridge.d(TAG, "executeRemoteCommand()" + " Exception: " + e.getMessage());
                setFirstCommunicationFailure();
            }

            // -- failures lasting longer than the overall timeout force a reconnection
            if (firstCommunicationFailureTick > 0 && isReconnectionRequired() && connection.isConnected()) {
                LogBridge.d(TAG, "Forcing reconnection by command fail overall timeout");
                forceReconnection();
                clearCommunicationFailure();
                GlobalDataSet.getInstance().getDataSet().addProperty("communication_failure", true);
            }

            return null;
        }
    }

    /**
     * Retries the single-exchange method with back-off under this object's monitor, using the
     * given timeout for the whole run. It makes max(1, maxAttempts - 1) tries: maxAttempts 3 gives
     * 2 tries, and 1 or 2 gives 1 try.
     */
    public synchronized String[] executeRemoteCommand(String request, int timeout, int maxAttempts) {

        if (!canSendCommand(request))
            return null;

        // The wait doubles after each failed try up to 5000 ms: 250, 500, 1000, 2000, 4000, 5000.
        // A sleep also follows the last failed try before returning.
        int millis = 250;
        String[] values;
        int attempt = 1;

        connection.setCommunicationTimeout(timeout);

        do {
            values = executeRemoteCommand(request);

            if (values == null) {
                try {
                    Thread.sleep(millis);
                    millis *= 2;
                    if (millis > 5000)
                        millis = 5000;
                } catch (Exception ex) { /* ignore */ }
            }

            attempt += 1;
        } while (values == null && attempt < maxAttempts);

        // restore default communication timeout
        connection.setCommunicationTimeout(connection.getDefaultCommunicationTimeout());

        return values;
    }

    /**
     * Only the first failure of a run records the time, so the overall timeout counts from the
     * start of that run. first_communication_failure_tick is set globally each time a new run
     * begins.
     */
    private void setFirstCommunicationFailure() {
        if (firstCommunicationFailureTick == 0) {
            firstCommunicationFailureTick = System.currentTimeMillis();
            GlobalDataSet.getInstance().getDataSet().addProperty("first_communication_failure_tick", true);
        }
    }

    private void clearCommunicationFailure() {
        firstCommunicationFailureTick = 0;
    }

    /**
     * Example: a run that started 20000 ms ago returns false, because the elapsed time must be
     * strictly greater than the limit.
     */
    private boolean isReconnectionRequired() {
        long overallTimeout = System.currentTimeMillis() - firstCommunicationFailureTick;
        return (overallTimeout > FAILED_COMMUNICATION_TIMEOUT_BEFORE_RECONNECT);
    }
}
