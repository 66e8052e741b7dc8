/*
 * Abstract strategy for reading and applying Wi-Fi security on platform configurations and scan
 * results; callers get an instance through the factory, which always returns the
 * ConfigurationSecuritiesV8 implementation.
 */
package com.raldedor.febos_hp.framework.wifi;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;

abstract public class ConfigurationSecurities {

	static public ConfigurationSecurities newInstance() {

		return new ConfigurationSecuritiesV8();
	}

	abstract public String getWifiConfigurationSecurity(WifiConfiguration config);

	abstract public void setupSecurity(WifiConfiguration config, String security, String password);

	abstract public String getScanResultSecurity(ScanResult scanResult);

	abstract public String getDisplaySecirityString(ScanResult scanResult);

	abstract public boolean isOpenNetwork(String security);
}
