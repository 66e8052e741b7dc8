/*
 * Asks the server whether a named backup exists for a user. The request sends email, password and
 * file name to the ExistBackupFile operation. A yes/no answer or a failure reason comes back as
 * one int.
 */
package com.raldedor.febos_hp.framework.webservices.maintenance;

import android.content.Context;

import com.raldedor.febos_hp.framework.webservices.WebServiceBase;
import com.raldedor.febos_hp.framework.webservices.WebServiceCallProperty;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class ExistsBackupFile extends WebServiceBase {

	/**
	 * This is the operation name sent to the server, and it differs from the class name.
	 */
	private static final String methodName = "ExistBackupFile";

	public ExistsBackupFile(Context ctx) {
		super(ctx);
		configuration.setSoapAction("ApplicationService.asmx");
	}

	/**
	 * 5 and 6 do not overlap the failure codes 1 to 4, so one int can carry either an answer or a
	 * failure.
	 */
	public final static int RESPONSE_TRUE = 5;
	public final static int RESPONSE_FALSE = 6;

	/**
	 * The same values as the BackupFile constants of the same names.
	 */
	public static final int FAIL_REASON_WRONG_KEY = 1;
	public static final int FAIL_REASON_BADEMAIL = 2;
	public static final int FAIL_REASON_EXCEPTION = 3;
	public static final int FAIL_REASON_UNKNOW = 4;

	public int existsBackupFile(String userEmail, String password,
			String fileName) throws Exception {

		ArrayList<WebServiceCallProperty> properties = new ArrayList<WebServiceCallProperty>();

		// Prepare data
		properties.add(new WebServiceCallProperty("userEmail", userEmail));
		properties.add(new WebServiceCallProperty("password", password));
		properties.add(new WebServiceCallProperty("fileName", fileName));

		// Call the web service
		SoapObject response = this.callWebService(methodName, properties);

		// Parse the response
		if (response == null) {
			// Unknow error
			return FAIL_REASON_UNKNOW;
		} else {
			// Exact, case-sensitive matches on the first property; any other text falls to
			// FAIL_REASON_UNKNOW.
			String responseString = response.getProperty(0).toString();

			if (responseString.equals("TRUE"))
				return RESPONSE_TRUE;

			if (responseString.equals("FALSE"))
				return RESPONSE_FALSE;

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
