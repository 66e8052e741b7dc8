package com.raldedor.febos_hp.framework.devices;

import java.util.HashMap;

/**
 * Base of the devices attached to the main one: updateStatus fills properties, as text, from the
 * main device's data.
 */
public abstract class SubDevice implements ISubDevice {

	protected HashMap<String, String> properties = new HashMap<String, String>();

	@Override
	public HashMap<String, String> getRawStatus() {
		return properties;
	}

	@Override
	public abstract void updateStatus(IDeviceContext context);
}
