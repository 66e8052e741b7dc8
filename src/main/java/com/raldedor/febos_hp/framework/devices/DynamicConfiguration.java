/*
 * Extends the map-backed configuration with a reader, a writer and a background thread started by
 * the constructor. While isUpdated() is false, that thread calls read() about once a second. A
 * failed read is ignored and retried on the next pass, and dispose() interrupts the thread to end
 * it.
 */
package com.raldedor.febos_hp.framework.devices;

import java.util.HashMap;

abstract public class DynamicConfiguration extends Configuration implements
		IDynamicConfiguration {
	private class ConfigurationReaderThread extends Thread {
		@Override
		public void run() {
			// An interrupt that arrives during read() is noticed here, and one that arrives during
			// the sleep ends the loop through the catch.
			while(!Thread.interrupted()) {
				try {
					if(!isUpdated()) {
						read();	
					}									
				}
				catch (ConfigurationException cex) {
				}
				
				try {
					// Sleep a bit
					Thread.sleep(1000);
				}
				catch (InterruptedException ie) {
					break;
				}
			}
		}
	}
		
	protected IConfigurationReader reader;
	protected IConfigurationWriter writer;
		
	protected volatile ConfigurationReaderThread configurationReaderTask = null;
	
	public DynamicConfiguration() {
		configurationReaderTask = new ConfigurationReaderThread();
		configurationReaderTask.setName("ConfigurationReaderThread");
		configurationReaderTask.start();
	}
	
	@Override
	public IConfigurationReader getReader() {
		return reader;
	}

	@Override
	public void setReader(IConfigurationReader reader) {
		this.reader = reader;
	}

	@Override
	public IConfigurationWriter getWriter() {
		return writer;
	}

	@Override
	public void setWriter(IConfigurationWriter writer) {
		this.writer = writer;
	}
	
	public HashMap<String, Parameter> getParameters() {
		return parameters;
	}
	
	public void dispose() {
    	configurationReaderTask.interrupt();				
	}
}
