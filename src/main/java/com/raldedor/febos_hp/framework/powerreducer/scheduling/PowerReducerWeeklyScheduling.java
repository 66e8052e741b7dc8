/*
 * Fills a week scheduling with power-reducer daily schedulings for indices 0 through 6, each
 * passed to set. A day whose construction throws is skipped and never set.
 */
package com.raldedor.febos_hp.framework.powerreducer.scheduling;

import com.raldedor.febos_hp.framework.scheduling.InvalidSchedulingException;
import com.raldedor.febos_hp.framework.scheduling.WeekScheduling;

public class PowerReducerWeeklyScheduling extends WeekScheduling<PowerReducerAction> {

    public PowerReducerWeeklyScheduling() {
        super();
        for (int dim = 0; dim < 7; dim++)
            try {
                set(new PowerReducerDailyScheduling(dim));
            } catch (InvalidSchedulingException e) {
            }
    }
}
