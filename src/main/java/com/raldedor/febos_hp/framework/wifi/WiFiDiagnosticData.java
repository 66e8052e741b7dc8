/*
 * Plain record of one connection's diagnostics: network, channel, both signal readings and both IP
 * addresses.
 */
package com.raldedor.febos_hp.framework.wifi;

public class WiFiDiagnosticData {

	public WifiConnectionType connectionType;

	public String wifiName;

	public int channel;

	public int androidSignal;

	public int deviceSignal;

	public String localIpAddress;

	public String remoteIpAddress;
}
