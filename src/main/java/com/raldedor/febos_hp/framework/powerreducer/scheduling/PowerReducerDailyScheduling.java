/*
 * Holds the power-reducer schedules for one day of the week. addSchedule stores a schedule only
 * when intersect reports false for it and fewer than two are already stored. getSchedule builds a
 * Schedule from raw start, end and level integers. It passes time errors through unchanged and
 * turns any other failure during construction into InvalidSchedulingException.
 */
package com.raldedor.febos_hp.framework.powerreducer.scheduling;

import com.raldedor.febos_hp.framework.scheduling.DailyScheduling;
import com.raldedor.febos_hp.framework.scheduling.InvalidSchedulingException;
import com.raldedor.febos_hp.framework.scheduling.InvalidTimeException;
import com.raldedor.febos_hp.framework.scheduling.Schedule;
import com.raldedor.febos_hp.framework.scheduling.Time;
import com.raldedor.febos_hp.framework.scheduling.TimeSlot;

public class PowerReducerDailyScheduling extends DailyScheduling<PowerReducerAction> {

    public PowerReducerDailyScheduling(int dayOfWeek) throws InvalidSchedulingException {
        super(dayOfWeek);
    }

    @Override
    public void addSchedule(Schedule<PowerReducerAction> item) throws InvalidSchedulingException {
        // The intersect check runs before the count check, so a schedule that both intersects and
        // would be a third reports the plain exception and not the limit message.
        if (intersect(item))
            throw new InvalidSchedulingException();
        // Sizes 0 and 1 accept the new schedule and size 2 throws, so a day holds at most two.
        if (schedules.size() > 1)
            throw new InvalidSchedulingException("Scheduling accept max 2 schedule per day.");
        schedules.add(item);
    }

    public static Schedule<PowerReducerAction> getSchedule(int start, int end, int level) throws InvalidTimeException, InvalidSchedulingException {
        try {
            Time startTime = new Time(start);
            Time endTime = new Time(end);
            PowerReducerAction powerReducerAction = new PowerReducerAction(level);
            return new Schedule<PowerReducerAction>(new TimeSlot(startTime, endTime), powerReducerAction);
        } catch (InvalidTimeException e) {
            // Rethrown unchanged, so only failures other than bad times become
            // InvalidSchedulingException("Invalid tokens").
            throw e;
        } catch (Exception e) {
            throw new InvalidSchedulingException("Invalid tokens");
        }
    }
}
