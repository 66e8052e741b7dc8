/*
 * A name/value pair that callWebService adds as one string parameter of the SOAP request.
 */
package com.raldedor.febos_hp.framework.webservices;

public class WebServiceCallProperty {

	public String name;
	public String value;

	public WebServiceCallProperty(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
