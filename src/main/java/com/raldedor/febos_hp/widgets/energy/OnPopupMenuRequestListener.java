package com.raldedor.febos_hp.widgets.energy;

import android.view.View;

public interface OnPopupMenuRequestListener {

    /**
     * Called when a popup menu is requested for the given view
     */
    void onPopupMenuRequest(View view);
}
