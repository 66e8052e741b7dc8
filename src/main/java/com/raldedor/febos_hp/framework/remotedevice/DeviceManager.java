/*
 * Keeps process-wide static state for a single remote device. initialize stores the Android
 * context, database and settings, and getRemoteDevice lazily creates an Elios4youDevice from them,
 * so initialize must run first. startRemoteDevice() builds a connection Configuration from the
 * active WiFi configuration and the settings, chooses a virtual, direct, LAN or relay connection,
 * and hands it to the overload. That overload disconnects a running device before connecting it.
 * dispose stops updates, disconnects and drops the device, so the next getRemoteDevice builds a
 * fresh one.
 */
package com.raldedor.febos_hp.framework.remotedevice;

import android.content.Context;

import com.raldedor.febos_hp.framework.connectivity.wifi.WiFiCheckHelper;
import com.raldedor.febos_hp.framework.data.IDataBase;
import com.raldedor.febos_hp.framework.devices.IConfigurable;
import com.raldedor.febos_hp.framework.devices.IDynamicConfiguration;
import com.raldedor.febos_hp.framework.environment.LocalSettings;
import com.raldedor.febos_hp.framework.remotedevice.connectivity.Configuration;
import com.raldedor.febos_hp.framework.remotedevice.connectivity.ConnectionType;
import com.raldedor.febos_hp.framework.remotedevice.elios4you.Elios4youDevice;
import com.raldedor.febos_hp.framework.wifi.WiFiConfigurationManager;
import com.raldedor.febos_hp.framework.wifi.WifiConnectionType;

public class DeviceManager {

    public static final String TAG = "DeviceManager";

    private static Context context;
    private static IDataBase database;
    private static LocalSettings settings;
    private static RemoteDevice remoteDevice;
    private static boolean autoReconnectRemoteDevice = true;


    public static void initialize(Context context, IDataBase database, LocalSettings settings) {
        DeviceManager.context = context;
        DeviceManager.database = database;
        DeviceManager.settings = settings;
    }

    /**
     * Created on the first call with whatever settings and database initialize stored, which are
     * still null if initialize has not run.
     */
    public static RemoteDevice getRemoteDevice() {
        if (remoteDevice == null)
            remoteDevice = new Elios4youDevice(settings, database);

        return remoteDevice;
    }

    /**
     * The device is cast, so this throws ClassCastException unless the concrete device implements
     * IConfigurable.
     */
    public static IConfigurable getConfigurableDevice() {
        return (IConfigurable) getRemoteDevice();
    }

    public static IDynamicConfiguration getDeviceConfiguration() {
        return getConfigurableDevice().getConfiguration();
    }

    public static boolean isAutoReconnectRemoteDevice() {
        return autoReconnectRemoteDevice;
    }

    public static void setAutoReconnectRemoteDevice(boolean autoReconnectRemoteDevice) {
        DeviceManager.autoReconnectRemoteDevice = autoReconnectRemoteDevice;
    }

    /**
     * Holds the class lock so a stop cannot run in the middle of startRemoteDevice(Configuration).
     */
    public static void stopRemoteDevice() {
        synchronized (DeviceManager.class) {
            getRemoteDevice().disconnect();
        }
    }

    public static void startRemoteDevice(Configuration configuration) throws Exception {
        synchronized (DeviceManager.class) {

            // getRemoteDevice() makes sure the device exists, so the lines below can use the field
            // directly. A running device is disconnected first because RemoteDevice.connect throws
            // when the device is already running.
            if (getRemoteDevice().isRunning())
                remoteDevice.disconnect();

            remoteDevice.connect(configuration, context);
        }
    }

    public static void startRemoteDevice() throws Exception {

        // Serial code and device type go into every configuration, whichever connection type is
        // chosen below.
        Configuration configuration = new Configuration();
        configuration.addParameter("serialCode", WiFiConfigurationManager.getActiveWifiConfiguration().getSerialCode());
        configuration.addParameter("deviceType", WiFiConfigurationManager.getActiveWifiConfiguration().getRemoteDeviceType());

        // Demo mode takes precedence over every other setting, including an unfinished
        // installation wizard.
        if (settings.getDemoModeEnabled()) {
            // -- remote demo device
            configuration.addParameter("connectionType", ConnectionType.VIRTUAL);
            DeviceManager.startRemoteDevice(configuration);
            return;
        }

        // Returns without connecting and leaves any device that is already running untouched.
        if (!settings.getInstallationWizardComplete()) {
            // -- Installation still in progress
            return;
        }

        if (WiFiConfigurationManager.getActiveWifiConfiguration().getConnectionType() == WifiConnectionType.DIRECT) {
            // -- direct connection to the remote device
            configuration.addParameter("connectionType", ConnectionType.TCP_DIRECT);
            configuration.addParameter("port", WiFiConfigurationManager.getActiveWifiConfiguration().getRemoteDevicePort());
            configuration.addParameter("address", WiFiConfigurationManager.getActiveWifiConfiguration().getRemoteDeviceAddress());
            DeviceManager.startRemoteDevice(configuration);
            return;
        }

        // From here on the connection is LAN or relay, and both kinds get the relay server, SSID
        // and check pin parameters.
        configuration.addParameter("balanceServerAddress", settings.getRelayServerAddress());
        configuration.addParameter("balanceServerPort", settings.getRelayServerPort());
        configuration.addParameter("wifiName", WiFiConfigurationManager.getActiveWifiConfiguration().getSSID());
        configuration.addParameter("checkPin", WiFiConfigurationManager.getActiveWifiConfiguration().getDeviceCheckPin());

        switch (WiFiConfigurationManager.getActiveWifiConfiguration().getRelayConnectionMode()) {

            case ALWAYS_OFF:
                configuration.addParameter("connectionType", ConnectionType.TCP_LAN);
                DeviceManager.startRemoteDevice(configuration);
                break;

            case ALWAYS_ON:
                configuration.addParameter("connectionType", ConnectionType.TCP_RELAY);
                DeviceManager.startRemoteDevice(configuration);
                break;

            // AUTO picks LAN when WiFiCheckHelper.isCorrectWiFiEnabled returns true and relay
            // otherwise.
            case AUTO:
                if (WiFiCheckHelper.isCorrectWiFiEnabled(context)) {
                    configuration.addParameter("connectionType", ConnectionType.TCP_LAN);
                    DeviceManager.startRemoteDevice(configuration);
                } else {
                    configuration.addParameter("connectionType", ConnectionType.TCP_RELAY);
                    DeviceManager.startRemoteDevice(configuration);
                }
                break;

            // Any other mode leaves the device unconnected.
            default:
                break;
        }
    }

    /**
     * Does nothing if no device was ever created. Collectors are stopped before disconnect and
     * dispose, and clearing the field makes the next getRemoteDevice create a new device.
     */
    public static void dispose() {

        if (remoteDevice != null) {
            remoteDevice.stopUpdating();
            remoteDevice.disconnect();
            remoteDevice.dispose();
            remoteDevice = null;
        }
    }
}
