package com.raldedor.febos_hp.widgets.energy;

import android.view.View;

/**
 * Event triggered when an item is selected
 */
public interface OnItemSelectionListener {

    public abstract void onItemSelection(View view);
}
