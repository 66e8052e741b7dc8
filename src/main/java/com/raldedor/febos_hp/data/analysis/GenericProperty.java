/*
 * Lists the generic properties an analysis manager can expose, each with a fixed integer code
 * returned by getCode. The codes skip values and do not follow declaration order, so ordinal()
 * differs from getCode().
 */
package com.raldedor.febos_hp.data.analysis;

public enum GenericProperty implements PropertyType
{
	PRODUCED_ENERGY (1),
	INTAKEN_ENERGY (3),
	SELF_CONSUMED_ENERGY (5),
	WITHDRAWN_ENERGY (7),
	CONSUMED_ENERGY (9),
	SELF_CONSUMED_INDEX(10),
	ENERGY_CREDIT(11),	
	PRODUCED_POWER_PEAK (13),
	WITHDRAWN_ENERGY_INDEX (14),
	CONSUMED_ENERGY_INDEX (15),
	PRODUCED (17),
	INTAKEN (18),
	SELF (19),
	WITHDRAWN (20),
	CONSUMED (21),
	SELF_CONSUMED (32),
	EQUIVALENT_HOUR_GENERATED_ENERGY(16);
	
	protected int code;
	GenericProperty(int code)
	{
		this.code = code;
		
	}
	
	@Override
	public int getCode() { return code; }
}
