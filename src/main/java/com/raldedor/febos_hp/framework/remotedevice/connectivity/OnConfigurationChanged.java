/*
 * Single-method callback to run after a configuration changes.
 */
package com.raldedor.febos_hp.framework.remotedevice.connectivity;

public interface OnConfigurationChanged {
    void onConfigurationChanged();
}
