package com.raldedor.febos_hp.activities;

/**
 * Interface for something that needs to run when a background service is bound
 *
 */
public interface OnBackgroundServiceBound
{
	/**
	 * Called when the background service is bound
	 * @return
	 */
	public boolean onBackgroundServiceBinded();
}
