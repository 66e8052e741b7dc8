/*
 * An object that exposes a dynamic configuration and a name for its configuration context.
 */
package com.raldedor.febos_hp.framework.devices;

public interface IConfigurable {
	public IDynamicConfiguration getConfiguration();
	public String getConfigurationContextName();
}
