/*
 * Callback that Connection.onConnectionEstablished invokes, when registered, once the link is up.
 */
package com.raldedor.febos_hp.framework.remotedevice.connectivity;

public interface OnConnectionCreatedListener {

    void onConnectionEstablished();

}
