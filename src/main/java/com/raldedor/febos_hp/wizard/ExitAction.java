/*
 * Wizard exit choices whose codes match their positions, as bundle reading needs.
 */
package com.raldedor.febos_hp.wizard;

public enum ExitAction {
	
	DO_NOTHING				(0),
	START_ACTIVITY 			(1),
	CLOSE_WIZARD 			(2);
	
	private int code;
	private ExitAction(int code) { this.code = code; }
	public int getCode() { return code; }
	
}
