/*
 * Static helpers for a status DataSet: an alarm check over four flags, recomputation of consumed,
 * intaken and withdrawn power after a power value changes, a classification of the power flow into
 * a SynopticState, and unit formatting of numbers.
 */
package com.raldedor.febos_hp.framework.remotedevice.elios4you;

import com.raldedor.febos_hp.framework.data.DataSet;

public class StatusDataSetHelper {
	/**
	 * Any exception while reading a flag makes the result false instead of propagating.
	 */
	public static boolean isAlarmActive(DataSet dataSet) {
		try {
			return dataSet.getBoolean("externalAlarm1") || dataSet.getBoolean("externalAlarm2") 
				|| dataSet.getBoolean("alarmNoProduction") || dataSet.getBoolean("withdrawnAlarm");
		}
		catch( Exception e ) {
			return false;
		}
	}
	
	/**
	 * Writes the value first so the consistency pass below derives the other powers from it.
	 */
	public static void setProducedPower(float value, DataSet dataSet) {	
		dataSet.addProperty("producedPower", value);
	
		// Recompute intaken and withdrawn power accordingly...
		checkPowerConsistency(dataSet);
	}
	
	public static void setConsumedPowerByHouse(float value, DataSet dataSet) {
		dataSet.addProperty("consumedPowerByHouse", value);
		checkPowerConsistency(dataSet);
	}
	
	/**
	 * Rebuilds consumedPower from its two parts, then splits the balance with production into
	 * intaken and withdrawn power, clamping the negative side to 0 so at most one stays nonzero.
	 * Example: produced 2.0, house 1.2 and reducer 0.3 give consumed 1.5, intaken 0.5 and
	 * withdrawn 0.
	 */
	public static void checkPowerConsistency(DataSet dataSet) {
		// Consumed power is the sum of:
		// a) Power consumed by the house
		// b) Power consumed by the power reducer
		dataSet.addProperty("consumedPower", dataSet.getFloat("consumedPowerByHouse") + dataSet.getFloat("consumedPowerByPowerReducer"));
		
		// Given the above, we can also compute the intaken/withdrawn power:
		dataSet.addProperty("intakenPower", dataSet.getFloat("producedPower") - dataSet.getFloat("consumedPower"));
		
		if( dataSet.getFloat("intakenPower") < 0 ) dataSet.addProperty("intakenPower", 0.0f);
		
		dataSet.addProperty("withdrawnPower", dataSet.getFloat("consumedPower") - dataSet.getFloat("producedPower"));
		
		if( dataSet.getFloat("withdrawnPower") < 0 ) dataSet.addProperty("withdrawnPower", 0.0f);
	}
	
	/**
	 * When both values come from checkPowerConsistency one side is 0, so this equals the other
	 * side.
	 */
	public static float getExchangedPower(DataSet dataSet) {
		return Math.abs(dataSet.getFloat("withdrawnPower") - dataSet.getFloat("intakenPower"));
	}
	
	/**
	 * Checks run in order with exact float comparisons. Equal positive values give
	 * PRODUCTION_CONSUMPTION, both 0 give IDLE, and combinations such as a negative consumed power
	 * match no branch and give NONE.
	 */
	public static SynopticState getSynopticState(DataSet dataSet) {
		if( !dataSet.isValid() )
			return SynopticState.ERROR;
		else if( dataSet.getFloat("producedPower") == dataSet.getFloat("consumedPower") &&
				dataSet.getFloat("consumedPower") > 0 )
			return SynopticState.PRODUCTION_CONSUMPTION;
		else if( dataSet.getFloat("producedPower") > dataSet.getFloat("consumedPower") &&
				dataSet.getFloat("consumedPower") > 0 )
			return SynopticState.PRODUCTION_CONSUMPTION_INTAKE;
		else if( ( dataSet.getFloat("producedPower") > dataSet.getFloat("consumedPower") ) &&
				dataSet.getFloat("consumedPower") == 0 )
			return SynopticState.PRODUCTION_INTAKE;
		else if( dataSet.getFloat("consumedPower") > dataSet.getFloat("producedPower") &&
				dataSet.getFloat("producedPower") > 0 )
			return SynopticState.PRODUCTION_CONSUMPTION_WITHDRAWAL;
		else if( ( dataSet.getFloat("consumedPower") > dataSet.getFloat("producedPower") ) &&
				 dataSet.getFloat("producedPower") == 0 )
			return SynopticState.CONSUMPTION_WITHDRAWAL;
		else if( dataSet.getFloat("consumedPower") == 0 && dataSet.getFloat("producedPower") == 0 )
			return SynopticState.IDLE;
		else
			return SynopticState.NONE;
	}
	
	public static boolean isWithdrawing(DataSet data) {
		SynopticState synopticState = getSynopticState(data);
		return synopticState == SynopticState.CONSUMPTION_WITHDRAWAL || synopticState == SynopticState.PRODUCTION_CONSUMPTION_WITHDRAWAL; 
	}
	
	/**
	 * Formats with the default locale, so the decimal separator can vary; 1.234 with 2 decimals
	 * gives 1.23 kWh.
	 */
	public static String formatEnergyValue(float value, int decimals) {
		StringBuilder stringBuilder = new StringBuilder();		
		stringBuilder.append(String.format("%." + String.valueOf(decimals) + "f", value));
		stringBuilder.append(" kWh");		
		return stringBuilder.toString();
	}
	
	public static String formatPowerValue(float value, int decimals) {
		StringBuilder stringBuilder = new StringBuilder();
		
		stringBuilder.append(String.format("%." + String.valueOf(decimals) + "f", value));
		stringBuilder.append(" kW");	
		
		return stringBuilder.toString();
	}
	
	public static String formatDecimalValue(float value, int decimals) {
		StringBuilder stringBuilder = new StringBuilder();
		
		stringBuilder.append(String.format("%." + String.valueOf(decimals) + "f", value));
		
		return stringBuilder.toString();
	}
}
