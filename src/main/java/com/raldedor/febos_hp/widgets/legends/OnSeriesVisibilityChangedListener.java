/*
 * Callback that receives each series' visibility flag, indexed by the legend's constants.
 */
package com.raldedor.febos_hp.widgets.legends;

public interface OnSeriesVisibilityChangedListener
{
	public void onSeriesVisibilityChanged(boolean[] series);
}
