package com.raldedor.febos_hp.framework.webservices.maintenance;

import android.content.Context;

import com.raldedor.febos_hp.framework.utilities.SystemUtilities;
import com.raldedor.febos_hp.framework.webservices.WebServiceBase;
import com.raldedor.febos_hp.framework.webservices.WebServiceCallProperty;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

/**
 * Sends user registration data with this device's id. It makes the same "UserRegistration" call as
 * UserRegistration.
 */
public class UserRegistrationService extends WebServiceBase {

	private String methodName = "UserRegistration";

	public UserRegistrationService(Context ctx) {
		super(ctx);
		configuration.setSoapAction("ApplicationService.asmx");
	}

	/**
	 * Send the user registration data to the server
	 * 
	 * @return true if the server answered OK
	 */
	public boolean send(String userData)
			throws Exception {

		ArrayList<WebServiceCallProperty> properties = new ArrayList<WebServiceCallProperty>();

		// Prepare data
		properties.add(new WebServiceCallProperty("deviceId",
				SystemUtilities.getDeviceId(context)));
		properties.add(new WebServiceCallProperty("userData", userData));

		// Call the web service
		SoapObject response = this.callWebService(methodName, properties);

		// Parse the response
		if (response == null) {
			// Unknow error
			return false;
		} else {
			// Only an exact "OK" counts as success. A failed call gives false.
			String responseString = response.getProperty(0).toString();
			return responseString.equals("OK");
		}
	}
}
