/*
 * Uploads a file's bytes for a user account. The buffer becomes Base64 text and is sent with
 * email, password and file name to the BackupFile operation. The first property of the reply is
 * mapped to one of the int status constants below.
 */
package com.raldedor.febos_hp.framework.webservices.maintenance;

import android.content.Context;
import android.util.Base64;

import com.raldedor.febos_hp.framework.webservices.WebServiceBase;
import com.raldedor.febos_hp.framework.webservices.WebServiceCallProperty;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class BackupFile extends WebServiceBase {

	private static final String methodName = "BackupFile";

	public BackupFile(Context ctx) {
		super(ctx);
		// This must follow super(), which creates the configuration it changes.
		configuration.setSoapAction("ApplicationService.asmx");
	}

	/**
	 * 0 means success. 4 covers both a null response and reply text that matches none of the known
	 * answers.
	 */
	public static final int OK = 0;
	public static final int FAIL_REASON_WRONG_KEY = 1;
	public static final int FAIL_REASON_BADEMAIL = 2;
	public static final int FAIL_REASON_EXCEPTION = 3;
	public static final int FAIL_REASON_UNKNOW = 4;

	public int backupFile(String userEmail, String password, byte[] buffer,
			String fileName) throws Exception {

		ArrayList<WebServiceCallProperty> properties = new ArrayList<WebServiceCallProperty>();

		// The whole buffer is encoded in memory, and Base64.DEFAULT also adds line breaks to the
		// text.
		String bufferString = Base64.encodeToString(buffer, Base64.DEFAULT);

		// Prepare data
		properties.add(new WebServiceCallProperty("userEmail", userEmail));
		properties.add(new WebServiceCallProperty("password", password));
		properties.add(new WebServiceCallProperty("buffer", bufferString));
		properties.add(new WebServiceCallProperty("fileName", fileName));

		// Call the web service
		SoapObject response = this.callWebService(methodName, properties);

		// Parse the response
		if (response == null) {
			// Unknow error
			return FAIL_REASON_UNKNOW;
		} else {
			// Only the first property is read, and each match is exact and case-sensitive, so "ok"
			// returns FAIL_REASON_UNKNOW.
			String responseString = response.getProperty(0).toString();

			if (responseString.equals("OK"))
				return OK;

			if (responseString.equals("WRONG_KEY"))
				return FAIL_REASON_WRONG_KEY;

			if (responseString.equals("BAD_EMAIL"))
				return FAIL_REASON_BADEMAIL;

			if (responseString.equals("EXCEPTION"))
				return FAIL_REASON_EXCEPTION;

			// Response not recognized
			return FAIL_REASON_UNKNOW;
		}
	}
}
