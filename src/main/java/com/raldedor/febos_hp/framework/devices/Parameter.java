/*
 * Holds a named configuration value as a string, with typed getters and setters that convert
 * through it. A modified flag is set by a real value change or by markAsModified, and cleared by
 * clearModificationFlag or at construction.
 */
package com.raldedor.febos_hp.framework.devices;

public class Parameter {	
	private boolean modified;	

	private String name;

	public static final String TAG = "Parameter";
	private String value;
	private String extraInfo;
		
	public boolean isModified() {
		return modified;
	}
	
	public boolean markAsModified() {
		return (modified = true);
	}
	
	public String getName() {
		return name;
	}
	
	public String getValue() {
		return value;
	}

	public Float getValueAsFloat() {
		return Float.parseFloat(this.value);
	}

	public int getValueAsInt() {
		return Integer.parseInt(this.value);
	}
	
	public long getValueAsLong() {
		return Long.parseLong(this.value);
	}
	
	/**
	 * Any text other than "true", ignoring case, yields false.
	 */
	public boolean getValueAsBoolean() {
		return Boolean.parseBoolean(this.value);
	}

	/**
	 * Compares within 0.00001 regardless of sign, so a stored 1.000005 equals 1.0. A non-numeric
	 * stored value makes the parse throw.
	 */
	public boolean isEqualAsFloat(Float f2){
		Float f1=this.getValueAsFloat();
		return Math.abs(f2 - f1) < 0.00001f;
	}
	
	/**
	 * The flag follows the text comparison: with a stored "2", setValue(2.0f) writes "2.0" and
	 * marks the parameter modified.
	 */
	public void setValue(float value) {
		this.setValue(String.valueOf(value));
	}	
	
	public void setValue(int value) {
		this.setValue(String.valueOf(value));
	}
	
	public void setValue(long value) {
		this.setValue(String.valueOf(value));
	}
	
	public void setValue(boolean value) {
		this.setValue(String.valueOf(value));
	}
	
	public void setValue(String value) {
		// Returning early on an equal string leaves the flag unchanged when nothing differs.
		if(value.equals(this.value)) return;
		this.value = value;
		modified = true;
	}	

	public String getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}
	
	/**
	 * Leaves value null, so the numeric getters throw and getValueAsBoolean returns false.
	 */
	public Parameter(String name) {
		this.name = name;
		modified = false;
	}		
	
	public Parameter(String name, String value) {
		this.name = name;
		this.value = value;
		modified = false;
	}
	
	public Parameter(String name, int value) {
		this.name = name;
		this.value = String.valueOf(value);
		modified = false;
	}
	
	public Parameter(String name, long value) {
		this.name = name;
		this.value = String.valueOf(value);
		modified = false;
	}
	
	public Parameter(String name, float value) {
		this.name = name;
		this.value = String.valueOf(value);
		modified = false;
	}
	
	public Parameter(String name, boolean value) {
		this.name = name;
		this.value = String.valueOf(value);
		modified = false;
	}
	
	public void clearModificationFlag() {
		modified = false;
	}
	
	@Override
	public String toString() {
		return "Parameter(" + name + ":" + value + ")";
	}	
}
