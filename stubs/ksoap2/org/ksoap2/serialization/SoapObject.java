/*
 * Stand-in for ksoap2-android's org.ksoap2.serialization.SoapObject (not served by Maven
 * Central): an element with a namespace, a name and ordered child properties. A leaf child is
 * held as its text (a String); a child with elements of its own is a SoapObject.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;

public class SoapObject {

	final String namespace;
	final String name;
	final ArrayList<String> names = new ArrayList<String>();
	final ArrayList<Object> values = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		names.add(name);
		values.add(value);
		return this;
	}

	public Object getProperty(int index) {
		return values.get(index);
	}

	/** Throws RuntimeException when there is no child of that name, as ksoap2 does. */
	public Object getProperty(String name) {
		int index = names.indexOf(name);
		if (index < 0)
			throw new RuntimeException("illegal property: " + name);
		return values.get(index);
	}
}
