/*
 * Sub-device contract: a raw status held as a string map, refreshed from a device context.
 */
package com.raldedor.febos_hp.framework.devices;

import java.util.HashMap;

public interface ISubDevice {
	public HashMap<String, String> getRawStatus();
	public void updateStatus(IDeviceContext contex);
}
