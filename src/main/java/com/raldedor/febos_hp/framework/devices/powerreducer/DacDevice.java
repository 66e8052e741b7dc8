/*
 * Reports whether the String[] device data has a line of exactly four ';'-separated fields whose
 * second field is "PWM Mode", for example "a;PWM Mode;1;b". Any exception yields false.
 */
package com.raldedor.febos_hp.framework.devices.powerreducer;

import com.raldedor.febos_hp.framework.devices.IDeviceContext;
import com.raldedor.febos_hp.framework.devices.SubDevice;

public abstract class DacDevice extends SubDevice {    
    public static boolean isDacDrivenCapable(IDeviceContext context) {
    	if(context == null) return false;
		
		try {
			for(String line : (String[])context.getData()) {
				String[] fields = line.split(";", 4);
				if (fields.length == 4) {
					if(fields[1].equals("PWM Mode")) return true;
				}
			}
		}
		catch(Exception ex) {
			/* Nothing to do */
		}
		
		return false;	
    }
}
