/*
 * Keeps parameters in a map keyed by name, so storing one under an existing name replaces the
 * earlier entry.
 */
package com.raldedor.febos_hp.framework.devices;

import java.util.HashMap;

public class Configuration implements IConfiguration {
	protected HashMap<String, Parameter> parameters = new HashMap<String, Parameter>();

	@Override
	public boolean contains(String name)
	{
		return parameters.containsKey(name);
	}

	@Override
	public Parameter getParameter(String name) {
		return parameters.get(name);
	}

	@Override
	public void setParameter(Parameter parameter) {
		parameters.put(parameter.getName(), parameter);
	}
	
	@Override
	public Parameter[] getAllParameters() {
		return parameters.values().toArray(new Parameter[0]);
	}

	/**
	 * Merges a list into the map: an equal value is skipped, a different value is copied into the
	 * stored Parameter, and an unknown name adds the given object marked modified. For example,
	 * stored A=1 merged with [A=1, B=5] adds B and returns true.
	 */
	@Override
	public boolean override(Parameter[] list) {
		boolean edit = false;
		if(list != null) {
			for(Parameter p : list) {
				if(parameters.containsKey(p.getName())) {
					if(parameters.get(p.getName()).getValue() == null ? p.getValue() == null : parameters.get(p.getName()).getValue().equals(p.getValue())) continue;
					parameters.get(p.getName()).setValue(p.getValue());
				}
				else {
					p.markAsModified();
					parameters.put(p.getName(), p);
				}
				edit = true;
			}
		}
		return edit;
	}	
}
