/*
 * Holds two process-wide WiFiSettings objects, one being edited and one in use, each created empty
 * on first request and shared from then on, plus two static strings the wizard fills in.
 */
package com.raldedor.febos_hp.framework.wifi;

public class WiFiConfigurationManager {

	private static WiFiSettings wifiConfigurationEdit = null;
	private static WiFiSettings currentWifiConfiguration = null;
	
	public static String wizardLastDeviceKeyCode = "";
	public static String wizardLastWiFiPassword = "";

	public static WiFiSettings getWifiConfigurationEdit() {
		if (wifiConfigurationEdit == null) {
			wifiConfigurationEdit = new WiFiSettings();
		}
		return wifiConfigurationEdit;
	}

	public static WiFiSettings getActiveWifiConfiguration(){
		if (currentWifiConfiguration == null) {
			currentWifiConfiguration = new WiFiSettings();
		}
		return currentWifiConfiguration;
	}

}
