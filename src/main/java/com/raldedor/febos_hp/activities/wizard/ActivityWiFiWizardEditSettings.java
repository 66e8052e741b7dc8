/*
 * Wizard page where the user edits the Wi-Fi settings a remote device will use: network name,
 * password, security type and optional static IPv4 addressing. onCreate binds the views, prefills
 * the name and last password from WiFiConfigurationManager, and preselects security from the
 * chosen remote scan result, or forces the network section open when there is none. On page
 * confirmation, saveSettingsAndCheck reads the form into a RemoteWiFiSettings, validates it, shows
 * an alert for the first problem, and stores the result in the shared edit configuration. The IP
 * fields get an input filter that accepts only partial dotted quads with octets up to 255.
 */
package com.raldedor.febos_hp.activities.wizard;

import android.app.AlertDialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.framework.remotedevice.connectivity.RemoteWiFiScanResult;
import com.raldedor.febos_hp.framework.remotedevice.connectivity.RemoteWiFiSettings;
import com.raldedor.febos_hp.framework.wifi.WiFiConfigurationManager;
import com.raldedor.febos_hp.framework.wifi.WiFiSettings;
import com.raldedor.febos_hp.wizard.OnWizardPageConfirmation;
import com.raldedor.febos_hp.wizard.WizardActivity;

import java.io.UnsupportedEncodingException;

public class ActivityWiFiWizardEditSettings extends WizardActivity {

	private CheckBox checkBoxAdvancedSettings;
	private LinearLayout linearLayoutAdvancedSettings;
	private CheckBox checkBoxNetworkSettings;
	private LinearLayout linearLayoutNetworkSettings;
	/**
	 * When checked, DHCP is off and saveSettingsAndCheck requires all four static address fields
	 * to be non-empty.
	 */
	private CheckBox checkBoxcheckBoxNoDHCP;
	private LinearLayout linearLayoutNoDHCP;
	private TextView editTextWiFiName;
	private RadioButton radioSecurityNone;
	private RadioButton radioSecurityWep;
	private RadioButton radioSecurityWpa;
	private EditText editTextPassword;
	private EditText editTextDeviceIp;
	private EditText editTextGatewayIp;
	private EditText editTextNetworkMask;
	private EditText editTextDNS;
	private WifiManager wifiManager;
	/**
	 * Shared edit configuration from WiFiConfigurationManager; read for the selected scan result
	 * and written with the final settings.
	 */
	private WiFiSettings eliosWifiConfiguration;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wizard_wifi_settings);

		// Keeps the soft keyboard hidden when the page opens, even though editable fields are
		// present.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		eliosWifiConfiguration = WiFiConfigurationManager
				.getWifiConfigurationEdit();

		wizardConfiguration
				.setNextActivityClass(ActivityWiFiWizardIndirectSendAndVerify.class);

		linearLayoutAdvancedSettings = (LinearLayout) findViewById(R.id.linearLayoutAdvancedSettings);
		linearLayoutNetworkSettings = (LinearLayout) findViewById(R.id.linearLayoutNetworkSettings);
		linearLayoutNoDHCP = (LinearLayout) findViewById(R.id.linearLayoutNoDHCP);

		radioSecurityNone = (RadioButton) findViewById(R.id.radioSecurityNone);
		radioSecurityWep = (RadioButton) findViewById(R.id.radioSecurityWep);
		radioSecurityWpa = (RadioButton) findViewById(R.id.radioSecurityWpa);

		editTextWiFiName = (EditText) findViewById(R.id.editTextWiFiName);
		editTextPassword = (EditText) findViewById(R.id.editTextPassword);
		// If the user used again the wizard the latest password inserted is
		// loaded
		editTextPassword
				.setText(WiFiConfigurationManager.wizardLastWiFiPassword);

		editTextDeviceIp = (EditText) findViewById(R.id.editTextDeviceIp);
		setIPv4Filter(editTextDeviceIp);
		setKeyboardAction(editTextDeviceIp);

		editTextGatewayIp = (EditText) findViewById(R.id.editTextGatewayIp);
		setIPv4Filter(editTextGatewayIp);
		setKeyboardAction(editTextGatewayIp);

		editTextNetworkMask = (EditText) findViewById(R.id.editTextNetworkMask);
		setIPv4Filter(editTextNetworkMask);
		setKeyboardAction(editTextNetworkMask);

		editTextDNS = (EditText) findViewById(R.id.editTextDNS);
		setIPv4Filter(editTextDNS);
		setKeyboardAction(editTextDNS);

		checkBoxAdvancedSettings = (CheckBox) findViewById(R.id.checkBoxAdvancedSettings);
		checkBoxAdvancedSettings
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Unchecking collapses the section and also clears both nested checkboxes,
						// so a hidden static-IP or manual-security choice cannot stay in effect.
						if (isChecked == true) {
							linearLayoutAdvancedSettings
									.setVisibility(LinearLayout.VISIBLE);
						} else {
							linearLayoutAdvancedSettings
									.setVisibility(LinearLayout.GONE);
							checkBoxcheckBoxNoDHCP.setChecked(false);
							checkBoxNetworkSettings.setChecked(false);
						}
					}
				});

		checkBoxNetworkSettings = (CheckBox) findViewById(R.id.checkBoxNetworkSettings);
		checkBoxNetworkSettings
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked == true) {
							linearLayoutNetworkSettings
									.setVisibility(LinearLayout.VISIBLE);
						} else {
							linearLayoutNetworkSettings
									.setVisibility(LinearLayout.GONE);
						}
					}
				});

		checkBoxcheckBoxNoDHCP = (CheckBox) findViewById(R.id.checkBoxNoDHCP);
		checkBoxcheckBoxNoDHCP
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked == true) {
							linearLayoutNoDHCP.setVisibility(LinearLayout.VISIBLE);
						} else {
							linearLayoutNoDHCP.setVisibility(LinearLayout.GONE);
						}
					}
				});

		wifiManager = (WifiManager) getApplicationContext().getSystemService(
				Context.WIFI_SERVICE);
		// Turns the phone's Wi-Fi radio on as the page is created.
		wifiManager.setWifiEnabled(true);

		setOnWizardPageConfirmation(new OnWizardPageConfirmation() {
			@Override
			public boolean onWizardPageConfirmationOccours() {
				// Returns the negation of the check, so a failed validation yields true and a
				// passing one yields false.
				return !saveSettingsAndCheck();
			}
		});

		editTextWiFiName
				.setText(WiFiConfigurationManager.getWifiConfigurationEdit()
						.getIndirectSSID());

		RemoteWiFiScanResult selectedWifiScanResult = eliosWifiConfiguration
				.getRemoteScanResult();
		if (selectedWifiScanResult != null) {
			// "wpa" is tested before "wep", so a security string such as "[WPA2-PSK-CCMP]" selects
			// WPA; a string with neither substring counts as open.
			if (selectedWifiScanResult.getSecurity().toLowerCase()
					.contains("wpa")) {
				radioSecurityWpa.setChecked(true);
			} else if (selectedWifiScanResult.getSecurity().toLowerCase()
					.contains("wep")) {
				radioSecurityWep.setChecked(true);
			} else {
				radioSecurityNone.setChecked(true);
			}
		} else {
			// With no scan result there is nothing to infer security from, so both sections are
			// forced open and locked; saveSettingsAndCheck then always takes the typed-name
			// branch.
			checkBoxAdvancedSettings.setChecked(true);
			checkBoxAdvancedSettings.setEnabled(false);
			linearLayoutAdvancedSettings.setVisibility(LinearLayout.VISIBLE);
			checkBoxNetworkSettings.setChecked(true);
			checkBoxNetworkSettings.setEnabled(false);
			linearLayoutNetworkSettings.setVisibility(LinearLayout.VISIBLE);
		}
	}

	/**
	 * Returns true only if every check passes; checks run in a fixed order, and the first failure
	 * shows a single OK dialog (focusing the IP field when relevant) and returns false, so only
	 * one problem is reported at a time.
	 */
	public boolean saveSettingsAndCheck() {
		RemoteWiFiSettings rawWiFiSettings = new RemoteWiFiSettings();

		rawWiFiSettings.SSID = editTextWiFiName.getText().toString();
		rawWiFiSettings.password = editTextPassword.getText().toString();
		// The password is remembered before validation, so even a rejected entry is reloaded next
		// time the page opens.
		WiFiConfigurationManager.wizardLastWiFiPassword = rawWiFiSettings.password;
		rawWiFiSettings.useDHCP = (checkBoxcheckBoxNoDHCP.isChecked() == true) ? false : true;
		rawWiFiSettings.ip = editTextDeviceIp.getText().toString();
		rawWiFiSettings.gateway = editTextGatewayIp.getText().toString();
		rawWiFiSettings.networkMask = editTextNetworkMask.getText().toString();
		rawWiFiSettings.dns1 = editTextDNS.getText().toString();

		AlertDialog.Builder dialogbox = new AlertDialog.Builder(this);
		dialogbox.setCancelable(false);
		dialogbox.setPositiveButton(getResources()
				.getString(R.string.activity_dialog_ok), null);

		// Static fields are only checked for being non-empty here; their format is enforced while
		// typing by the IPv4 filter.
		if (rawWiFiSettings.useDHCP == false) {
			if (rawWiFiSettings.ip.trim().length() == 0) {
				editTextDeviceIp.requestFocus();
				dialogbox
						.setMessage(getResources()
								.getString(
										R.string.wifi_wizard_indirect_provide_valid_ip_address));
				dialogbox.show();
				return false;
			}
			if (rawWiFiSettings.gateway.trim().length() == 0) {
				editTextGatewayIp.requestFocus();
				dialogbox
						.setMessage(getResources()
								.getString(
										R.string.wifi_wizard_indirect_provide_valid_gateway_ip));
				dialogbox.show();
				return false;
			}
			if (rawWiFiSettings.networkMask.trim().length() == 0) {
				editTextNetworkMask.requestFocus();
				dialogbox
						.setMessage(getResources()
								.getString(
										R.string.wifi_wizard_indirect_provide_valid_netmask));
				dialogbox.show();
				return false;
			}
			if (rawWiFiSettings.dns1.trim().length() == 0) {
				editTextDNS.requestFocus();
				dialogbox
						.setMessage(getResources()
								.getString(
										R.string.wifi_wizard_indirect_provide_valid_dns));
				dialogbox.show();
				return false;
			}
		}

		// Security type: 0 = open, 1 = WEP, 2 = WPA, -1 = not selected
		if (checkBoxNetworkSettings.isChecked()) {
			rawWiFiSettings.SSID = editTextWiFiName.getText().toString();
			// The typed name is the one sent and saved.
			eliosWifiConfiguration.setIndirectSSID(rawWiFiSettings.SSID);
			// The value stays -1 only if no security radio button is checked, which triggers the
			// dialog below.
			rawWiFiSettings.securityType = -1;
			if (radioSecurityNone.isChecked())
				rawWiFiSettings.securityType = 0;
			if (radioSecurityWep.isChecked())
				rawWiFiSettings.securityType = 1;
			if (radioSecurityWpa.isChecked())
				rawWiFiSettings.securityType = 2;
			if (rawWiFiSettings.securityType == -1) {
				dialogbox
						.setMessage(getResources()
								.getString(
										R.string.wifi_wizard_indirect_select_wifi_security_type));
				dialogbox.show();
				return false;
			}
		} else {
			// Without manual settings, the name comes from getSSID rather than the text field, and
			// the security type is derived from the scan result using the same WPA-before-WEP
			// order as onCreate.
			rawWiFiSettings.SSID = WiFiConfigurationManager
					.getWifiConfigurationEdit().getSSID();
			RemoteWiFiScanResult selectedWifiScanResult = eliosWifiConfiguration
					.getRemoteScanResult();
			if (selectedWifiScanResult.getSecurity().toLowerCase()
					.contains("wpa")) {
				rawWiFiSettings.securityType = 2;
			} else if (selectedWifiScanResult.getSecurity().toLowerCase()
					.contains("wep")) {
				rawWiFiSettings.securityType = 1;
			} else {
				rawWiFiSettings.securityType = 0;
			}
		}

		// For WEP, a 5- or 13-character passphrase is hex-encoded first, e.g. "abcde" becomes
		// "6162636465", giving the 10 or 26 digits the length check expects; other security types
		// pass the password through unchanged.
		String wepPassword = rawWiFiSettings.password;
		if (rawWiFiSettings.securityType == 1) {
			if (wepPassword.length() == 5 || wepPassword.length() == 13) {
				wepPassword = convertToHex(wepPassword);
			}
			if (!(wepPassword.length() == 10 || wepPassword.length() == 26)) {
				dialogbox
						.setMessage(getResources()
								.getString(
										R.string.wifi_wizard_indirect_provide_wrong_wep_password));
				dialogbox.show();
				return false;
			}
			// Catches 10- or 26-character keys typed directly that contain non-hex characters.
			if (!wepPassword.matches("[0-9A-Fa-f]+")) {
				dialogbox
						.setMessage(getResources()
								.getString(
										R.string.wifi_wizard_indirect_provide_wrong_wep_password_chars));
				dialogbox.show();
				return false;
			}
		}
		rawWiFiSettings.password = wepPassword;

		// Reached only when every check passed, so the shared configuration never receives
		// settings that failed validation.
		eliosWifiConfiguration.setRemoteWiFiConfiguration(rawWiFiSettings);

		return true;
	}

	/**
	 * Concatenates Integer.toHexString of each byte of the string's US-ASCII encoding.
	 */
	private String convertToHex(String ascii) {
		// If the encoding is unavailable the array stays empty and the method returns an empty
		// string.
		byte[] ascibyte = new byte[0];
		try {
			ascibyte = ascii.getBytes("US-ASCII");
		} catch (UnsupportedEncodingException e) {
		}
		String hexString = "";
		String intHex = "";
		for (int i = 0; i < ascibyte.length; i++) {
			intHex = Integer.toHexString((int) ascibyte[i]);
			hexString += intHex;
		}
		return hexString;
	}

	private void setKeyboardAction(final EditText editText) {
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only an Enter key-down event hides the keyboard and is consumed; other editor
				// actions return false so the default handling runs.
				if (event != null
						&& (event.getAction() == KeyEvent.ACTION_DOWN)
						&& (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					InputMethodManager imm = (InputMethodManager) getBaseContext()
							.getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(editText.getWindowToken(),
							0);
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Installs a filter that rejects any single edit producing text that is not a valid prefix of
	 * a dotted-quad IPv4 address.
	 */
	private void setIPv4Filter(final EditText editText) {
		InputFilter filter = new InputFilter() {
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				// Pure deletions, where the inserted range is empty, are always allowed.
				if (end > start) {
					String destTxt = dest.toString();
					// Builds the full text as it would read after the edit, so the whole value is
					// checked rather than only the inserted characters.
					String resultingTxt = destTxt.substring(0, dstart)
							+ source.subSequence(start, end)
							+ destTxt.substring(dend);
					// The pattern allows one to four groups of one to three digits with an
					// optional trailing dot, e.g. "10.0." passes but "10..1" or "1.2.3.4.5" fail.
					if (!resultingTxt
							.matches("^\\d{1,3}"
									+ "(\\.(\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3})?)?)?)?)?)?")) {
						// Returning an empty string drops the insertion and leaves the field as it
						// was.
						return "";
					} else {
						String[] splits = resultingTxt.split("\\.");
						for (int i = 0; i < splits.length; i++) {
							if (Integer.valueOf(splits[i]) > 255) {
								return "";
							}
						}
					}
				}
				// Returning null accepts the input unchanged.
				return null;
			}
		};
		// Replaces any filters the field already had with this single one.
		editText.setFilters(new InputFilter[] { filter });
	}

}
