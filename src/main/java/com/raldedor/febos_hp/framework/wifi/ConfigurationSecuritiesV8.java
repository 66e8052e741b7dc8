/*
 * Maps a WiFi network to one of four kind strings, read from a saved configuration's
 * key-management flags and first WEP key or from a scan result's capabilities text. setupSecurity
 * goes the other way: it writes a kind and a password into a WifiConfiguration.
 */
package com.raldedor.febos_hp.framework.wifi;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.AuthAlgorithm;
import android.net.wifi.WifiConfiguration.KeyMgmt;

/**
 * Security kinds of a WiFi network: OPEN, WEP, PSK (WPA/WPA2 personal) and EAP (enterprise).
 */
public class ConfigurationSecuritiesV8 extends ConfigurationSecurities {

	static final String OPEN = "OPEN";
	static final String WEP = "WEP";
	static final String PSK = "PSK";
	static final String EAP = "EAP";

	@Override
	public String getWifiConfigurationSecurity(WifiConfiguration config) {
		// PSK is checked first, so a config with both PSK and EAP flags counts as PSK.
		if (config.allowedKeyManagement.get(KeyMgmt.WPA_PSK))
			return PSK;
		if (config.allowedKeyManagement.get(KeyMgmt.WPA_EAP) || config.allowedKeyManagement.get(KeyMgmt.IEEE8021X))
			return EAP;
		return (config.wepKeys[0] != null) ? WEP : OPEN;
	}

	@Override
	public void setupSecurity(WifiConfiguration config, String security, String password) {
		// Clearing first drops the flags of any kind the config had before.
		config.allowedAuthAlgorithms.clear();
		config.allowedKeyManagement.clear();
		if (WEP.equals(security)) {
			config.allowedKeyManagement.set(KeyMgmt.NONE);
			config.allowedAuthAlgorithms.set(AuthAlgorithm.OPEN);
			config.allowedAuthAlgorithms.set(AuthAlgorithm.SHARED);
			if (password != null && password.length() > 0) {
				// 10 or 26 hex digits are a raw key, anything else an ASCII key in quotes
				boolean hex = (password.length() == 10 || password.length() == 26) && password.matches("[0-9A-Fa-f]*");
				// A 10-digit hex key such as 0123456789 is stored as it is, while "secret" is
				// stored wrapped in quotes.
				config.wepKeys[0] = hex ? password : '"' + password + '"';
			}
			config.wepTxKeyIndex = 0;
		} else if (PSK.equals(security)) {
			config.allowedKeyManagement.set(KeyMgmt.WPA_PSK);
			// Exactly 64 hex digits form a raw key; any other password is a passphrase in quotes.
			if (password != null && password.length() > 0)
				config.preSharedKey = password.matches("[0-9A-Fa-f]{64}") ? password : '"' + password + '"';
		} else if (EAP.equals(security)) {
			config.allowedKeyManagement.set(KeyMgmt.WPA_EAP);
			config.allowedKeyManagement.set(KeyMgmt.IEEE8021X);
		} else {
			// Any other kind string, null included, sets up an open network.
			config.allowedKeyManagement.set(KeyMgmt.NONE);
		}
	}

	@Override
	public String getScanResultSecurity(ScanResult scanResult) {
		// Null capabilities count as empty text, which gives OPEN.
		String capabilities = scanResult.capabilities == null ? "" : scanResult.capabilities;
		if (capabilities.contains(WEP))
			return WEP;
		if (capabilities.contains(PSK))
			return PSK;
		if (capabilities.contains(EAP))
			return EAP;
		return OPEN;
	}

	@Override
	public String getDisplaySecirityString(ScanResult scanResult) {
		String security = getScanResultSecurity(scanResult);
		if (PSK.equals(security))
			return "WPA/WPA2";
		return security;
	}

	@Override
	public boolean isOpenNetwork(String security) {
		return OPEN.equals(security);
	}
}
