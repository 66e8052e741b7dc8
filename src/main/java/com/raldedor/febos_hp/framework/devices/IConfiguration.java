/*
 * Contract for a name-keyed parameter store: lookup, insertion, a snapshot array of all entries,
 * and merging of a list.
 */
package com.raldedor.febos_hp.framework.devices;

public interface IConfiguration {
	
	public boolean contains(String name);
	public Parameter getParameter(String name);
	public void setParameter(Parameter p);
	public Parameter[] getAllParameters();
	
	public boolean override(Parameter[] list);
	public String toString();
}
