/*
 * Loads parameters by a single name, by a list of names, or all at once, and reports failure as
 * ConfigurationException.
 */
package com.raldedor.febos_hp.framework.devices;

public interface IConfigurationReader {
	public Parameter read(String name) throws ConfigurationException;
	public Parameter[] read(String[] names) throws ConfigurationException;
	public Parameter[] readAll() throws ConfigurationException;
}
