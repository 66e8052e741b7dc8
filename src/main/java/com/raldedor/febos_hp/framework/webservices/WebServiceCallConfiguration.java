package com.raldedor.febos_hp.framework.webservices;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Where a web service is called: the base URL (setting webServiceUrl, read at each call) joined
 * with the .asmx name that each service sets as its soap action, in the services' namespace.
 */
public class WebServiceCallConfiguration {

	public static final String NAMESPACE = "http://tempuri.org/";

	private static final String DEFAULT_URL = "https://services.vendor.example";

	private final Context context;
	private String soapAction = "";

	public WebServiceCallConfiguration(Context context) {
		this.context = context;
	}

	public String getNamespace() {
		return NAMESPACE;
	}

	public String getSoapAction() {
		return soapAction;
	}

	public void setSoapAction(String soapAction) {
		this.soapAction = soapAction;
	}

	public String getCompleteUrl() {
		String url = PreferenceManager.getDefaultSharedPreferences(context).getString("webServiceUrl", DEFAULT_URL);
		return url.endsWith("/") ? url + soapAction : url + "/" + soapAction;
	}
}
