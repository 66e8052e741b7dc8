/*
 * Abstract socket-connection layer that adds no behaviour of its own; its constructor passes all
 * four arguments unchanged to the socket base class.
 */
package com.raldedor.febos_hp.framework.remotedevice.connectivity;

import android.content.Context;

public abstract class TcpConnection extends SocketConnection {
    public TcpConnection(Configuration configuration, Context context, SecuritySettings securitySettings, ConnectionCheckMode checkMode) {
        super(configuration, context, securitySettings, checkMode);
    }
}
