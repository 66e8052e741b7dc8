/*
 * A standalone dynamic configuration for the power reducer. read() fetches a fixed list of seven
 * names through the reader into its own map and sets the updated flag. write() hands every stored
 * parameter to the writer, and copyFrom() imports entries from another configuration. The reader
 * and writer must be set before read or write is called.
 */
package com.raldedor.febos_hp.framework.devices.powerreducer;

import com.raldedor.febos_hp.framework.devices.ConfigurationException;
import com.raldedor.febos_hp.framework.devices.IConfigurationReader;
import com.raldedor.febos_hp.framework.devices.IConfigurationWriter;
import com.raldedor.febos_hp.framework.devices.IDynamicConfiguration;
import com.raldedor.febos_hp.framework.devices.Parameter;

import java.util.HashMap;

public class PowerReducerConfiguration
		implements
			IDynamicConfiguration {
	/**
	 * Names requested on every read(); the map holds whatever parameters the reader returns.
	 */
	public static final String[]                  configurationParameterNameList = { "PWM_MOD", "SPF_LDW", "SPF_SPW",
			"SPF_PIT", "SPF_PKP", "SPF_PKI", "SPF_PKD" };
	protected IConfigurationReader                reader;
	protected IConfigurationWriter                writer;
	/**
	 * Set to true by a successful read() and back to false by invalidate().
	 */
	private boolean                               updated                        = false;
	private HashMap<String, Parameter>            parameters                     = new HashMap<String, Parameter>();

	@Override
	public boolean contains(String name) {
		return parameters.containsKey(name);
	}

	@Override
	public boolean override(Parameter[] parameters) {
		return false;
	}

	@Override
	public void setParameter(Parameter p) {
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

	@Override
	public void read() throws ConfigurationException {
		Parameter[] param = reader.read(configurationParameterNameList);
		// Returned parameters replace entries with the same name, while entries the reader omits
		// keep their old objects.
		for (Parameter p : param) {
			parameters.put(p.getName(), p);
		}
		// Reached only when the reader did not throw, so a failed read leaves the flag as it was.
		updated = true;
	}

	@Override
	public void read(boolean reload) throws ConfigurationException {
		// invalidate() only clears the flag, which read() sets again on success, so a reload does
		// not empty the map.
		if (reload) invalidate();
		read();
	}

	@Override
	public void write() throws ConfigurationException {
		write(false);
	}

	@Override
	public int write(boolean force) throws ConfigurationException {
		return writer.write(parameters.values().toArray(new Parameter[0]), force);
	}

	@Override
	public Parameter getParameter(String name) {
		return parameters.get(name);
	}

	@Override
	public Parameter[] getAllParameters() {
		return parameters.values().toArray(new Parameter[0]);
	}

	@Override
	public void clearModificationFlag() {
		for (Parameter p : parameters.values())
			p.clearModificationFlag();
	}

	@Override
	public boolean isUpdated() {
		return updated;
	}

	@Override
	public void copyFrom(IDynamicConfiguration conf) {
		// Stores the other configuration's Parameter objects themselves, so later edits made
		// through either configuration affect both.
		for (Parameter p : conf.getAllParameters()) {
			parameters.put(p.getName(), p);
		}
	}

	@Override
	public void invalidate() {
		updated = false;

	}
}
