/*
 * Wraps one integer level as the action a power-reducer schedule carries, treats two actions as
 * equal when their levels match, and prints the level as "LEVEL: n".
 */
package com.raldedor.febos_hp.framework.powerreducer.scheduling;

import com.raldedor.febos_hp.framework.scheduling.Action;
import com.raldedor.febos_hp.framework.scheduling.IAction;

public class PowerReducerAction extends Action {

    public final static int MIN = 0;
    public final static int MAX = 100;

    private int level = MIN;

    public PowerReducerAction(int level) {
        this.level = level;
    }

    @Override
    public boolean equals(IAction action) {
        // The argument is cast, so an IAction of another class throws ClassCastException and a
        // null argument throws NullPointerException.
        PowerReducerAction a = (PowerReducerAction) action;
        return (getLevel() == a.getLevel());
    }

    @Override
    public String toString() {
        return ("LEVEL: " + String.valueOf(level));
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
