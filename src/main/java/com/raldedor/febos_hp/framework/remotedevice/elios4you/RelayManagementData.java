package com.raldedor.febos_hp.framework.remotedevice.elios4you;

public class RelayManagementData {

	/**************************************************
	 * 
	 * Classe dati in cui sono rappresentati tutti i setting
	 * del modulo di gestione relè
	 * 
	 */
	
	public static final int RELAY_SET_MANUAL_OFF = 0;
	public static final int RELAY_SET_MANUAL_ON = 1;
	public static final int RELAY_SET_AUTO = 2;
	public static final int RELAY_SET_TIMER = 3;
	
	public enum Mode {
		AUTOMATIC,
		MANUAL,
		TIMER
	};
	
	public enum LowEnergyEdgeType {
		INTAKEN_GREATER_THAN,   	// accende quando l'energia immessa supera il valore x 
		WITHDRAWN_LESS_THAN 	// accende quando l'energia prelevata sta sotto al valore y
	}; 

	public enum HighEnergyEdgeType {
		INTAKEN_LESS_THAN,		    // spegne quando l'energia immessa sta sotto al valore x  
		WITHDRAWN_GREATER_THAN 	// spegne quando l'energia prelevata supera il valore y
	}; 

	public int mode;

	// Valori di automgmt (gestione multi soglia)
	public LowEnergyEdgeType 	lowEdgeType;
	public int 					lowEdgeValue;
	public HighEnergyEdgeType 	highEdgeType;
	public int 					highEdgeValue;
	public int 					delayHigh;
	public int 					delayLow;
	
	public RelayManagementData () {
		this.mode = RelayManagementData.RELAY_SET_MANUAL_OFF;
		
		this.lowEdgeType = LowEnergyEdgeType.INTAKEN_GREATER_THAN;
		this.lowEdgeValue = 0;
		
		this.highEdgeType = HighEnergyEdgeType.INTAKEN_LESS_THAN;
		this.highEdgeValue = 0;
		
		this.delayHigh = 0;
		this.delayLow = 0;
	}
	
	/**
	 * Checked only in mode 2 (RELAY_SET_AUTO). Intaken thresholds are negated so both edges sit on
	 * one net-withdrawal scale, and the low edge must not exceed the high one. Example: low
	 * intaken>500 gives -500, high withdrawn>200 gives 200, so it is consistent. Low withdrawn<300
	 * gives 300, high intaken<100 gives -100, so it is not. Equal values pass.
	 */
	public boolean isConsistent() {
		if (this.mode!=2) return true;

		int lowEval;
		int highEval;
		
		lowEval = (this.lowEdgeType==LowEnergyEdgeType.INTAKEN_GREATER_THAN)?-this.lowEdgeValue:this.lowEdgeValue;
		highEval = (this.highEdgeType==HighEnergyEdgeType.INTAKEN_LESS_THAN)?-this.highEdgeValue:this.highEdgeValue;
	
		if (lowEval>highEval) {
			return false;
		} else {
			return true;
		}
	}
}
