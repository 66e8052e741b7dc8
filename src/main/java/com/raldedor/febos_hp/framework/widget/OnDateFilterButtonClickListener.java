package com.raldedor.febos_hp.framework.widget;

/**
 * Interfaccia necessaria per gestire le azioni dei pulsanti StateButton in questo caso...
 */
public interface OnDateFilterButtonClickListener {
	void onDateFilterButtonClick(StateButton b);
}
