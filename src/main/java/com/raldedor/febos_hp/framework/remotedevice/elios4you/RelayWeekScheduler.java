/*
 * Declares an empty type with only a no-argument constructor and no state.
 */
package com.raldedor.febos_hp.framework.remotedevice.elios4you;

public class RelayWeekScheduler {

	public RelayWeekScheduler() {
	}

}
