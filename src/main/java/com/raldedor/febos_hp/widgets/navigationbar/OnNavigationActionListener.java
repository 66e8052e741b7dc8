/*
 * Callback through which NavigationBar reports menu, monitor and analysis taps.
 */
package com.raldedor.febos_hp.widgets.navigationbar;

public interface OnNavigationActionListener {
    public abstract void onNavigationActionChanged(NavigationBar.NavigationAction action);
}
