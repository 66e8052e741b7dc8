/*
 * Stand-in for ksoap2-android's org.ksoap2.SoapEnvelope (not served by Maven Central): only the
 * members the app calls. A SOAP 1.2 envelope: the request written as XML, the reply body read back.
 */
package org.ksoap2;

public class SoapEnvelope {

	public static final int VER12 = 120;

	public static final String ENV12 = "http://www.w3.org/2003/05/soap-envelope";

	/** The first element of the reply's body, as a SoapObject. */
	public Object bodyIn;

	protected Object bodyOut;

	public final int version;

	public SoapEnvelope(int version) {
		this.version = version;
	}
}
