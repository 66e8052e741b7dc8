/*
 * Callback receiving the preset number, 0 to 5, of the button clicked in DateFilterBar.
 */
package com.raldedor.febos_hp.widgets.datefilterbar;

public interface OnDatePresetListener {
    public abstract void onDatePreset(int datePreset);
}
