/*
 * Sends one file's bytes to the RawFileUploader operation. Each upload carries the device id and
 * an upload session id. The result is true only when the server answers exactly "OK".
 */
package com.raldedor.febos_hp.framework.webservices.maintenance;

import android.content.Context;
import android.util.Base64;

import com.raldedor.febos_hp.framework.utilities.SystemUtilities;
import com.raldedor.febos_hp.framework.webservices.WebServiceBase;
import com.raldedor.febos_hp.framework.webservices.WebServiceCallProperty;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class RawFileUploader extends WebServiceBase {

	private String methodName = "RawFileUploader";

	public RawFileUploader(Context ctx) {
		super(ctx);
		configuration.setSoapAction("ApplicationService.asmx");
	}

	/**
	 * Upload the buffer on the server
	 * 
	 * @return true if the server answered OK
	 */
	public boolean rawUpdate(String sessionId, byte[] buffer, String fileName)
			throws Exception {

		ArrayList<WebServiceCallProperty> properties = new ArrayList<WebServiceCallProperty>();

		// The whole file is encoded in memory before any property is added.
		String bufferString = Base64.encodeToString(buffer, Base64.DEFAULT);

		// Prepare data
		properties.add(new WebServiceCallProperty("deviceId",
				SystemUtilities.getDeviceId(context)));
		// The session id groups uploads; RawUploadSession passes the same id here and to
		// NotifySessionUpload.
		properties.add(new WebServiceCallProperty("sessionId", sessionId));
		properties.add(new WebServiceCallProperty("buffer", bufferString));
		properties.add(new WebServiceCallProperty("fileName", fileName));

		// Call the web service
		SoapObject response = this.callWebService(methodName, properties);

		// Parse the response
		if (response == null) {
			// Unknow error
			return false;
		} else {
			// False covers both a failed call (null response) and any answer other than "OK".
			String responseString = response.getProperty(0).toString();
			return responseString.equals("OK");
		}
	}
}
