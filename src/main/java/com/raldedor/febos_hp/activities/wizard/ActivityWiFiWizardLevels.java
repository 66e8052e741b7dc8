/*
 * Shows the phone's Wi-Fi signal strength next to the remote E4U's on one wizard page, all set up
 * once in onCreate. It reads the edit settings that WiFiConfigurationManager shares across wizard
 * pages and points the wizard at the edit-settings page. It then converts the phone's current RSSI
 * and the RSSI stored in the remote scan result into levels 0 to 4. Each level picks an icon, a
 * title and an info text. The local side looks these up in arrays and the remote side uses a
 * switch, and Wi-Fi is then switched on.
 */
package com.raldedor.febos_hp.activities.wizard;

import android.content.Context;
import android.graphics.drawable.PictureDrawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.framework.remotedevice.connectivity.RemoteWiFiScanResult;
import com.raldedor.febos_hp.framework.svg.SvgCache;
import com.raldedor.febos_hp.framework.utilities.LogBridge;
import com.raldedor.febos_hp.framework.utilities.SystemUtilities;
import com.raldedor.febos_hp.framework.wifi.WiFiConfigurationManager;
import com.raldedor.febos_hp.framework.wifi.WiFiSettings;
import com.raldedor.febos_hp.wizard.WizardActivity;

/**
 * Internal wizard activity that shows the Wi-Fi signal level of the E4U next to the smartphone's one.
 *
 */
public class ActivityWiFiWizardLevels extends WizardActivity {

	// == Logging ==
	private static final String TAG = "ActivityWiFiWizardLevels";
	
	// == Wizard Parameters ==
	private WiFiSettings eliosWifiConfiguration;
	
	/**
	 * All work happens here and nothing refreshes later, so both indicators show the signal as it
	 * was when the page opened.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Should always be the first call.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wizard_wifi_levels);

		// Set the configuration from the manager.
		eliosWifiConfiguration = WiFiConfigurationManager.getWifiConfigurationEdit();
		// Set before any view work, so confirming this page always leads to the edit-settings page
		// whatever levels are shown.
		wizardConfiguration.setNextActivityClass(ActivityWiFiWizardEditSettings.class);
		
		// == Setup UI ==
		
		// Find objects from XML resources.		
		ImageView imageViewAPAndroid = (ImageView) findViewById(R.id.imageViewAPAndroid);
		// Set correct picture layer.
		SystemUtilities.setImageViewLayerType(imageViewAPAndroid);

		ImageView imageViewAPE4U = (ImageView) findViewById(R.id.imageViewAPE4U);
		// Set correct picture layer.
		SystemUtilities.setImageViewLayerType(imageViewAPE4U);

		ImageView imageViewRemoteConnectivityQuality = (ImageView) findViewById(R.id.imageViewRemoteConnectivityQuality);
		// Set correct picture layer.
		SystemUtilities.setImageViewLayerType(imageViewRemoteConnectivityQuality);
		ImageView imageLocalConnectivityQuality = (ImageView) findViewById(R.id.imageViewLocalConnectivityQuality);
		// Set correct picture layer.
		SystemUtilities.setImageViewLayerType(imageLocalConnectivityQuality);

		TextView textViewRemoteConnectivityQuality = (TextView) findViewById(R.id.textViewRemoteConnectivityQuality);
		TextView textViewLocalConnectivityQuality = (TextView) findViewById(R.id.textViewLocalConnectivityQuality);

		TextView textViewRemoteConnectivityQualityInfo = (TextView) findViewById(R.id.textViewRemoteConnectivityQualityInfo);
		TextView textViewLocalConnectivityQualityInfo = (TextView) findViewById(R.id.textViewLocalConnectivityQualityInfo);

		// Fill in the correct informations, pictures and text by signal level.
		
		// Set the SVG pictures from resources.
		imageViewAPAndroid.setImageDrawable(
				SvgCache.getSvgPictureDrawable(getResources(),
						R.raw.wifi_wizard_ap_android, 0xFF000000, 0xFFEEEEEE));
		
		// Set the SVG pictures from resources.
		imageViewAPE4U.setImageDrawable(
				SvgCache.getSvgPictureDrawable(getResources(),
						R.raw.wifi_wizard_ap_e4u, 0xFF000000, 0xFFEEEEEE));
		
		// Load the graphical resources.  
		PictureDrawable level0 = SvgCache.getSvgPictureDrawable(getResources(), R.raw.wifi_level_0, 0xFF000000, 0xFFEEEEEE);
		// These five drawables serve both indicators, so when both levels are equal the same
		// PictureDrawable instance is set on two image views.
		PictureDrawable level1 = SvgCache.getSvgPictureDrawable(getResources(), R.raw.wifi_level_1, 0xFF000000, 0xFFEEEEEE);
		PictureDrawable level2 = SvgCache.getSvgPictureDrawable(getResources(), R.raw.wifi_level_2, 0xFF000000, 0xFFEEEEEE);
		PictureDrawable level3 = SvgCache.getSvgPictureDrawable(getResources(), R.raw.wifi_level_3, 0xFF000000, 0xFFEEEEEE);
		PictureDrawable level4 = SvgCache.getSvgPictureDrawable(getResources(), R.raw.wifi_level_4, 0xFF000000, 0xFFEEEEEE);

		// Get the remote scan result.
		RemoteWiFiScanResult apScanResult = eliosWifiConfiguration.getRemoteScanResult();
		
		// Compute the signal level by the smartphone.
		final int localSignalLevel = WifiManager.calculateSignalLevel(
				((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getRssi(), 5);
		// It uses the same 0..4 scale as the remote level below. The remote scan
		// result must be set, since getRSSI is called on it without a null check.
		LogBridge.d(TAG, "Local WiFi signal level: " + localSignalLevel);
		
		// The three arrays are parallel and indexed by signal level, so each must list its five
		// entries in order 0 to 4. Example: an RSSI at or below -100 dBm gives level 0, which
		// selects level0, wifi_wizard_levels_0 and wifi_wizard_levels_0_info.
		PictureDrawable[] levelDrawables = { level0, level1, level2, level3, level4 };
		int[] levelTitles = { R.string.wifi_wizard_levels_0, R.string.wifi_wizard_levels_1, R.string.wifi_wizard_levels_2, R.string.wifi_wizard_levels_3, R.string.wifi_wizard_levels_4 };
		int[] levelInfos = { R.string.wifi_wizard_levels_0_info, R.string.wifi_wizard_levels_1_info, R.string.wifi_wizard_levels_2_info, R.string.wifi_wizard_levels_3_info, R.string.wifi_wizard_levels_4_info };
		// The index is always in range because calculateSignalLevel with 5 levels returns only 0
		// to 4; a larger level count would need longer arrays.
		imageLocalConnectivityQuality.setImageDrawable(levelDrawables[localSignalLevel]);
		textViewLocalConnectivityQuality.setText(getBaseContext().getText(levelTitles[localSignalLevel]));
		textViewLocalConnectivityQualityInfo.setText(getBaseContext().getText(levelInfos[localSignalLevel]));

		// Compute the signal level by the E4U.
		final int remoteSignalLevel = WifiManager.calculateSignalLevel(apScanResult.getRSSI(), 5);  
		// This level is computed from a scan taken by the remote device, held in the edit
		// settings, so it can differ from the phone's level even at the same spot.
		LogBridge.d(TAG, "Remote WiFi signal level: " + remoteSignalLevel);
		
		
		// The same level-to-resource mapping as the arrays above, written out case by case, so any
		// change to a level's picture or text must be made in both places. No default case exists,
		// so a value outside 0 to 4 would leave the remote views as the layout defines them.
		switch(remoteSignalLevel) {
			case 0:
				imageViewRemoteConnectivityQuality.setImageDrawable(level0);
				textViewRemoteConnectivityQuality.setText(getBaseContext().getText(R.string.wifi_wizard_levels_0));
				textViewRemoteConnectivityQualityInfo.setText(getBaseContext().getText(R.string.wifi_wizard_levels_0_info));
			break;
			case 1:
				imageViewRemoteConnectivityQuality.setImageDrawable(level1);
				textViewRemoteConnectivityQuality.setText(getBaseContext().getText(R.string.wifi_wizard_levels_1));
				textViewRemoteConnectivityQualityInfo.setText(getBaseContext().getText(R.string.wifi_wizard_levels_1_info));
			break;
			case 2:
				imageViewRemoteConnectivityQuality.setImageDrawable(level2);
				textViewRemoteConnectivityQuality.setText(getBaseContext().getText(R.string.wifi_wizard_levels_2));
				textViewRemoteConnectivityQualityInfo.setText(getBaseContext().getText(R.string.wifi_wizard_levels_2_info));
			break;
			case 3:
				imageViewRemoteConnectivityQuality.setImageDrawable(level3);
				textViewRemoteConnectivityQuality.setText(getBaseContext().getText(R.string.wifi_wizard_levels_3));
				textViewRemoteConnectivityQualityInfo.setText(getBaseContext().getText(R.string.wifi_wizard_levels_3_info));
			break;
			case 4:
				imageViewRemoteConnectivityQuality.setImageDrawable(level4);
				textViewRemoteConnectivityQuality.setText(getBaseContext().getText(R.string.wifi_wizard_levels_4));
				textViewRemoteConnectivityQualityInfo.setText(getBaseContext().getText(R.string.wifi_wizard_levels_4_info));
			break;
		}
		
		// A second WifiManager lookup, separate from the one used for the local RSSI. It runs only
		// after every view has been filled.
		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// The boolean result of setWifiEnabled is not checked, so the page looks the same whether
		// or not Wi-Fi could be enabled.
		wifiManager.setWifiEnabled(true);
	}
}
