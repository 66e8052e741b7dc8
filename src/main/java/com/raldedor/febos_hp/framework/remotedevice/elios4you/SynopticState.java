/*
 * Power-flow situations that StatusDataSetHelper.getSynopticState picks from produced and consumed
 * power.
 */
package com.raldedor.febos_hp.framework.remotedevice.elios4you;

public enum SynopticState {
	NONE,
	IDLE,
	PRODUCTION_INTAKE,
	PRODUCTION_CONSUMPTION,
	PRODUCTION_CONSUMPTION_WITHDRAWAL,
	PRODUCTION_CONSUMPTION_INTAKE,
	CONSUMPTION_WITHDRAWAL,
	ERROR
}
