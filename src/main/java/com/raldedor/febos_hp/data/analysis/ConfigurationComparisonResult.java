/*
 * Lists the possible results of a configuration comparison, each with a fixed numeric code from 0
 * to 4 in declaration order.
 */
package com.raldedor.febos_hp.data.analysis;

public enum ConfigurationComparisonResult {
 	CAN_NOT_READ(0),
	PASSED(1),
	MISMATCH(2),
	SYSTEM_MANUAL_UPDATE_NEEDED(3),
	PERFORM_INCAPSULATED_UPDATE(4);
	
	private int code;

	private ConfigurationComparisonResult(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
