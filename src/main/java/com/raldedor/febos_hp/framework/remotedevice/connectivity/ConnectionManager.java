/*
 * Factory that builds the concrete IConnection named by the configuration's connectionType
 * parameter, giving each one a new SecuritySettings. Relay connections get SIMPLE encryption keyed
 * by the checkPin parameter, and every other type gets NONE. A lazily created singleton is also
 * exposed.
 */
package com.raldedor.febos_hp.framework.remotedevice.connectivity;

import android.content.Context;

public class ConnectionManager {


    private static ConnectionManager instance;

    public static ConnectionManager getInstance() {
        // Double-checked creation: the second null test inside the lock stops two threads from
        // each building an instance.
        if (instance == null) {
            synchronized (ConnectionManager.class) {
                if (instance == null) {
                    instance = new ConnectionManager();
                }
            }
        }

        return instance;
    }


    public static IConnection createConnection(Configuration config, Context context, ConnectionCheckMode mode) {

        SecuritySettings securitySettings = new SecuritySettings();
        securitySettings.setEncryptionType(SecuritySettings.EncryptionType.NONE);

        // A missing parameter makes the switch throw NullPointerException, and a value that is not
        // a ConnectionType throws ClassCastException. NONE reaches the default branch and yields
        // null.
        switch ((ConnectionType)config.getParameter("connectionType")){
            case VIRTUAL:
                return new VirtualConnection(config, context, securitySettings, mode);
            case TCP_DIRECT:
                    return new TcpDirectConnection(config, context, securitySettings, mode);
            case TCP_LAN:
                    return new TcpLanConnection(config, context, securitySettings, mode);
            case TCP_WAN:
                    return new TcpWanConnection(config, context, securitySettings,  mode);
            case TCP_RELAY:

                securitySettings.setEncryptionType(SecuritySettings.EncryptionType.SIMPLE);
                // The key is whatever object is stored under checkPin; a non-String value throws
                // ClassCastException.
                securitySettings.setEncryptionKey((String)config.getParameter("checkPin"));

                return new TcpRelayedConnection(config, context, securitySettings,  mode);
            default:
                return null;
        }

    }

}
