/*
 * Restarts the remote device when the device's network connectivity changes. The singleton
 * registers a ConnectivityReceiver for connectivity broadcasts when it is built, and each
 * broadcast calls manageConnectivityChange. That method logs the intent extras, restarts the
 * device at once for the first broadcast, and for later broadcasts restarts a 5-second
 * CountDownTimer. When the timer finishes it compares the current connectivity type with the last
 * one it acted on, and on a change it stops the device and starts it again unless there is no
 * connection. dispose unregisters the receiver and cancels the timer.
 */
package com.raldedor.febos_hp.network.connectivity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;

import com.raldedor.febos_hp.FebosHpApplication;
import com.raldedor.febos_hp.framework.remotedevice.DeviceManager;
import com.raldedor.febos_hp.framework.utilities.LogBridge;

public class E4UConnectivityManager {
    private static final String TAG = "ConnectivityManager";
    /**
     * Debounce window in milliseconds, used as both the total and the tick length of the timer.
     */
    private static final int CONNECTIVITY_CHANGE_INTERVAL = 5000;
    private static E4UConnectivityManager instance;
    /**
     * Number of broadcasts handled; it is 0 only before the first one.
     */
    private int connectivityChangedCount = 0;
    /**
     * When false, the timer's onFinish does nothing, but the immediate restart on the first
     * broadcast does not check this flag.
     */
    private boolean autoReconnectRemoteDevice = true;
    private CountDownTimer timerRestartRemoteDevice;
    /**
     * Updated only in onFinish, not by the first-broadcast restart; for example, the first timer
     * finish while on Wi-Fi compares WIFI with NO_CONNECTION and restarts the device.
     */
    private ConnectivityType previousConnectivityType = ConnectivityType.NO_CONNECTION;
    private ConnectivityReceiver connectivityReceiver;

    public E4UConnectivityManager() {
        connectivityReceiver = new ConnectivityReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registration uses the application context, so broadcasts arrive until dispose
        // unregisters the receiver.
        getApplicationContext().registerReceiver(connectivityReceiver, intentFilter);

        timerRestartRemoteDevice = new CountDownTimer(CONNECTIVITY_CHANGE_INTERVAL, CONNECTIVITY_CHANGE_INTERVAL) {
            @Override
            public void onFinish() {
                try {
                    if (isAutoReconnectRemoteDevice()) {
                        ConnectivityType currentConnectivity = getConnectivityType(getApplicationContext());
                        // Only a change of type acts: WIFI to MOBILE stops and restarts, WIFI to
                        // NO_CONNECTION only stops, and WIFI to WIFI does nothing.
                        if (previousConnectivityType != currentConnectivity) {
                            LogBridge.d(TAG, previousConnectivityType + " -> " + currentConnectivity);
                            DeviceManager.stopRemoteDevice();
                            if (currentConnectivity != ConnectivityType.NO_CONNECTION) {
                                DeviceManager.startRemoteDevice();
                            }
                            previousConnectivityType = currentConnectivity;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onTick(long l) {

            }
        };

        LogBridge.d(TAG, "Created.");
    }

    /**
     * The first call builds the instance, which registers the receiver as a side effect.
     */
    public static E4UConnectivityManager getInstance() {
        if (instance == null) {
            synchronized (FebosHpApplication.class) {
                if (instance == null) {
                    instance = new E4UConnectivityManager();
                    LogBridge.d(TAG, "New instanced created");
                }
            }
        }
        return instance;
    }

    public boolean isAutoReconnectRemoteDevice() {
        return autoReconnectRemoteDevice;
    }

    public void setAutoReconnectRemoteDevice(boolean autoReconnectRemoteDevice) {
        this.autoReconnectRemoteDevice = autoReconnectRemoteDevice;
    }

    private Context getApplicationContext() {
        return FebosHpApplication.getInstance().getApplicationContext();
    }

    public void manageConnectivityChange(Context context, Intent intent) {
        // Cancelling first means a burst of broadcasts leaves only the last timer running; with
        // broadcasts at 0, 1 and 3 seconds, the first restarts at 0 and onFinish runs once, at 8
        // seconds.
        timerRestartRemoteDevice.cancel();
        LogBridge.d(TAG, "****** Connectivity changed (" + String.valueOf(connectivityChangedCount) + ")");

        try {
            // The extras are only logged, and any failure here is ignored so that the restart
            // logic below still runs.
            Bundle extras = intent.getExtras();
            if (extras != null) {
                if (extras.containsKey(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    LogBridge.d(TAG, "CONNECTIVITY_ACTION: " + extras.getString(ConnectivityManager.CONNECTIVITY_ACTION));
                }

                if (extras.containsKey(ConnectivityManager.EXTRA_EXTRA_INFO)) {
                    LogBridge.d(TAG, "EXTRA_EXTRA_INFO: " + extras.getString(ConnectivityManager.EXTRA_EXTRA_INFO));
                }

                if (extras.containsKey(ConnectivityManager.EXTRA_NO_CONNECTIVITY)) {
                    LogBridge.d(TAG, "EXTRA_NO_CONNECTIVITY: " + extras.getBoolean(ConnectivityManager.EXTRA_NO_CONNECTIVITY));
                }

                if (extras.containsKey(ConnectivityManager.EXTRA_REASON)) {
                    LogBridge.d(TAG, "EXTRA_REASON: " + extras.getString(ConnectivityManager.EXTRA_REASON));
                }
            }
        } catch (Exception ex) {

        }

        // The first notification restarts the device at once; later ones are debounced by the timer.
        if (connectivityChangedCount == 0) {
            try {
                DeviceManager.stopRemoteDevice();
                DeviceManager.startRemoteDevice();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            timerRestartRemoteDevice.cancel();
            timerRestartRemoteDevice.start();
        }
        // Incremented after either branch, even when the immediate restart threw.
        connectivityChangedCount++;
    }

    /**
     * The static instance is not cleared, so a later getInstance returns this same object with its
     * receiver unregistered.
     */
    public void dispose() {
        try {
            Context context = getApplicationContext();
            context.unregisterReceiver(connectivityReceiver);
        } catch (Exception ex) {
            LogBridge.d(TAG, "Error unregistering receiver: " + ex.getMessage());
        }
        timerRestartRemoteDevice.cancel();

        LogBridge.d(TAG, "Disposed.");
    }

    public enum ConnectivityType {
        NO_CONNECTION,
        WIFI,
        MOBILE
    }

    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The result is null when there is no active network, which each helper below treats as
        // not connected.
        return connectivityManager.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo networkInfo = getNetworkInfo(context);
        return ((networkInfo != null) && (networkInfo.isConnected()));
    }

    public static boolean isConnectedWifi(Context context) {
        NetworkInfo networkInfo = getNetworkInfo(context);
        return ((networkInfo != null) && (networkInfo.isConnected()) && (networkInfo.getType() == ConnectivityManager.TYPE_WIFI));
    }

    public static boolean isConnectedMobile(Context context) {
        NetworkInfo networkInfo = getNetworkInfo(context);
        return ((networkInfo != null) && (networkInfo.isConnected()) && (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE));
    }

    /**
     * Does not check isConnected, so a network that is still connecting counts by its type. Types
     * other than Wi-Fi and mobile, and any exception, map to NO_CONNECTION.
     */
    public static ConnectivityType getConnectivityType(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo == null) {
                return ConnectivityType.NO_CONNECTION;
            } else {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    return ConnectivityType.WIFI;
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    return ConnectivityType.MOBILE;
                } else {
                    return ConnectivityType.NO_CONNECTION;
                }
            }
        } catch (Exception ex) {
            return ConnectivityType.NO_CONNECTION;
        }
    }
}
