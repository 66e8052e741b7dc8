/*
 * Names the three cash results that FlatAnalysisManager adds, each with a fixed integer code.
 */
package com.raldedor.febos_hp.data.economy.flat;

import com.raldedor.febos_hp.data.analysis.PropertyType;

public enum FlatProperty implements PropertyType{
	PRODUCED_CASH(70), 
	WITHDRAWN_CASH(71),
	CASH_GAIN(72);

	protected int code;

	private FlatProperty(int code) {
		this.code = code;
	}

	@Override
	public int getCode() {
		return code;
	}
}
