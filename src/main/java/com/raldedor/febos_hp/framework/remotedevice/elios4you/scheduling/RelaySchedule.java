/*
 * Schedule whose action is always a RelayScheduleAction. It can be built from a ready TimeSlot or
 * from two time scalars.
 */
package com.raldedor.febos_hp.framework.remotedevice.elios4you.scheduling;

import com.raldedor.febos_hp.framework.scheduling.InvalidTimeException;
import com.raldedor.febos_hp.framework.scheduling.Schedule;
import com.raldedor.febos_hp.framework.scheduling.TimeSlot;

/**
 * A Schedule regarding the feature of elios4you relay
 *
 */
public class RelaySchedule extends Schedule<RelayScheduleAction> {

	public RelaySchedule(TimeSlot ts, RelayScheduleAction a) {
		super(ts, a);
	}

	/**
	 * The TimeSlot constructor may reject the scalars with InvalidTimeException.
	 */
	public RelaySchedule(int fromScalar, int toScalar, RelayScheduleAction a)
			throws InvalidTimeException {
		super(new TimeSlot(fromScalar, toScalar), a);
	}

	// ---------------------------------------------------
	// Overrides
	// ---------------------------------------------------
	public RelayScheduleAction getAction() {
		// The cast holds because both constructors accept only a RelayScheduleAction.
		return (RelayScheduleAction) super.getAction();
	}
}
