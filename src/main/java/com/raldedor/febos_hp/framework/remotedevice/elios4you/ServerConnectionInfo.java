/*
 * Holds a device's server connection status, filled by parseCommandResponseLine from KEY=value
 * entries; unknown keys are skipped, and the first parse failure silently stops the loop, keeping
 * the values already set.
 */
package com.raldedor.febos_hp.framework.remotedevice.elios4you;

import java.util.Date;

public class ServerConnectionInfo {
	public boolean connectionInitialized = false;
	public Date lastConnectionAttemp = null;
	public int checkPointErrorCount = 0;
	public int dnsErrorCount = 0;
	public int connectionErrorCount = 0;
	
	public void parseCommandResponseLine(String[] valuesS) {
		
			//    +DD: INIT=OK
			//    +DD: LASTLOG=1466770724
			//    +DD: CPERR=0
			//    +DD: DNSERR=0
			//    +DD: CONNERR=0

		try {
			for (String nextValue : valuesS) {
				// INIT is true only for the exact text OK.
				if (nextValue.startsWith("INIT=")) 				connectionInitialized = nextValue.replace("INIT=","").equals("OK");
				else if (nextValue.startsWith("LASTLOG=")) {
					String value = nextValue.replace("LASTLOG=", "");
					// LASTLOG is in epoch seconds, converted to milliseconds for Date; a
					// non-numeric value throws before lastConnectionAttemp is replaced.
					long seconds = Long.parseLong(value);
					lastConnectionAttemp = new Date();
					lastConnectionAttemp.setTime(seconds * 1000);
				}
				else if (nextValue.startsWith("CPERR="))  			checkPointErrorCount = Integer.parseInt(nextValue.replace("CPERR=",""));
				else if (nextValue.startsWith("DNSERR="))  			dnsErrorCount = Integer.parseInt(nextValue.replace("DNSERR=", ""));
				else if (nextValue.startsWith("CONNERR=")) 			connectionErrorCount = Integer.parseInt(nextValue.replace("CONNERR=", ""));
				
			}
		} catch (Exception e) {};
	}
}
