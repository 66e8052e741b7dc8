/*
 * Base for SOAP clients. Each subclass sets its SOAP action on the shared configuration in its
 * constructor. It then passes a method name and name/value properties to callWebService. That
 * method builds the request with the security key first, sends it in a ksoap2 SOAP 1.2 envelope in
 * .NET mode, and returns the response body, or null on any failure.
 */
package com.raldedor.febos_hp.framework.webservices;

import android.content.Context;

import com.raldedor.febos_hp.framework.utilities.LogBridge;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public abstract class WebServiceBase {

	// WS data
	protected WebServiceCallConfiguration configuration;
	/**
	 * Kept for subclasses, for example to look up the device id.
	 */
	protected Context context;

	protected final static String SECURITY_KEY = "YOUR_SECURITY_KEY";

	public WebServiceBase(Context ctx) {
		this.context = ctx;
		// Built from the context; subclasses change it only after super() returns.
		configuration = new WebServiceCallConfiguration(context);
	}

	/**
	 * Log tag
	 */
	protected String getTag() {
		return this.getClass().getSimpleName();
	}

	protected SoapObject callWebService(String methodName,
			ArrayList<WebServiceCallProperty> properties) {

		LogBridge.d(getTag(), "Calling web service...");
		LogBridge.d(getTag(), "URL             : "
				+ configuration.getCompleteUrl());

		try {

			SoapObject request = new SoapObject(configuration.getNamespace(),
					methodName);
			// The key goes in before the caller's properties, so it is always the first request
			// parameter.
			request.addProperty("securityKey", SECURITY_KEY);

			// A null list sends a request that carries only the security key.
			if (properties != null) {
				for (int i = 0; i < properties.size(); i++) {
					request.addProperty(properties.get(i).name,
							properties.get(i).value);
				}
			}

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER12);
			// The dotNet flag makes ksoap2 write parameters the way .NET web services expect them.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE transport = new HttpTransportSE(
					configuration.getCompleteUrl());
			transport.call(configuration.getSoapAction(), envelope);
			// If bodyIn is not a SoapObject, the cast throws; the catch below then turns that into
			// null.
			return (SoapObject) envelope.bodyIn;

		} catch (Exception e) {
			// Network errors, faults and cast errors all end here as null, so callers cannot tell
			// the causes apart.
			LogBridge.d(getTag(), "Exception: " + e.getMessage());
			return null;
		}
	}
}
