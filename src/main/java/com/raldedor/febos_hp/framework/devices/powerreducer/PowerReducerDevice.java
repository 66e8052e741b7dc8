/*
 * A power reducer sub-device that parses "PWM Mode" and "Reducer Power" rows from String[] device
 * data into int fields and raw property strings. It also exposes its own
 * PowerReducerConfiguration.
 */
package com.raldedor.febos_hp.framework.devices.powerreducer;

import com.raldedor.febos_hp.framework.devices.IConfigurable;
import com.raldedor.febos_hp.framework.devices.IDeviceContext;
import com.raldedor.febos_hp.framework.devices.IDynamicConfiguration;

public final class PowerReducerDevice extends DacDevice implements IConfigurable {
	public static final String TAG = "PowerReducer";
	
	private int pwmMode = 0;
	private int reducerPower = 0;
	private PowerReducerConfiguration configuration = new PowerReducerConfiguration();
	
	public int getPwmMode() {
		return pwmMode;
	}
	
	public int getReducerPower() {
		return reducerPower;
	}
	
	@Override
	public void updateStatus(IDeviceContext context) {
		if(context == null) return;
	
		try {	
			for(String line : (String[])context.getData()) {
				// The per-line catch skips one malformed line without stopping the rest, and the
				// outer catch covers data that is null or not a String array.
				try {
					String[] fields = line.split(";", 4);
					if (fields.length == 4) {
						if(fields[1].equals("PWM Mode")) {
							// The raw text is stored before parsing, so a non-numeric value still
							// appears in properties while pwmMode keeps its old value. For
							// example, "x;PWM Mode;2;y" stores "2" and sets pwmMode to 2.
							properties.put("pwmMode", fields[2]);
							pwmMode = Integer.parseInt(fields[2]);
						}
						else if(fields[1].equals("Reducer Power")) {
							properties.put("reducerPower", fields[2]);
							reducerPower = Integer.parseInt(fields[2]);
						}
					}
				} catch (Exception ex) {
					/* Nothing to do */
				}
			}
		}
		catch (Exception ex) {
			/* Nothing to do */
		}
	}
	
	@Override
	public IDynamicConfiguration getConfiguration() {
		return configuration;
	}

	@Override
	public String getConfigurationContextName() {
		return "PowerReducer";
	}

	@Override
	public String toString() {
		return "PowerReducer";
	}
}
