/*
 * Connection modes whose ids equal their ordinals, which WiFiSettings.load relies on when indexing
 * values().
 */
package com.raldedor.febos_hp.framework.wifi;

public enum WifiConnectionType {
	NOT_CONFIGURED(0),
	DIRECT(1),
	INDIRECT(2)
	;

	private final int id;

	private WifiConnectionType(int id) {
		this.id = id;
	}

	public int getValue() {
		return id;
	}
}
