/*
 * Holds one remote device's Wi-Fi connection settings, written to the default shared preferences
 * by save, read back by load and reset to defaults by create. Many setters raise the changing
 * flag, which only save, load and create clear, while needSave is raised by callers and cleared
 * only by save. The scan results, remote configuration, security, user network id and indirect
 * network name live only in memory and are never written to preferences.
 */
package com.raldedor.febos_hp.framework.wifi;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.preference.PreferenceManager;

import com.raldedor.febos_hp.framework.remotedevice.connectivity.RelayConnectionMode;
import com.raldedor.febos_hp.framework.remotedevice.connectivity.RemoteWiFiScanResult;
import com.raldedor.febos_hp.framework.remotedevice.connectivity.RemoteWiFiSettings;

public class WiFiSettings {

	private String serialCode;

	private String SSID;

	private String indirectSSID;

	private String password;

	private WifiConnectionType connectionType;

	private String security;
	
	private String userWiFiId;

	private String remoteDeviceAddress;

	private String remoteDevicePort;

	private String remoteDeviceType;

	private boolean useStaticIp;

	private boolean useAlternativeIpAddress;

	private String alternativeIpAddress;

	/**
	 * Raised by the setters that call setIsChanging, even when the new value equals the old one.
	 */
	private boolean changing = false;

	/**
	 * Raised only by callers through setNeedSave; load and create leave it as it was.
	 */
	private boolean needSave = false;

	private String deviceCheckPin;
	
	private ScanResult localScanResult;
	
	private RemoteWiFiSettings remoteWiFiConfiguration;

	private RemoteWiFiScanResult remoteScanResult;

	private RelayConnectionMode relayConnectionMode;
	private int compatibilityLevel;
	
	public void setNeedSave(boolean need) {
		needSave = need;
	}

	public boolean getNeedSave() {
		return needSave;
	}

	public boolean isChanging() {
		return changing;
	}

	private void setIsChanging() {
		changing = true;
	}

	
	public int getCompatibilityLevel() {
		return compatibilityLevel;
	}

	/**
	 * Does not raise the changing flag, unlike most setters, yet save still persists the value.
	 */
	public void setCompatibilityLevel(int compatibilityLevel) {
		this.compatibilityLevel = compatibilityLevel;
	}
		
	public RemoteWiFiSettings getRemoteWiFiConfiguration() {
		return remoteWiFiConfiguration;
	}

	public void setRemoteWiFiConfiguration(RemoteWiFiSettings remoteWiFiConfiguration) {
		
		this.remoteWiFiConfiguration = remoteWiFiConfiguration;
		
		setIsChanging();
	}

	public RemoteWiFiScanResult getRemoteScanResult() {
		return remoteScanResult;
	}

	public void setRemoteScanResult(RemoteWiFiScanResult remoteScanResult) {
		
		this.remoteScanResult = remoteScanResult;
		
		setIsChanging();
	}

	public String getSerialCode() {
		return serialCode;
	}

	public void setSerialCode(String serialCode) {
		
		this.serialCode = serialCode;
		
		setIsChanging();
	}

	public String getSSID() {
		return SSID;
	}

	public void setSSID(String SSID) {
		
		this.SSID = SSID;
		
		setIsChanging();
	}

	public String getIndirectSSID() {
		
		return indirectSSID;
	}

	/**
	 * Leaves the changing flag alone, and the value is neither saved nor loaded, so it lasts only
	 * as long as this object.
	 */
	public void setIndirectSSID(String indirectSSID) {
		
		this.indirectSSID = indirectSSID;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		
		this.password = password;
		
		setIsChanging();
	}

	public WifiConnectionType getConnectionType() {
		return connectionType;
	}

	public void setConnectionType(WifiConnectionType connectionType) {
		
		this.connectionType = connectionType;
		
		setIsChanging();
	}

	
	public String getUserWiFiId() {
		return userWiFiId;
	}

	public void setUserWiFiId(String userWiFiId) {

		this.userWiFiId = userWiFiId;
		
		setIsChanging();
	}

	public String getRemoteDeviceAddress() {
		return remoteDeviceAddress;
	}

	public void setRemoteDeviceAddress(String remoteDeviceAddress) {
		
		this.remoteDeviceAddress = remoteDeviceAddress;
		
		setIsChanging();
	}

	public String getRemoteDevicePort() {
		return remoteDevicePort;
	}

	public void setRemoteDevicePort(String remoteDevicePort) {
		
		this.remoteDevicePort = remoteDevicePort;
		
		setIsChanging();
	}

	public String getRemoteDeviceType() {
		return remoteDeviceType;
	}

	/**
	 * Persisted by save but, unlike the address and port setters, does not raise the changing
	 * flag; the same holds for deviceCheckPin and relayConnectionMode below.
	 */
	public void setRemoteDeviceType(String remoteDeviceType) {
		
		this.remoteDeviceType = remoteDeviceType;
	}

	public boolean getUseStaticIp() {
		return useStaticIp;
	}

	public void setUseStaticIp(boolean useStaticIp) {
		
		this.useStaticIp = useStaticIp;
		
		setIsChanging();
	}

	
	public String getDeviceCheckPin() {
		return deviceCheckPin;
	}

	public void setDeviceCheckPin(String deviceCheckPin) {
		
		this.deviceCheckPin = deviceCheckPin;
	}

	public RelayConnectionMode getRelayConnectionMode() {
		return relayConnectionMode;
	}

	public void setRelayConnectionMode(RelayConnectionMode relayConnectionMode) {
		
		this.relayConnectionMode = relayConnectionMode;
	}

	
	/**
	 * Converts the decimal id to lowercase hex without padding, e.g. "255" gives "ff" and "-1"
	 * gives "ffffffff"; a non-numeric id makes parseInt throw NumberFormatException.
	 */
	public String getWiFiHexId() {
		
		if (userWiFiId == null) return null;
		
		int id = Integer.parseInt(userWiFiId);
		
		String hexaId = Integer.toHexString(id);
		
		return hexaId;		
	}
		
	/**
	 * Writes the persisted fields under fixed keys, then clears both flags; connectionType and
	 * relayConnectionMode must be non-null, or the getValue and getCode calls throw
	 * NullPointerException.
	 */
	public void save(Context context) {
		// Save into the preferences
		SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = setting.edit();
		editor.putString("remoteDeviceAddress", this.remoteDeviceAddress);
		editor.putString("remoteDevicePort", this.remoteDevicePort);
		editor.putString("remoteDeviceType", this.remoteDeviceType);
		editor.putBoolean("useStaticIp", this.useStaticIp);
		// Stored as the enum id, which load turns back into a constant by indexing values(), so
		// ids must keep matching ordinals.
		editor.putInt("wifiConnectionType", this.connectionType.getValue());
		editor.putString("networkSSID", this.SSID);
		editor.putString("serialCode", this.serialCode);
		editor.putString("wiFiPassword", this.password);
		editor.putBoolean("useAlternativeIpAddress", this.useAlternativeIpAddress);
		editor.putString("alternativeIpAddress", this.alternativeIpAddress);
		editor.putInt("compatibilityLevel", this.compatibilityLevel);
		editor.putString("deviceCheckPin", this.deviceCheckPin);
		editor.putInt("relayConnectionMode", this.relayConnectionMode.getCode());
		// commit writes before returning, so the flags below are cleared only after the write
		// attempt.
		editor.commit();

		changing = false;
		needSave = false;
	}

	/**
	 * Sets the persisted fields to the defaults load uses for missing keys, except connectionType,
	 * which is NOT_CONFIGURED here; compatibilityLevel, userWiFiId, security, needSave and the
	 * scan results keep their current values.
	 */
	public void create() {
		this.remoteDeviceAddress = null;
		this.useStaticIp = false;
		this.remoteDevicePort = "5001";
		this.remoteDeviceType =  "Elios4you";
		this.connectionType =  WifiConnectionType.NOT_CONFIGURED;
		this.SSID = "E4U";
		this.serialCode = "---";
		this.password = null;
		this.indirectSSID = null;
		this.useAlternativeIpAddress = false;
		this.alternativeIpAddress = null;
		this.changing = false;
		this.deviceCheckPin = "";
		this.relayConnectionMode = RelayConnectionMode.AUTO;
	}

	public void load(Context context) {

		SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(context);
		remoteDeviceAddress = setting.getString("remoteDeviceAddress", null);
		remoteDevicePort = setting.getString("remoteDevicePort", "5001");
		remoteDeviceType = setting.getString("remoteDeviceType", "Elios4you");
		this.useStaticIp = setting.getBoolean("useStaticIp", false);
		// A stored value outside 0 to 2 makes the values() lookup throw
		// ArrayIndexOutOfBoundsException.
		connectionType = WifiConnectionType.values()[setting.getInt("wifiConnectionType", WifiConnectionType.NOT_CONFIGURED.getValue())];
		SSID = setting.getString("networkSSID", "E4U");
		// Double quotes are stripped, e.g. a stored "\"ABC\"" becomes "ABC".
		serialCode = setting.getString("serialCode", "---").replace("\"", "");
		password = setting.getString("wiFiPassword", null);
		useAlternativeIpAddress = setting.getBoolean("useAlternativeIpAddress", false);
		alternativeIpAddress = setting.getString("alternativeIpAddress", null);
		this.compatibilityLevel = setting.getInt("compatibilityLevel", 0);
		this.deviceCheckPin = setting.getString("deviceCheckPin", "");
		// The stored code is used directly as an index into values(), as with connectionType.
		this.relayConnectionMode = RelayConnectionMode.values()[setting.getInt("relayConnectionMode", RelayConnectionMode.AUTO.getCode())];
		
		changing = false;
		
		
		// These five reads repeat the ones above and win because they come last; only the
		// connectionType default differs, so a missing key yields DIRECT rather than
		// NOT_CONFIGURED.
		remoteDeviceAddress = setting.getString("remoteDeviceAddress", null);
		remoteDevicePort = setting.getString("remoteDevicePort", "5001");
		connectionType = WifiConnectionType.values()[setting.getInt("wifiConnectionType", WifiConnectionType.DIRECT.getValue())];
		SSID = setting.getString("networkSSID", "E4U");
		serialCode = setting.getString("serialCode", "---").replace("\"", "");
	}

	/**
	 * Masks the password as "<null>", "<empty>" or a single "*" whatever its length;
	 * remoteDeviceType and the memory-only fields are left out.
	 */
	@Override
	public String toString() {
		String s = "";
		s = "remoteDeviceAddress       : " + remoteDeviceAddress;
		s += "\nremoteDevicePort         : " + remoteDevicePort;
		s += "\nuseStaticIp              : " + String.valueOf(useStaticIp);
		s += "\nconnectionType           : " + connectionType;
		s += "\nSSID                     : " + SSID;
		s += "\nserialCode               : " + serialCode;
		if(password != null) {
			s += "\npassword                 : " + String.valueOf((password.length() == 0) ? "<empty>" : "*");
		} else {
			s += "\npassword                 : " + "<null>";			
		}
		s += "\nuseAlternativeIpAddress  : " + String.valueOf(useAlternativeIpAddress);
		s += "\nalternativeIpAddress     : " + alternativeIpAddress;
		s += "\ndeviceCheckPin           : " + deviceCheckPin;
		s += "\nrelayConnectionMode     : " + relayConnectionMode;
		s += "\ncompatibilityLevel       : " + String.valueOf(compatibilityLevel);

		return s;
	}
	
	
	/**
	 * Held only in memory: save, load and create never touch it, and setting it does not raise the
	 * changing flag.
	 */
	public void setSecurity(String security) {
		this.security = security;
	}
	
	
	public String getSecurity() {
		
		return this.security;
	}

}
