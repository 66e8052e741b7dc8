/*
 * Relay action with three states, OFF, ON and AUTO. The constructor maps any other value to OFF,
 * and rollState cycles through the states.
 */
package com.raldedor.febos_hp.framework.remotedevice.elios4you.scheduling;

import com.raldedor.febos_hp.framework.scheduling.Action;
import com.raldedor.febos_hp.framework.scheduling.IAction;

public class RelayScheduleAction extends Action {

	/**
	 * These values are what RelayDailyScheduling packs into 4-bit slots and writes to parcels.
	 */
	public static final int OFF = 0;
	public static final int ON = 1;
	public static final int AUTO = 2;

	// ==================================================
	// Member variables
	// ==================================================
	private int relayState = OFF;

	// ==================================================
	// Methods
	// ==================================================
	public int getRelayState() {
		return relayState;
	}

	/**
	 * Unlike the constructor, the setter accepts any int. toString then shows "<invalid>" and
	 * rollState moves such a value to ON.
	 */
	public void setRelayState(int relasyState) {
		this.relayState = relasyState;
	}

	// ==================================================
	// Initialize
	// ==================================================
	public RelayScheduleAction(int relaystate_) {
		// Any value outside 0 to 2 falls back to OFF, so a constructed action always holds a known
		// state.
		if ((relaystate_ == OFF) || (relaystate_ == ON) || (relaystate_ == AUTO))
			this.relayState = relaystate_;
		else
			this.relayState = OFF;
	}

	@Override
	public boolean equals(IAction obj) {
		// Casts without a type check, so another IAction type throws ClassCastException. Two
		// actions are equal when their relay states match.
		RelayScheduleAction rhs = (RelayScheduleAction) obj;
		return (this.getRelayState() == rhs.getRelayState());
	}

	public String toString() {
		switch (relayState) {
		case OFF:
			return "OFF";
		case ON:
			return "ON";
		case AUTO:
			return "AUTO";
		default:
			return "<invalid>";
		}
	}

	/**
	 * Cycles OFF to ON to AUTO and back to OFF.
	 */
	public void rollState() {
		switch (relayState) {
		case OFF:
			relayState = ON;
			break;
		case ON:
			relayState = AUTO;
			break;
		case AUTO:
			relayState = OFF;
			break;
		default:
			relayState = ON;
			break;
		}
	}
}
