/*
 * A configuration that loads through a reader and saves through a writer, using isUpdated() to
 * tell whether a successful read is current. invalidate() clears that state, and
 * clearModificationFlag() resets the modified flags of the parameters.
 */
package com.raldedor.febos_hp.framework.devices;

public interface IDynamicConfiguration extends IConfiguration {
	public void clearModificationFlag();
	public void invalidate();
	
	public boolean isUpdated();
	
	public void read(boolean reload) throws ConfigurationException;
	public void read() throws ConfigurationException;
	public void write() throws ConfigurationException;
	public int write(boolean force) throws ConfigurationException;
	
	public void copyFrom(IDynamicConfiguration conf);
	public IConfigurationReader getReader();
	public IConfigurationWriter getWriter();
	public void setReader(IConfigurationReader reader);
	public void setWriter(IConfigurationWriter writer);	
}
