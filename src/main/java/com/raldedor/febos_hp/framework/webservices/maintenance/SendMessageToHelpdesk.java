/*
 * Sends a helpdesk message with the user's contact details, locale and device information, plus
 * the product's name, version and device information. All of it goes to the SendMessageToHelpdesk
 * operation. The result is true only when the server answers exactly "OK".
 */
package com.raldedor.febos_hp.framework.webservices.maintenance;

import android.content.Context;

import com.raldedor.febos_hp.framework.webservices.WebServiceBase;
import com.raldedor.febos_hp.framework.webservices.WebServiceCallProperty;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class SendMessageToHelpdesk extends WebServiceBase {

	private String methodName = "SendMessageToHelpdesk";

	public SendMessageToHelpdesk(Context ctx) {
		super(ctx);
		configuration.setSoapAction("ApplicationService.asmx");
	}

	/**
	 * Send the message to the helpdesk.
	 * 
	 * @return true if ok, else false
	 */
	public boolean send(String userName, String userEmail, String userPhone, String userLocale,
			String userDeviceInfo, String userDeviceId, String productName, String productVersion,
			String productDeviceInfo, String productDeviceId, String buffer)
			throws Exception {

		ArrayList<WebServiceCallProperty> properties = new ArrayList<WebServiceCallProperty>();

		// Prepare data
		properties.add(new WebServiceCallProperty("userName", userName));
		properties.add(new WebServiceCallProperty("userEmail", userEmail));
		properties.add(new WebServiceCallProperty("userPhone", userPhone));
		// Some wire names differ from the argument names: userLocale becomes "locale", productName
		// "appName", productVersion "appVersion", and buffer "message".
		properties.add(new WebServiceCallProperty("locale", userLocale));		
		properties.add(new WebServiceCallProperty("userDeviceInfo", userDeviceInfo));
		properties.add(new WebServiceCallProperty("userDeviceId", userDeviceId));
		properties.add(new WebServiceCallProperty("appName", productName));
		properties.add(new WebServiceCallProperty("appVersion", productVersion));
		properties.add(new WebServiceCallProperty("productDeviceInfo", productDeviceInfo));
		properties.add(new WebServiceCallProperty("productDeviceId", productDeviceId));
		// Sent as plain text, with no Base64 step unlike the file uploads.
		properties.add(new WebServiceCallProperty("message", buffer));
		

		// Call the web service
		SoapObject response = this.callWebService(methodName, properties);

		// Parse the response
		if (response == null) {
			// Unknow error
			return false;
		} else {
			// False covers both a failed call and any answer other than exact "OK".
			String responseString = response.getProperty(0).toString();
			return responseString.equals("OK");
		}
	}
}
