/*
 * Holds one historical record read from the device: parseCommandResponseLine fills the public
 * fields from a semicolon-separated response line, and getRawDataItem then copies them into a new
 * RawDataItem for storage. The two are meant to run in that order, since getRawDataItem reads
 * whatever the fields hold, including the zero defaults. The status in the copy comes from the
 * valid flag, which starts false and is not changed by parsing. Names differ between the two
 * types: intaked becomes intaken and plug becomes socket.
 */
package com.raldedor.febos_hp.framework.remotedevice.elios4you;

import com.raldedor.febos_hp.framework.data.RawDataItem;

/**
 * @class HistoricalDataItem
 * 
 * @brief Entità relativa ad un elemento dello storico
 * 
 */

public class HistoricalDataItem {
	public float producedEnergy;
	public float producedPower;
	
	public float withdrawnEnergyF1;
	public float withdrawnEnergyF2;
	public float withdrawnEnergyF3;
	public float withdrawnEnergy;
	public float withdrawnPower;

	public float intakedEnergy;
	public float intakedPower;

	public float consumedEnergyF1;
	public float consumedEnergyF2;
	public float consumedEnergyF3;
	public float consumedEnergy;
	public float consumedPower;

	/**
	 * Epoch time in milliseconds once parsed; the device sends seconds, so 900 becomes 900000.
	 */
	public long dateTimeLong;
	
	public int alarm1;
	public int alarm2;
	public int smartAlarm;
	
	// valori assorbiti e altri dati aggiuntivi letti
	public float consumedPlugPower = 0f;
	public float consumedAuxPower = 0f;
	public float consumedPdcPower = 0f;
	public float consumedHeatPower = 0f;
	public float consumedCoolPower = 0f;
	
	public float consumedPlugEnergy = 0f;
	public float consumedAuxEnergy = 0f;
	public float consumedPdcEnergy = 0f;
	public float consumedHeatEnergy = 0f;
	public float consumedCoolEnergy = 0f;

	public float consumedPlugEnergyDelta = 0f;
	public float consumedAuxEnergyDelta = 0f;
	public float consumedPdcEnergyDelta = 0f;
	public float consumedHeatEnergyDelta = 0f;
	public float consumedCoolEnergyDelta = 0f;
	
	public float externalTemperature = 0f;
	public float internalTemperature = 0f;
	public float sanitariesTemperature = 0f;
	
	public float dwp = 0f;
	public float copEer = 0f;
	
	/**
	 * Decides the copied status: true gives READ_OK, false (the default) gives READ_MISSING.
	 */
	public boolean valid = false;

	/**
	 * Builds a new RawDataItem on each call, so later changes to this object do not reach items
	 * already returned. The totals withdrawnEnergy and consumedEnergy are not copied; only their
	 * F1 to F3 parts are.
	 */
	public RawDataItem getRawDataItem() {
		RawDataItem item = new RawDataItem();
		
		item.dateTimeLong = dateTimeLong;
		
		item.consumedEnergyF1 = consumedEnergyF1;
		item.consumedEnergyF2 = consumedEnergyF2;
		item.consumedEnergyF3 = consumedEnergyF3;
		item.consumedPower = consumedPower;
		
		item.intakenEnergy = intakedEnergy;
		item.intakenPower = intakedPower;
		
		item.producedEnergy = producedEnergy;
		item.producedPower = producedPower;
		
		item.withdrawnEnergyF1 = withdrawnEnergyF1;
		item.withdrawnEnergyF2 = withdrawnEnergyF2;
		item.withdrawnEnergyF3 = withdrawnEnergyF3;
		
		item.alarm1 = alarm1;
		item.alarm2 = alarm2;
	
		// setup withdrawn power status
		item.withdrawnPower = withdrawnPower;
		
		// record validity
		item.status = valid?RawDataItem.RawDataStatus.READ_OK:RawDataItem.RawDataStatus.READ_MISSING;

		item.consumedSocketPower = consumedPlugPower;
		item.consumedAuxPower = consumedAuxPower;
		item.consumedPdcPower = consumedPdcPower;
		item.consumedHeatPower = consumedHeatPower;
		item.consumedCoolPower = consumedCoolPower;
		
		item.consumedSocketEnergy = consumedPlugEnergy;
		item.consumedAuxEnergy = consumedAuxEnergy;
		item.consumedPdcEnergy = consumedPdcEnergy;
		item.consumedHeatEnergy = consumedHeatEnergy;
		item.consumedCoolEnergy = consumedCoolEnergy;

		item.consumedSocketEnergyDelta = consumedPlugEnergyDelta;
		item.consumedAuxEnergyDelta = consumedAuxEnergyDelta;
		item.consumedPdcEnergyDelta = consumedPdcEnergyDelta;
		item.consumedHeatEnergyDelta = consumedHeatEnergyDelta;
		item.consumedCoolEnergyDelta = consumedCoolEnergyDelta;
		
		item.externalTemperature = externalTemperature;
		item.internalTemperature = internalTemperature;
		item.sanitariesTemperature = sanitariesTemperature;
		
		item.dwp = dwp;
		item.copEer = copEer;
		
		item.smartAlarm = smartAlarm;
		
		return item;
	}

	/**
	 * Returns false on null input or on any parse failure; fields assigned before the failure keep
	 * their new values, so a rejected line can leave the object partly updated.
	 */
	public boolean parseCommandResponseLine(String cmdLine) {
		if (cmdLine == null) return false;
		
		// split items on semicolon
		String[] valuesS = cmdLine.split(";");
		// String.valueOf on a float ignores the locale, so testDot is "0.1" and the branch below
		// always picks comma as the character to replace and dot as its replacement.
		String testDot = String.valueOf(0.1f);
		
		String s_sep = ".";
		String d_sep = ",";
		if (testDot.contains(".")) { 
			s_sep = ",";
			d_sep = ".";
		} 
		
		// correct decimal separators to dots if required
		for (int i=0; i<valuesS.length; i++) {
			// Rewrites every comma in every field, for example "12,5" to "12.5", because
			// Float.parseFloat only accepts a dot as decimal separator.
			if (valuesS[i].contains(s_sep)) valuesS[i] = valuesS[i].replace(s_sep, d_sep);
		}
		
		// Fields are read by fixed position 0 to 32, so a line with fewer than 33 values throws at
		// the first missing index and is caught below; extra values are ignored.
		try {
			// data + orario memorizzazione
			dateTimeLong = Long.parseLong(valuesS[0])*1000;
	
			// energia prodotta
			producedEnergy = Float.parseFloat(valuesS[1]);
			producedPower = Float.parseFloat(valuesS[2]);
			
			// energia prelevata
			withdrawnEnergyF1 = Float.parseFloat(valuesS[3]);
			withdrawnEnergyF2 = Float.parseFloat(valuesS[4]);
			withdrawnEnergyF3 = Float.parseFloat(valuesS[5]);
			withdrawnEnergy = Float.parseFloat(valuesS[6]);
			withdrawnPower = Float.parseFloat(valuesS[7]);
	
			// energia immessa
			intakedEnergy = Float.parseFloat(valuesS[8]);
			intakedPower = Float.parseFloat(valuesS[9]);
			
			// energia consumata
			consumedEnergyF1 = Float.parseFloat(valuesS[10]);
			consumedEnergyF2 = Float.parseFloat(valuesS[11]);
			consumedEnergyF3 = Float.parseFloat(valuesS[12]);
			consumedEnergy = Float.parseFloat(valuesS[13]);
			consumedPower = Float.parseFloat(valuesS[14]);
			
			externalTemperature = Float.parseFloat(valuesS[15]);
			internalTemperature = Float.parseFloat(valuesS[16]);
			sanitariesTemperature = Float.parseFloat(valuesS[17]);
			
			consumedPlugPower = Float.parseFloat(valuesS[18]);
			consumedAuxPower = Float.parseFloat(valuesS[19]);
			consumedPdcPower = Float.parseFloat(valuesS[20]);
			consumedHeatPower = Float.parseFloat(valuesS[21]);
			consumedCoolPower = Float.parseFloat(valuesS[22]);

			consumedPlugEnergy = Float.parseFloat(valuesS[23]);
			consumedAuxEnergy = Float.parseFloat(valuesS[24]);
			consumedPdcEnergy = Float.parseFloat(valuesS[25]);
			consumedHeatEnergy = Float.parseFloat(valuesS[26]);
			consumedCoolEnergy = Float.parseFloat(valuesS[27]);
			
			dwp = Float.parseFloat(valuesS[28]);
			copEer = Float.parseFloat(valuesS[29]);
			
			// The three alarm values must be plain integers; a decimal such as "1.0" fails
			// Integer.parseInt.
			smartAlarm = Integer.parseInt(valuesS[30]);
			alarm1 = Integer.parseInt(valuesS[31]);
			alarm2 = Integer.parseInt(valuesS[32]);
		} catch (Exception e) {
			return false;
		}
		
		// ok, data parsed
		return true;
	}
}
