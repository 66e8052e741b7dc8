/*
 * Stores one or many parameters; the variant that takes a force argument also returns an int
 * result.
 */
package com.raldedor.febos_hp.framework.devices;

public interface IConfigurationWriter {

	public void write(Parameter param) throws ConfigurationException;
	public void write(Parameter[] params) throws ConfigurationException;
	
	public int write(Parameter[] params, boolean force) throws ConfigurationException;
}
