/*
 * Has the device scan for the user's home network and moves the wizard on when that network is
 * seen. On creation it draws an SVG illustration, takes the WiFi settings being edited and starts
 * the scan task. The task's pre-execute step starts a direct TCP connection to the device using
 * the serial code and the configured "address:port". It then shows a progress dialog that cannot
 * be cancelled. The background step keeps asking the device for visible networks until one matches
 * the indirect SSID or 30 seconds pass. Success goes to the levels step; failure or error offers a
 * rescan, an abort or manual settings.
 */
package com.raldedor.febos_hp.activities.wizard;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;

import com.raldedor.febos_hp.FebosHpApplication;
import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.framework.dialogs.CustomProgressDialog;
import com.raldedor.febos_hp.framework.remotedevice.DeviceManager;
import com.raldedor.febos_hp.framework.remotedevice.connectivity.Configuration;
import com.raldedor.febos_hp.framework.remotedevice.connectivity.ConnectionType;
import com.raldedor.febos_hp.framework.remotedevice.connectivity.RemoteWiFiScanResult;
import com.raldedor.febos_hp.framework.svg.SvgCache;
import com.raldedor.febos_hp.framework.utilities.SystemUtilities;
import com.raldedor.febos_hp.framework.wifi.WiFiConfigurationManager;
import com.raldedor.febos_hp.framework.wifi.WiFiSettings;
import com.raldedor.febos_hp.network.connectivity.E4UConnectivityManager;
import com.raldedor.febos_hp.wizard.WizardActivity;

public class ActivityWiFiWizardCheckNetworkVisibility extends WizardActivity
{
	/**
	 * Settings shared with the other wizard steps; its indirect SSID is the scan target, and it
	 * receives the matching scan result.
	 */
	private WiFiSettings eliosWifiConfiguration;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_wizard_wifi_check_network_visibility);

		ImageView imageViewPicture = (ImageView) findViewById(R.id.imageViewPicture);
		SystemUtilities.setImageViewLayerType(imageViewPicture);
		imageViewPicture.setImageDrawable(SvgCache.getSvgPictureDrawable(this.getResources(), R.raw.wifi_wizard_search_wifi, 0xFF000000, 0xFFEEEEEE));

		this.eliosWifiConfiguration = WiFiConfigurationManager.getWifiConfigurationEdit();

		new CheckWiFiAvailabilityForE4U().execute();
	}

	/**
	 * Returns one of three codes: found, not found within the time limit, or error if an exception
	 * ended the scan.
	 */
	private class CheckWiFiAvailabilityForE4U extends AsyncTask<Void, Integer, Integer>
	{
		private static final int SCAN_RESULT_FOUND = 1;
		private static final int SCAN_RESULT_NOT_FOUND = 2;
		private static final int SCAN_RESULT_ERROR = 3;
		/**
		 * Also the progress dialog's maximum, so progress is counted in whole elapsed seconds.
		 */
		private static final int MAX_SCAN_DURATION_SECONDS = 30;

		private ProgressDialog scanProgressDialog;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			setCancelButtonEnabled(false);
			setConfirmButtonEnabled(false);

			try
			{

				Configuration deviceConfiguration = new Configuration();
				deviceConfiguration.addParameter("connectionType", ConnectionType.TCP_DIRECT);
				deviceConfiguration.addParameter("serialCode", WiFiConfigurationManager.getActiveWifiConfiguration().getSerialCode());
				// The setting is split on ":", so a value "A:B" gives address A and port B;
				// without a colon, indexing [1] throws, the empty catch absorbs it and no device
				// is started here.
				String[] accessPoint = FebosHpApplication.getInstance().getLocalSettings().getDeviceAccessPointAddress().split(":");
				deviceConfiguration.addParameter("port", accessPoint[1]);
				deviceConfiguration.addParameter("address", accessPoint[0]);

				E4UConnectivityManager.getInstance().setAutoReconnectRemoteDevice(false);
				DeviceManager.startRemoteDevice(deviceConfiguration);
			}
			catch (Exception ex)
			{
			}

			this.scanProgressDialog = new CustomProgressDialog(ActivityWiFiWizardCheckNetworkVisibility.this, 4, 4);
			this.scanProgressDialog.setCancelable(false);
			this.scanProgressDialog.setTitle(getResources().getString(R.string.activity_dialog_generic_title));

			// Plain text replacement puts the target SSID in place of the "%1$" marker in the
			// message string.
			this.scanProgressDialog.setMessage(getResources().getString(R.string.wifi_wizard_check_wifi_visibility_message_checking).replace("%1$",
					ActivityWiFiWizardCheckNetworkVisibility.this.eliosWifiConfiguration.getIndirectSSID()));
			this.scanProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			this.scanProgressDialog.setMax(MAX_SCAN_DURATION_SECONDS);
			this.scanProgressDialog.setProgress(0);
			this.scanProgressDialog.show();

			setCancelButtonEnabled(false);
		}

		@Override
		protected Integer doInBackground(Void... data)
		{
			boolean eliosWiFiFound = false;
			int returnValue = SCAN_RESULT_ERROR;

			try
			{
				long scanStartTime = System.currentTimeMillis();
				// Quotes are stripped and the comparison below ignores case, so a stored
				// "\"Home\"" matches a scan entry "HOME".
				String targetSSID = ActivityWiFiWizardCheckNetworkVisibility.this.eliosWifiConfiguration.getIndirectSSID().replace("\"", "");

				do
				{
					// If the device cannot talk or returns no list, the loop sleeps one second
					// before retrying; a list with no match retries at once.
					if (DeviceManager.getRemoteDevice().canTalk(1))
					{
						RemoteWiFiScanResult[] results = DeviceManager.getRemoteDevice().getCommandHelper().getAvailableWiFiNetworks(1, 10000);

						if (results != null)
						{
							for (RemoteWiFiScanResult result : results)
							{
								if (result.getSSID().toLowerCase().equals(targetSSID.toLowerCase()))
								{
									eliosWiFiFound = true;
									ActivityWiFiWizardCheckNetworkVisibility.this.eliosWifiConfiguration.setRemoteScanResult(result);
									// This break leaves only the for loop; the do-while then ends
									// because the found flag is set.
									break;
								}
							}
						}
						else
						{
							try
							{
								Thread.sleep(1000);
							}
							catch (InterruptedException ex)
							{
							}
						}						
					}
					else
					{
						try
						{
							Thread.sleep(1000);
						}
						catch (InterruptedException ex)
						{
						}
					}

					// Elapsed whole seconds drive the dialog; once 30000 ms have passed the loop
					// stops without a match, e.g. at 30400 ms progress is 30 and the loop breaks.
					long scanElapsedTime = System.currentTimeMillis() - scanStartTime;
					publishProgress((int) (scanElapsedTime / 1000));

					if (scanElapsedTime >= (MAX_SCAN_DURATION_SECONDS * 1000))
					{
						break;
					}

				}
				while (eliosWiFiFound == false);

				returnValue = eliosWiFiFound ? SCAN_RESULT_FOUND : SCAN_RESULT_NOT_FOUND;
			}
			catch (Exception ex)
			{
				// Any exception, for example a missing remote device, becomes an error result,
				// which onPostExecute handles the same way as not found.
				returnValue = SCAN_RESULT_ERROR;
			}

			return returnValue;
		}

		@Override
		protected void onProgressUpdate(Integer... values)
		{
			super.onProgressUpdate(values);
			this.scanProgressDialog.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(Integer scanResult)
		{
			super.onPostExecute(scanResult);

			this.scanProgressDialog.dismiss();

			// Found sets the levels screen as the next step and advances at once; both failure
			// codes share the dialog below.
			switch (scanResult)
			{
				case SCAN_RESULT_FOUND:
					ActivityWiFiWizardCheckNetworkVisibility.this.wizardConfiguration.setNextActivityClass(ActivityWiFiWizardLevels.class);
					ActivityWiFiWizardCheckNetworkVisibility.this.goNextWizardActivity();
					break;

				case SCAN_RESULT_ERROR:
				case SCAN_RESULT_NOT_FOUND:

					AlertDialog.Builder confirmationDialog = new AlertDialog.Builder(ActivityWiFiWizardCheckNetworkVisibility.this);
					confirmationDialog.setMessage(getResources().getString(R.string.wifi_wizard_check_wifi_visibility_message_failed_retry_cancel_skip));
					confirmationDialog.setCancelable(false);
					confirmationDialog.setPositiveButton(getResources().getString(R.string.wifi_wizard_check_wifi_visibility_dialog_repeat_scan), 
							new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// A new task instance is needed for a rescan because an AsyncTask can
							// be executed only once.
							new CheckWiFiAvailabilityForE4U().execute();
						}
					});

					confirmationDialog.setNegativeButton(getResources().getString(R.string.activity_dialog_no), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							ActivityWiFiWizardCheckNetworkVisibility.this.setDisableConfirmationOnExit(true);
							ActivityWiFiWizardCheckNetworkVisibility.this.abortWizard();
						}
					});

					confirmationDialog.setNeutralButton(getResources().getString(R.string.wifi_wizard_check_wifi_visibility_dialog_manual_configuration), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// Manual path: the edit-settings step becomes the next wizard step
							// instead of levels.
							ActivityWiFiWizardCheckNetworkVisibility.this.wizardConfiguration.setNextActivityClass(ActivityWiFiWizardEditSettings.class);
							ActivityWiFiWizardCheckNetworkVisibility.this.goNextWizardActivity();							
						}
					});

					confirmationDialog.show();

					E4UConnectivityManager.getInstance().setAutoReconnectRemoteDevice(false);
					
					// Only Cancel is re-enabled; Confirm stays disabled from onPreExecute, so the
					// user leaves through the dialog or Cancel.
					setCancelButtonEnabled(true);
					break;
			}
		}
	}
}
