/*
 * Downloads a stored backup. The request sends email, password and file name to GetBackupFile, and
 * the first reply property is decoded from Base64 into bytes.
 */
package com.raldedor.febos_hp.framework.webservices.maintenance;

import android.content.Context;
import android.util.Base64;

import com.raldedor.febos_hp.framework.webservices.WebServiceBase;
import com.raldedor.febos_hp.framework.webservices.WebServiceCallProperty;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class GetBackupFile extends WebServiceBase {

	private static final String methodName = "GetBackupFile";

	public GetBackupFile(Context ctx) {
		super(ctx);
		configuration.setSoapAction("ApplicationService.asmx");
	}

	/**
	 * Service returns a byte[] serialized in Base64 format
	 */
	public byte[] getBackupFile(String email, String password,
			String fileName) throws Exception {

		ArrayList<WebServiceCallProperty> properties = new ArrayList<WebServiceCallProperty>();

		// Prepare data
		properties.add(new WebServiceCallProperty("userEmail", email));
		// The email argument goes on the wire under the name "userEmail".
		properties.add(new WebServiceCallProperty("password", password));
		properties.add(new WebServiceCallProperty("fileName", fileName));

		// Call the web service
		SoapObject response = this.callWebService(methodName, properties);

		// Parse the response
		if (response == null) {
			// Unknow error
			return null;
		} else {
			// No status text is checked. Reply text that is not valid Base64 makes Base64.decode
			// throw IllegalArgumentException, which reaches the caller.
			String responseString = response.getProperty(0).toString();
			return Base64.decode(responseString, Base64.DEFAULT);
		}
	}
}
