/*
 * Reports whether collection is currently in progress.
 */
package com.raldedor.febos_hp.framework.datacollector;

public interface ICollectionState {
	public boolean isCollecting();
}
