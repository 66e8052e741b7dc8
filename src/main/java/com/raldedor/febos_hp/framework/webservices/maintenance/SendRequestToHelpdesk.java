/*
 * Sends free helpdesk text with this device's id to the SendRequest operation. It returns true
 * only when the server answers exactly "OK".
 */
package com.raldedor.febos_hp.framework.webservices.maintenance;

import android.content.Context;

import com.raldedor.febos_hp.framework.utilities.SystemUtilities;
import com.raldedor.febos_hp.framework.webservices.WebServiceBase;
import com.raldedor.febos_hp.framework.webservices.WebServiceCallProperty;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class SendRequestToHelpdesk extends WebServiceBase {

	/**
	 * The operation name sent to the server differs from the class name.
	 */
	private String methodName = "SendRequest";

	public SendRequestToHelpdesk(Context ctx) {
		super(ctx);
		configuration.setSoapAction("ApplicationService.asmx");
	}

	/**
	 * Send the message to the helpdesk
	 * 
	 * @return true if the server answered OK
	 */
	public boolean send(String buffer)
			throws Exception {

		ArrayList<WebServiceCallProperty> properties = new ArrayList<WebServiceCallProperty>();

		// Prepare data
		properties.add(new WebServiceCallProperty("deviceId",
				SystemUtilities.getDeviceId(context)));
		// The buffer is sent as plain text under the name "message".
		properties.add(new WebServiceCallProperty("message", buffer));

		// Call the web service
		SoapObject response = this.callWebService(methodName, properties);

		// Parse the response
		if (response == null) {
			// Unknow error
			return false;
		} else {
			// A null response from a failed call and any answer other than "OK" both give false.
			String responseString = response.getProperty(0).toString();
			return responseString.equals("OK");
		}
	}
}
