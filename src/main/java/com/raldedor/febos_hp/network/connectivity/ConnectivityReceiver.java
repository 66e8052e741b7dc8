/*
 * Forwards every broadcast it receives to the shared E4UConnectivityManager, which decides whether
 * to restart the remote device.
 */
package com.raldedor.febos_hp.network.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ConnectivityReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        E4UConnectivityManager.getInstance().manageConnectivityChange(context, intent);
    }
}
