package com.raldedor.febos_hp.framework.remotedevice.elios4you;

public class RemoteWiFiInfo {
	public int channel;
	public int rssi;

	public void parseCommandResponseLine(String[] valuesS) {
		// estrae RSSI e canale dai valori "RSSI=..." e "CH=..." della risposta
		
		for (String nextValue : valuesS) {
			// Unmatched fields are ignored and absent keys leave the old value. A non-numeric
			// value throws NumberFormatException to the caller.
			if (nextValue.startsWith("RSSI=")) 				rssi = Integer.parseInt(nextValue.replace("RSSI=",""));
			else if (nextValue.startsWith("CH="))  			channel = Integer.parseInt(nextValue.replace("CH=",""));
			
		}
	}
}
