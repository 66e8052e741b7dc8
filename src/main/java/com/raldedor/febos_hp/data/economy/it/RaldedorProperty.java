/*
 * Lists property keys for a tariff-band analysis, each with a fixed integer code. They split
 * energy and cash into F1 and F23 bands and into socket, auxiliary and PDC loads.
 */
package com.raldedor.febos_hp.data.economy.it;

import com.raldedor.febos_hp.data.analysis.PropertyType;

public enum RaldedorProperty implements PropertyType{
	WITHDRAWN_F1_ENERGY(64), 
	WITHDRAWN_F1_CASH(65), 
	WITHDRAWN_F23_ENERGY(66),
	WITHDRAWN_F23_CASH(67),
	CONSUMED_F1_ENERGY(68), 
	CONSUMED_F23_ENERGY(69), 
	WITHDRAWN_CASH(70), 
	CONSUMED_CASH(71),
	WITHDRAWN_ENERGY_INDEX(72),
	CONSUMED_ENERGY_INDEX(73),
	CASH_GAIN(74),
	PRODUCED_CASH(75),
	INTAKEN_CASH(76),
	SELF_CONSUMED_CASH(77),
	WITHDRAWN_F1(78),
	WITHDRAWN_F23(79),
	CONSUMED_F1(80),
	CONSUMED_F23(81),
	CONSUMED_BY_SOCKET_ENERGY(82),
	CONSUMED_BY_AUX_ENERGY(83),
	CONSUMED_BY_PDC_ENERGY(84),
	CONSUMED_BY_SOCKET_CASH(85),
	CONSUMED_BY_AUX_CASH(86),
	CONSUMED_BY_PDC_CASH(87),
	HEATING_THERMAL_EFFICENCY(88),
	COOLING_THERMAL_EFFICENCY(89),
	EER_COP(90),
	/**
	 * Codes run from 64 to 90 with no gaps. Codes 70 to 72 are also FlatProperty codes, so a code
	 * alone does not say which enum it belongs to.
	 */
	;

	protected int code;

	private RaldedorProperty(int code) {
		this.code = code;
	}

	@Override
	public int getCode() {
		return code;
	}
}
