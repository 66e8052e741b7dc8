/*
 * Wraps raw device data; the devices shown here cast it to a String array.
 */
package com.raldedor.febos_hp.framework.devices;

public interface IDeviceContext {
	public Object getData();
}
