/*
 * Specialises Schedule for PowerReducerAction. It can be built from a ready TimeSlot or from start
 * and end integers, and the TimeSlot built from those integers may throw InvalidTimeException.
 */
package com.raldedor.febos_hp.framework.powerreducer.scheduling;

import com.raldedor.febos_hp.framework.scheduling.InvalidTimeException;
import com.raldedor.febos_hp.framework.scheduling.Schedule;
import com.raldedor.febos_hp.framework.scheduling.TimeSlot;

public class PowerReducerSchedule extends Schedule<PowerReducerAction> {

    public PowerReducerSchedule(TimeSlot timeSlot, PowerReducerAction action) {
        super(timeSlot, action);
    }

    public PowerReducerSchedule(int startHour, int endHour, PowerReducerAction action) throws InvalidTimeException {
        super(new TimeSlot(startHour, endHour), action);
    }
}
