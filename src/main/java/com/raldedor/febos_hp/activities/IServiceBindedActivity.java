package com.raldedor.febos_hp.activities;

/**
 * Only activities implementing this interface are managed closing a background service
 *
 */
public interface IServiceBindedActivity
{
	/**
	 * Removes service connection to the background service on close
	 */
	public void disposeServiceConnection();
}
