package com.raldedor.febos_hp.activities.wizard;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldedor.febos_hp.FebosHpApplication;
import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.activities.startup.ActivityStartupCheck;
import com.raldedor.febos_hp.framework.remotedevice.DeviceManager;
import com.raldedor.febos_hp.framework.remotedevice.connectivity.Configuration;
import com.raldedor.febos_hp.framework.remotedevice.connectivity.ConnectionType;
import com.raldedor.febos_hp.framework.remotedevice.connectivity.RelayConnectionMode;
import com.raldedor.febos_hp.framework.remotedevice.connectivity.RemoteWiFiSettings;
import com.raldedor.febos_hp.framework.svg.SvgCache;
import com.raldedor.febos_hp.framework.utilities.LogBridge;
import com.raldedor.febos_hp.framework.utilities.SystemUtilities;
import com.raldedor.febos_hp.framework.wifi.WiFiConfigurationManager;
import com.raldedor.febos_hp.framework.wifi.WiFiSettings;
import com.raldedor.febos_hp.wizard.OnWizardPageConfirmation;
import com.raldedor.febos_hp.wizard.WizardActivity;

import java.net.ConnectException;
import java.security.SecureRandom;
import java.util.List;
import java.util.Random;

/**
 * Wizard page that sends the Wi-Fi credentials to the remote device.
 * Then it verifies if it can discover it on the network.
 *
 */
public class ActivityWiFiWizardIndirectSendAndVerify extends WizardActivity {

	// == Logging ==
	private static final String TAG = "ActivityWiFiWizardIndirectSendAndVerify";
	
	// == Controls ==
	private ImageView imageViewPicture;
	private TextView textViewWiFiCheckResponse;

	// == Wi-Fi ==
	private WifiManager wifiManager;
	
	// == Wizard Parameters ==
	private WiFiSettings eliosWifiConfigurationEdit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Should always be the first call.
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_wizard_wifi_indirect_verify);

		// Set the configuration from the manager.
		eliosWifiConfigurationEdit = WiFiConfigurationManager.getWifiConfigurationEdit();
		
		// No next page is set until verification succeeds, and the confirmation handler picks it
		// then. Both buttons stay off while the background task runs, so neither can be pressed
		// mid-send.
		wizardConfiguration.setNextActivityClass(null);
		setConfirmButtonEnabled(false);
		setCancelButtonEnabled(false);

		// == Setup UI ==

		// Find objects from XML resources.
		imageViewPicture = (ImageView) findViewById(R.id.imageViewPicture);
		
		// Set correct picture layer.
		SystemUtilities.setImageViewLayerType(imageViewPicture);
		
		// Set the SVG pictures from resources.
		imageViewPicture.setImageDrawable(

				SvgCache.getSvgPictureDrawable(
						getResources(), R.raw.wifi_wizard_search_wifi,
						0xFF000000, 0xFFEEEEEE));

		textViewWiFiCheckResponse = (TextView) findViewById(R.id.textViewWiFiCheckResponse);
				
		wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		
		// Send the credentials to the Android card and then try to discover the E4U.
		SendWiFiConfigurationAndDiscoverDevice sendWiFiConfigurationAndDiscoverDevice = 
				new SendWiFiConfigurationAndDiscoverDevice();
		// The task starts on every onCreate, so a recreated activity sends the PIN and settings
		// again.
		sendWiFiConfigurationAndDiscoverDevice.execute();
	}

	/*
	 * Returns a random integer between two values (both included). 
	 */
	public static int getRandomInteger(int min, int max) {
		// Both bounds are included, and min must not exceed max or an IllegalArgumentException is
		// thrown. The span is computed as a long so that Integer.MIN_VALUE..Integer.MAX_VALUE does
		// not overflow. For 10000..99999 the span is 90000, the fraction 0..89999 and the result
		// 10000..99999.
		final Random r = new SecureRandom();
	    if(min > max) {
	        throw new IllegalArgumentException("Start cannot exceed End.");
	    }
	    //get the range, casting to long to avoid overflow problems
	    long range = (long)max - (long)min + 1;
	    // compute a fraction of the range, 0 <= frac < range
	    long fraction = (long)(range * r.nextDouble());
	    return (int)(fraction + min);    
	}
	
	/**
	 * Sends the E4U defined Wi-Fi settings to the Android board and try to discover the E4U.
	 */
	private class SendWiFiConfigurationAndDiscoverDevice extends AsyncTask<Void, Integer, Integer> {

        // The constant values codes for the results.
		private static final int RESULT_CONFIGURATION_SEND_ERROR 	= 0;
		private static final int RESULT_NETWORK_ACTIVATION_ERROR 	= 1;
		private static final int RESULT_DISCOVERY_ERROR 			= 2;
		private static final int RESULT_COMPLETE 					= 3;
		private static final int RESULT_E4U_IN_TO_AP_MODE 			= 5;
		
		// The UI update constant values codes.
		private static final int UPDATE_UI_DISCOVERY_START = 1;
		
		// Max duration for the discovery and scan phases (in seconds).
		private static final int MAX_DISCOVERY_DURATION_SECONDS = 120;
		/**
		 * The scan phase runs only after the whole discovery phase has timed out, so a failing run
		 * lasts roughly 120 to 131 seconds.
		 */
		private static final int MAX_SCAN_DURATION_SECONDS = 10;
		
		@Override
		protected void onProgressUpdate(Integer... progressUpdateType) {
			switch(progressUpdateType[0]) {
				case UPDATE_UI_DISCOVERY_START:
					textViewWiFiCheckResponse.setText(getText(R.string.wifi_wizard_indirect_verify_seeking_e4u));
					
				break;
			}
		}

		// Enable the configured network matching the scan result.
		private boolean addNetworkAndActivate(ScanResult scanResult) {

			// List all Wi-Fi networks configured from user/system.
			List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
			
			WifiConfiguration wifiConfiguration = null;
			// Find if remote device is one.
			for( WifiConfiguration i : list ) {
				try {
					// Configured networks keep their SSID wrapped in double quotes, so the scanned
					// SSID is quoted before comparing.
					if(i.SSID != null && i.SSID.equals("\"" + scanResult.SSID + "\"")) {
						wifiConfiguration = i;
						break;                    
					}
				} catch(Exception e) {
					// Skip problematic networks.
				}
			}                

			// Returns false when no saved network matches. enableNetwork with true also tries to
			// disable every other configured network.
			if(wifiConfiguration == null) {
				
				return false;
			}
			
			// Enable the remote network.
			return wifiManager.enableNetwork(wifiConfiguration.networkId, true); 
		}

		@Override
		protected Integer doInBackground(Void... params) {

			boolean e4uInAPMode = false;
			
			try {
				// The SSID sent to the device is replaced with the indirect SSID shown in the UI.
				RemoteWiFiSettings remoteWiFiConfiguration = 
						eliosWifiConfigurationEdit.getRemoteWiFiConfiguration();
				// Set the UI seen SSID as SSID.
				remoteWiFiConfiguration.SSID = eliosWifiConfigurationEdit.getIndirectSSID();
				
				String PIN = "";
				
				try {
					// Keep the device PIN if valid, otherwise create a new one.
					try {
						PIN = DeviceManager.getRemoteDevice().getCommandHelper().getParameter("PIN");
						// A stored PIN is kept only if it parses as a number of at least 10000. A
						// missing or non-numeric value throws, and a value such as "42" is too
						// small. Both get a new PIN in 10000..99999.
						if(Long.valueOf(PIN) < 10000) PIN = String.valueOf(ActivityWiFiWizardIndirectSendAndVerify.getRandomInteger(10000, 99999));
					} catch(Exception e) {
						PIN = String.valueOf(ActivityWiFiWizardIndirectSendAndVerify.getRandomInteger(10000, 99999));
					}
					
					// Send the PIN and the Wi-Fi network data to the remote device.
					DeviceManager.getRemoteDevice().getCommandHelper().setParameter("PIN", PIN);
					
					
					// Only a ConnectException here maps to a send error with a retry dialog. Any
					// other exception skips to the outer catch and is reported as a discovery
					// error.
					DeviceManager.getRemoteDevice().getCommandHelper().setSetWiFiSettings(remoteWiFiConfiguration);

				} catch(ConnectException connectException) {
					
					// Error on sending.
					return RESULT_CONFIGURATION_SEND_ERROR;
				}

				// From here the settings count as delivered. The PIN is stored and the wizard is
				// marked complete before discovery, and the failure branches in onPostExecute set
				// it back to false.
				eliosWifiConfigurationEdit.setDeviceCheckPin(PIN);

				// Mark the installation wizard as complete.
				FebosHpApplication.getInstance().getLocalSettings().setInstallationWizardComplete(true);

				// Keep the indirect SSID.
				eliosWifiConfigurationEdit.setSSID(eliosWifiConfigurationEdit.getIndirectSSID());
				
				// With DHCP the device address is not known in advance, so it is cleared. With a
				// static setup the sent IP becomes the address to reach.
				if(remoteWiFiConfiguration.useDHCP) {
					eliosWifiConfigurationEdit.setUseStaticIp(false);
					eliosWifiConfigurationEdit.setRemoteDeviceAddress(null);
				} else {
					eliosWifiConfigurationEdit.setUseStaticIp(true);
					eliosWifiConfigurationEdit.setRemoteDeviceAddress(remoteWiFiConfiguration.ip);
				}			
				// Saving must come before the active configuration is loaded below. The restarted
				// device takes its serial code and SSID from that loaded configuration.
				eliosWifiConfigurationEdit.save(getApplicationContext());
				
				LogBridge.d(TAG, "WiFi edit configuration (saved):");
				LogBridge.d(TAG, eliosWifiConfigurationEdit.toString());

				// Load the saved settings into the active configuration.
				WiFiSettings activeWifiConfiguration = WiFiConfigurationManager.getActiveWifiConfiguration();
				activeWifiConfiguration.load(getApplicationContext());
				
				// Recreate the communicator.
				DeviceManager.stopRemoteDevice();

				// Launch a device, and try to communicate
				// using the TCP LAN protocol.
				Configuration configuration = new Configuration();
				configuration.addParameter("connectionType", ConnectionType.TCP_LAN);
				configuration.addParameter("serialCode", WiFiConfigurationManager.getActiveWifiConfiguration().getSerialCode());
				configuration.addParameter("wifiName", WiFiConfigurationManager.getActiveWifiConfiguration().getSSID());
				
				DeviceManager.startRemoteDevice(configuration);
				
				// canTalk(1) is polled with a 1.5 s pause for up to 120 s, so about 80 attempts at
				// most, plus the time each call takes.
				long discoveryStartMillis = System.currentTimeMillis();
				// Check every 1.5 seconds if E4U can be found.
				while(System.currentTimeMillis() - discoveryStartMillis < DateUtils.SECOND_IN_MILLIS * MAX_DISCOVERY_DURATION_SECONDS) {
					
					if(DeviceManager.getRemoteDevice().canTalk(1)) {
						LogBridge.d(TAG, "Success, can talk."); 
						// Return success.
						return RESULT_COMPLETE;
					}

					Thread.sleep((long)(DateUtils.SECOND_IN_MILLIS * 1.5d));
				}
				
				// Check if E4U is still on AP Mode.
				wifiManager.startScan();
				// Check for 10 seconds if E4U is detected.
				long scanStartMillis = System.currentTimeMillis();
				long scanElapsedMillis;
				// Scan results are read at least once, then about once a second for up to 10 s, or
				// until an access point named with the serial code appears. startScan is not
				// awaited, so early reads may hold an older scan.
				do {
					List<ScanResult> results = wifiManager.getScanResults();
					for (ScanResult result : results) {
						// If Access Point is detected (by name).
						if (result.SSID.equals("E4U-" + eliosWifiConfigurationEdit.getSerialCode())) {
							e4uInAPMode = true;
							break;
						}
					}
					scanElapsedMillis = System.currentTimeMillis() - scanStartMillis;
					Thread.sleep(DateUtils.SECOND_IN_MILLIS * 1);
				} while (scanElapsedMillis < DateUtils.SECOND_IN_MILLIS * MAX_SCAN_DURATION_SECONDS && !e4uInAPMode);
				if(e4uInAPMode) {
					// E4U go back to AP Mode, communication failed.
					LogBridge.d(TAG, "Error: E4U switched back to AP mode!");
					return RESULT_E4U_IN_TO_AP_MODE;
				}
			} catch (Exception e) {
				// Any other failure, including an interrupted sleep, is printed and ends as a
				// discovery error.
				e.printStackTrace();
			}

			LogBridge.d(TAG, "Possible failure, can't talk.");
			// Returns error.
			return RESULT_DISCOVERY_ERROR;
		}

        // Check configuration complete.
		@Override
		protected void onPostExecute(Integer result) {
			
			// A code not listed here leaves the page unchanged.
			switch(result) {
			
				case RESULT_COMPLETE:
					imageViewPicture.setImageDrawable(SvgCache.getSvgPictureDrawable(getResources(), R.raw.wifi_wizard_search_wifi_ok,
							0xFF000000, 0xFFEEEEEE));
					
					// Allow to confirm.
					setCancelButtonEnabled(false);
					setConfirmButtonEnabled(true);
					
					textViewWiFiCheckResponse.setText(getText(R.string.wifi_wizard_indirect_verify_success));
					textViewWiFiCheckResponse.setTextColor(0xFF48AC32);
					
					// Set the response that goes to the next activity.
					setOnWizardPageConfirmation(new OnWizardPageConfirmation()
					{
						@Override
						public boolean onWizardPageConfirmationOccours() {
							// Invalidate the device configuration.
							try {
								DeviceManager.getDeviceConfiguration().invalidate();
							} catch ( Exception e) {
								// Ignored.
							}
							// Get the correct final activity.
							wizardConfiguration.setNextActivityClass(ActivityStartupCheck.getCorrectActivityClass(getBaseContext()));
							goNextWizardActivity();
							return true;
						}
					});
					
					// Invalidate the device configuration.
					try {
						// The device configuration is invalidated both here and again on
						// confirmation, and errors are ignored both times.
						DeviceManager.getDeviceConfiguration().invalidate();
					} catch ( Exception e) {
						// Ignored.
					}
				break;
				
				case RESULT_DISCOVERY_ERROR:
					imageViewPicture.setImageDrawable(SvgCache.getSvgPictureDrawable(getResources(), R.raw.wifi_wizard_search_wifi_fail,
							0xFF000000, 0xFFEEEEEE));
					
					textViewWiFiCheckResponse.setText(getText(R.string.wifi_wizard_indirect_verify_network_error));
					
					// The installation wizard is not complete.
					FebosHpApplication.getInstance().getLocalSettings().setInstallationWizardComplete(false);
					
					// Close the communication.
					DeviceManager.stopRemoteDevice();
					
					// Allow only to cancel.
					setCancelButtonEnabled(true);
					setDisableConfirmationOnExit(true);
					setConfirmButtonEnabled(false);
					
					AlertDialog.Builder builder = new AlertDialog.Builder(ActivityWiFiWizardIndirectSendAndVerify.this);                        
	                // On yes, the active configuration is switched to relay ALWAYS_ON and saved,
	                // and the wizard is marked complete before aborting. On no, the page stays
	                // with only cancel enabled.
	                builder.setMessage(getResources().getString(R.string.wifi_wizard_indirect_verify_failed_try_4_cloud));
	                builder.setCancelable(false);
	                
	                builder.setPositiveButton(getResources().getString(R.string.activity_dialog_yes), new DialogInterface.OnClickListener() {
	                	public void onClick(DialogInterface dialog, int id) {
	                		// Set cloud communication and then leave the wizard.
							WiFiConfigurationManager.getActiveWifiConfiguration().setRelayConnectionMode(RelayConnectionMode.ALWAYS_ON);
	                		// The relay mode is saved on the active configuration, not on the edit
	                		// configuration saved earlier.
	                		WiFiConfigurationManager.getActiveWifiConfiguration().save(getApplicationContext());
	                		
	                		// The installation wizard it's complete.
	                		FebosHpApplication.getInstance().getLocalSettings().setInstallationWizardComplete(true);
	                		
	                		abortWizard();
	                	}
	                });

	                builder.setNegativeButton(getResources().getString(R.string.activity_dialog_no), new DialogInterface.OnClickListener() {
	                	public void onClick(DialogInterface dialog, int id) {
	                		setDisableConfirmationOnExit(true);
	                	}
					});

	                builder.show();
				break;

				// The current picture is kept and confirm stays disabled, so only cancel is
				// offered.
				case RESULT_NETWORK_ACTIVATION_ERROR:
					setCancelButtonEnabled(true);
					textViewWiFiCheckResponse.setText(getText(R.string.wifi_wizard_indirect_verify_network_error));
				break;
				
				case RESULT_CONFIGURATION_SEND_ERROR:
					
					// Ask the user to try again or cancel the installation.
					AlertDialog.Builder retryBuilder = new AlertDialog.Builder(ActivityWiFiWizardIndirectSendAndVerify.this);                        
	                retryBuilder.setMessage(getResources().getString(R.string.wifi_wizard_indirect_verify_settings_send_error_dialog_message));
	                retryBuilder.setCancelable(false);

	                retryBuilder.setPositiveButton(getResources().getString(R.string.activity_dialog_yes), new DialogInterface.OnClickListener() {
	                	public void onClick(DialogInterface dialog, int id) {
	                		// Try again.
	                		textViewWiFiCheckResponse.setText(getText(R.string.wifi_wizard_indirect_verify_checking));
	                		// A new task instance is needed because an AsyncTask can be executed
	                		// only once. The retry sends the PIN and settings again from the
	                		// start.
	                		SendWiFiConfigurationAndDiscoverDevice sendWiFiConfigurationAndDiscoverDevice = new SendWiFiConfigurationAndDiscoverDevice();
	            			sendWiFiConfigurationAndDiscoverDevice.execute();
	                	}
	                });

	                retryBuilder.setNegativeButton(getResources().getString(R.string.activity_dialog_no), new DialogInterface.OnClickListener() {
	                	public void onClick(DialogInterface dialog, int id) {
	                		// Exit out.
	                		setDisableConfirmationOnExit(true);
	                		abortWizard();
	                	}
					});

	                retryBuilder.show();
				break;
				
				// The device's own access point reappeared. The wizard is marked incomplete, and
				// the only choice left is to abort.
				case RESULT_E4U_IN_TO_AP_MODE:
					imageViewPicture.setImageDrawable(SvgCache.getSvgPictureDrawable(getResources(), R.raw.wifi_wizard_search_wifi_fail,
							0xFF000000, 0xFFEEEEEE));
					
					// The installation wizard is not complete.
					FebosHpApplication.getInstance().getLocalSettings().setInstallationWizardComplete(false);
					
					// Close the communication.
					DeviceManager.stopRemoteDevice();
					
					// Allow only to cancel.
					setCancelButtonEnabled(true);
					setDisableConfirmationOnExit(true);
					setConfirmButtonEnabled(false);
					
					AlertDialog.Builder ap_builder = new AlertDialog.Builder(ActivityWiFiWizardIndirectSendAndVerify.this);                        
					ap_builder.setMessage(getResources().getString(R.string.wifi_wizard_indirect_verify_failed_e4u_ap_mode));
					ap_builder.setCancelable(false);
					
					ap_builder.setPositiveButton(getResources().getString(R.string.activity_dialog_ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							abortWizard();
						}
					});

					ap_builder.show();
				break;
				
			}
		}
	}

}
