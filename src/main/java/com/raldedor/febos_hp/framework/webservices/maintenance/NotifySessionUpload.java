package com.raldedor.febos_hp.framework.webservices.maintenance;

import android.content.Context;

import com.raldedor.febos_hp.framework.utilities.SystemUtilities;
import com.raldedor.febos_hp.framework.webservices.WebServiceBase;
import com.raldedor.febos_hp.framework.webservices.WebServiceCallProperty;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

/**
 * Sends a session id, together with this device's id, to the NotifySessionUpload service.
 */
public class NotifySessionUpload extends WebServiceBase {

	private String methodName = "NotifySessionUpload";

	public NotifySessionUpload(Context ctx) {
		super(ctx);
		configuration.setSoapAction("ApplicationService.asmx");
	}

	/**
	 * Notifies the server of the given upload session
	 * 
	 * @return true if the server answered OK
	 */
	public boolean notifySession(String sessionId) throws Exception {

		// Uses the same deviceId and sessionId keys that RawFileUploader sends.
		ArrayList<WebServiceCallProperty> properties = new ArrayList<WebServiceCallProperty>();

		// Prepare data
		properties.add(new WebServiceCallProperty("deviceId",
				SystemUtilities.getDeviceId(context)));
		properties.add(new WebServiceCallProperty("sessionId", sessionId));

		// Call the web service
		SoapObject response = this.callWebService(methodName, properties);

		// Parse the response
		if (response == null) {
			// Unknow error
			return false;
		} else {
			// Only an exact "OK" counts as success. A failed call and any other reply give false.
			String responseString = response.getProperty(0).toString();
			return responseString.equals("OK");
		}
	}
}
