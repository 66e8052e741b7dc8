/*
 * Decides whether the app may open the energy monitor by running background checks against the
 * remote device and showing a panel for the first check that fails. onResume calls doChecks, which
 * starts a PerformChecksTask unless demo mode is on or a pass is already stored. The task's
 * doInBackground runs the checks in a fixed order: configuration present, hardware compatibility,
 * hardware info and vendor, device configuration, then clock. It retries failed reads once per
 * second and calls publishProgress so that onProgressUpdate can refresh the connection labels on
 * the UI thread. onPostExecute turns the CheckResult into a visible panel, or on success stores
 * the pass flag in local settings and forwards to the monitor. The task is cancelled in onPause
 * and onDestroy and is started again on the next resume.
 */
package com.raldedor.febos_hp.activities.startup;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldedor.febos_hp.FebosHpApplication;
import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.activities.BaseActivity;
import com.raldedor.febos_hp.activities.IContextHelpActivity;
import com.raldedor.febos_hp.activities.mainmenu.ActivityMainMenu;
import com.raldedor.febos_hp.activities.monitor.ActivityEnergyMonitor;
import com.raldedor.febos_hp.activities.settings.installation.ActivityClockSynchronization;
import com.raldedor.febos_hp.activities.update.ActivityUpdate;
import com.raldedor.febos_hp.activities.wizard.ActivityWiFiWizardSelectConnectionType;
import com.raldedor.febos_hp.framework.devices.ConfigurationException;
import com.raldedor.febos_hp.framework.devices.IConfigurable;
import com.raldedor.febos_hp.framework.devices.Parameter;
import com.raldedor.febos_hp.framework.remotedevice.DeviceManager;
import com.raldedor.febos_hp.framework.remotedevice.HardwareCompatibility;
import com.raldedor.febos_hp.framework.remotedevice.elios4you.ClockInfo;
import com.raldedor.febos_hp.framework.remotedevice.elios4you.HardwareInfo;
import com.raldedor.febos_hp.framework.utilities.LogBridge;
import com.raldedor.febos_hp.framework.wifi.WiFiConfigurationManager;
import com.raldedor.febos_hp.framework.wifi.WifiConnectionType;
import com.raldedor.febos_hp.widgets.navigationbar.NavigationBar;
import com.raldedor.febos_hp.wizard.ExitAction;
import com.raldedor.febos_hp.wizard.WizardActivity;
import com.raldedor.febos_hp.wizard.WizardConfiguration;

import java.net.ConnectException;

import javax.xml.xpath.XPathExpressionException;

/**
 * Screen that gates entry to the monitor; getHelpContext gives the help key "startup_check" that
 * IContextHelpActivity asks for.
 */
public class ActivityStartupCheck extends BaseActivity implements IContextHelpActivity {
	public static final String TAG = "ActivityDeviceCheck";

	/**
	 * Result panels that replace one another; doChecks and onPostExecute hide all of them before
	 * showing the one that matches the current state.
	 */
	private LinearLayout layoutNoConfiguration;
	private LinearLayout layoutConnecting;
	private LinearLayout layoutFirmwareUpdate;
	private LinearLayout layoutUnknownDevice;
	private LinearLayout layoutUnallowedDeviceVendor;
	private LinearLayout layoutClockSync;

	/**
	 * The running check task; doChecks will not start a second one while this one is running and
	 * not cancelled.
	 */
	private PerformChecksTask checkTask;

	/**
	 * Labels for the phone's network and the device link, filled only in onProgressUpdate.
	 */
	private TextView textViewConnectionInfo;
	private TextView textViewE4UConnectionInfo;
	private TextView buttonGoWiFiSettings;

	/**
	 * Skip link and its message, made visible again on every resume; the link leads to clickSkip.
	 */
	private TextView skipCheck;
	private TextView skipCheckMessage;
	
	/**
	 * Built on the UI thread in onProgressUpdate and then copied into the two connection labels;
	 * empty until the first progress update.
	 */
	private String androidConnectionInfo = "";
	private String e4uConnectionInfo = "";
	private TextView textViewWrongWiFi;
	private TextView textViewCorrectWiFiName;
	
	/**
	 * Static so it survives the restart done in clickSkip; once true, no later run in this process
	 * acts on the compatibility result, because this class never sets it back to false.
	 */
	public static boolean skipFirmwareUpdateCheck = false;
	/**
	 * Time in milliseconds when the last compatibility answer arrived; written in doInBackground
	 * and not read in this class.
	 */
	public static long lastFirmwareUpdateCheck = 0;

	private NavigationBar navigationBar;

	private WifiManager wifiManager;
	private ConnectivityManager conManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_check);

		navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
		navigationBar.selectAndDisableButton(NavigationBar.NavigationAction.MONITOR);

		layoutNoConfiguration = (LinearLayout) findViewById(R.id.layoutNoConfiguration);
		layoutConnecting = (LinearLayout) findViewById(R.id.layoutConnecting);
		layoutFirmwareUpdate = (LinearLayout) findViewById(R.id.layoutFirmwareUpdate);
		layoutUnknownDevice = (LinearLayout) findViewById(R.id.layoutUnknownDevice);
		layoutUnallowedDeviceVendor = (LinearLayout) findViewById(R.id.layoutUnallowedDeviceVendor);
		layoutClockSync = (LinearLayout) findViewById(R.id.layoutClockSync);

		textViewConnectionInfo = (TextView) findViewById(R.id.textViewConnectionInfo);
		textViewE4UConnectionInfo = (TextView) findViewById(R.id.textViewE4UConnectionInfo);
		
		textViewWrongWiFi = (TextView) findViewById(R.id.textViewWrongWiFi);
		textViewCorrectWiFiName = (TextView) findViewById(R.id.textViewCorrectWiFiName);
		
		buttonGoWiFiSettings = (TextView) findViewById(R.id.buttonGoWiFiSettings);
		
		skipCheck = (TextView) findViewById(R.id.skipCheck);
		skipCheckMessage = (TextView) findViewById(R.id.skipCheckMessage);

		// Wi-Fi service is taken from the application context, so it is not tied to this activity
		// instance; used only to read the current SSID.
		wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		conManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		setStatusBarTitle(getResources().getString(R.string.app_name));
	}

	@Override
	protected void onDestroy() {
		// cancel(true) interrupts the worker thread, so a pending Thread.sleep in doInBackground
		// throws InterruptedException and the task ends with null; any exception here is swallowed
		// so teardown goes on.
		super.onDestroy();

		try {
			if (checkTask != null) {
				if (checkTask.getStatus() == AsyncTask.Status.RUNNING) {
					checkTask.cancel(true);
				}
			}
		} catch (Exception e) {

		}
	}

	@Override
	protected void onPause() {
		// Stopping the task when the screen leaves the foreground means onResume always starts a
		// fresh run, for example after the user returns from Wi-Fi settings; if the application
		// has been disposed the screen closes instead.
		super.onPause();
		stopTask();
		if (FebosHpApplication.getInstance().isDisposed()) {
			finish();
		}
	}

	private void stopTask() {
		try {
			if (checkTask != null) {
				if (checkTask.getStatus() == AsyncTask.Status.RUNNING) {
					checkTask.cancel(true);
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Checks run again every time the screen becomes visible, so the result reflects changes the
	 * user made in another screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		skipCheck.setVisibility(View.VISIBLE);
		skipCheckMessage.setVisibility(View.VISIBLE);
		navigationBar.selectAndDisableButton(NavigationBar.NavigationAction.MONITOR);

		doChecks();
	}

	/**
	 * The pass flag is kept in local settings, so it outlasts this activity and is shared with the
	 * static routing methods.
	 */
	private static void setDeviceCheckPassed(boolean passed) {
		FebosHpApplication.getInstance().getLocalSettings().setDeviceCheckPassed(passed);
	}

	private static boolean getDeviceCheckPassed() {
		return FebosHpApplication.getInstance().getLocalSettings().getDeviceCheckPassed();
	}

	/**
	 * Entry point other screens can use to open whichever screen getCorrectActivityClass picks.
	 */
	public static void activateCorrectActivity(Context context) {
		Intent activityIntent = new Intent(context, getCorrectActivityClass(context));
		context.startActivity(activityIntent);
	}

	/**
	 * Clears a stored pass when the device configuration is not updated or cannot be read, so an
	 * old pass cannot skip the checks. Example: flag true and isUpdated false gives flag false and
	 * returns this class; with demo mode on, the monitor is returned whatever the flag says.
	 */
	public static Class<?> getCorrectActivityClass(Context context) {
		try {
			if (!DeviceManager.getDeviceConfiguration().isUpdated()) {
				setDeviceCheckPassed(false);
			}
		} catch (Exception e) {
			setDeviceCheckPassed(false);
		}
		if (!getDeviceCheckPassed() && !FebosHpApplication.getInstance().getLocalSettings().getDemoModeEnabled()) {
			return ActivityStartupCheck.class;
		} else {
			return ActivityEnergyMonitor.class;
		}

	}

	/**
	 * Public handlers that take a View, the form used for onClick handlers in layouts; each opens
	 * a system or app screen, and on return onResume runs the checks again.
	 */
	public void clickWiFiManager(View view) {
		Intent wifiSettingsIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
		startActivity(wifiSettingsIntent);
	}

	public void clickCheckAppUpdates(View view) {
		Intent intent = new Intent(getBaseContext(), ActivityUpdate.class);
		// The update screen gets the action to run in the AUTO_EXECUTE extra; the firmware handler
		// below passes a different action name the same way.
		intent.putExtra("AUTO_EXECUTE", "APP_INTERNET_UPDATE");
		startActivity(intent);
	}

	public void clickStartConfigurationWizard(View view) {
		WizardConfiguration wizardConf = new WizardConfiguration();
		// Abort and completion both use DO_NOTHING, so when the wizard ends control comes back
		// here and the checks run again.
		wizardConf.setAbortAction(ExitAction.DO_NOTHING);
		wizardConf.setCompleteAction(ExitAction.DO_NOTHING);
		WizardActivity.startWizard(this, ActivityWiFiWizardSelectConnectionType.class, wizardConf);
	}

	public void clickDoFirmwareUpdate(View view) {
		Intent intent = new Intent(getBaseContext(), ActivityUpdate.class);
		intent.putExtra("AUTO_EXECUTE", "FIRMWARE_INCAPSULATED_UPDATE");
		startActivity(intent);
	}

	public void clickGoEliosClockSync(View view) {
		Intent intent = new Intent(getBaseContext(), ActivityClockSynchronization.class);
		startActivity(intent);
	}

	public void clickGoAndroidTimeSettings(View view) {
		Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
		startActivity(intent);
	}

	/**
	 * Demo mode: the device restarts on the virtual connection and the monitor shows its values.
	 */
	public void clickStartDemoMode(View view) {
		// Demo mode is set before activateCorrectActivity so that getCorrectActivityClass returns
		// the monitor; errors while restarting the device are only printed and navigation still
		// happens.
		FebosHpApplication.getInstance().getLocalSettings().setDemoModeEnabled(true);
		try {
			DeviceManager.stopRemoteDevice();
			DeviceManager.startRemoteDevice();
			DeviceManager.getRemoteDevice().clearDataCollectors();
		} catch (Exception e) {
			e.printStackTrace();
		}
		activateCorrectActivity(this);
		finish();
	}

	public void clickExitApp(View view) {
		Intent intent = new Intent(getBaseContext(), ActivityMainMenu.class);
		intent.putExtra("AUTO_EXECUTE", "EXIT_APP");
		startActivity(intent);
	}

	/**
	 * Restarts this activity with its own intent after setting the skip flag; only the
	 * compatibility branch is skipped, and the vendor, configuration and clock checks still run.
	 */
	public void clickSkip(View view) {
		skipFirmwareUpdateCheck = true;
		finish();
		startActivity(getIntent());
	}

	/**
	 * Resets the screen to the connecting panel, then picks one of three paths: demo mode forwards
	 * and finishes, a missing pass starts a new task, and a stored pass forwards without finishing
	 * this activity.
	 */
	private void doChecks() {
		layoutNoConfiguration.setVisibility(LinearLayout.GONE);

		layoutUnknownDevice.setVisibility(LinearLayout.GONE);
		layoutUnallowedDeviceVendor.setVisibility(LinearLayout.GONE);

		layoutFirmwareUpdate.setVisibility(LinearLayout.GONE);
		layoutClockSync.setVisibility(LinearLayout.GONE);

		layoutConnecting.setVisibility(LinearLayout.VISIBLE);

		// Returning here keeps a second task from running in parallel when resume happens while a
		// check is still in progress.
		if (checkTask != null) {
			if (checkTask.getStatus() == AsyncTask.Status.RUNNING && !checkTask.isCancelled()) {
				return;
			}
		}

		if (FebosHpApplication.getInstance().getLocalSettings().getDemoModeEnabled()) {
			activateCorrectActivity(this);
			finish();
			return;
		}

		if (!getDeviceCheckPassed()) {
			checkTask = new PerformChecksTask();
			checkTask.execute();
		} else {
			activateCorrectActivity(this);
		}
	}

	/**
	 * Background check sequence; it returns a CheckResult, or null when it was cancelled,
	 * interrupted or found no application or remote device, and null leaves the connecting panel
	 * showing.
	 */
	private class PerformChecksTask extends AsyncTask<Void, Void, ActivityStartupCheck.CheckResult> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Runs on the UI thread before doInBackground and tries to start the remote device
			// early; failures are ignored because doInBackground tries again.
			try {
				if (!DeviceManager.getRemoteDevice().isRunning()) {
					DeviceManager.startRemoteDevice();
				}
			} catch (Exception e) {

			}
		}

		/**
		 * Runs on the UI thread each time doInBackground calls publishProgress, so it may touch
		 * views; it rebuilds both connection strings and the wrong-Wi-Fi hint from the current
		 * state.
		 */
		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
			
			// Check active interface
			try{
				// Each connected type appends the active configuration's serial code in
				// parentheses on a new line; any exception, such as no active configuration, falls
				// back to the "none" text.
				switch(DeviceManager.getRemoteDevice().getConnectionManager().getConnectionType()) {
				case TCP_DIRECT:
					e4uConnectionInfo = getResources().getString(R.string.activity_device_check_e4u_connection_direct);
					e4uConnectionInfo += "\n" + "("+WiFiConfigurationManager.getActiveWifiConfiguration().getSerialCode()+")";
					break;
				case TCP_LAN:
					e4uConnectionInfo = getResources().getString(R.string.activity_device_check_e4u_connection_indirect);
					e4uConnectionInfo += "\n" + "("+WiFiConfigurationManager.getActiveWifiConfiguration().getSerialCode()+")";
					break;
				case TCP_RELAY:
					e4uConnectionInfo = getResources().getString(R.string.activity_device_check_e4u_connection_4_cloud_mobile);
					e4uConnectionInfo += "\n" + "("+WiFiConfigurationManager.getActiveWifiConfiguration().getSerialCode()+")";
					break;
				default:
					e4uConnectionInfo = getResources().getString(R.string.activity_device_check_e4u_connection_none);
					break;
				}
			} catch(Exception e){
				e4uConnectionInfo = getResources().getString(R.string.activity_device_check_e4u_connection_none);
			}
			
			// Check mobility
			try {
				// getActiveNetworkInfo returns null when the phone has no network, and the
				// resulting exception falls into the no-connectivity branch; all mobile subtypes
				// share one label.
				int netType = conManager.getActiveNetworkInfo().getType();
				switch(netType){
				case ConnectivityManager.TYPE_MOBILE:
				case ConnectivityManager.TYPE_MOBILE_MMS:
				case ConnectivityManager.TYPE_MOBILE_SUPL:
				case ConnectivityManager.TYPE_MOBILE_DUN:
				case ConnectivityManager.TYPE_MOBILE_HIPRI:
					androidConnectionInfo = getResources().getString(R.string.activity_device_check_connectivity_mobile);
					break;
				case ConnectivityManager.TYPE_WIFI:
					androidConnectionInfo = getResources().getString(R.string.activity_device_check_connectivity_wifi);
					androidConnectionInfo += "\n";
					try{
						androidConnectionInfo += wifiManager.getConnectionInfo().getSSID();
					} catch(Exception e){
						androidConnectionInfo += "?";
					}
					break;
				default:
					androidConnectionInfo = getResources().getString(R.string.activity_device_check_no_connectivity);
					// With no usable phone network, the device-link text is blanked even if the
					// first block set it.
					e4uConnectionInfo = "";
					break;
				}
			} catch(Exception e){
				androidConnectionInfo = getResources().getString(R.string.activity_device_check_no_connectivity);
				e4uConnectionInfo = "";
			}
			
			// Check connection status with current wifi configuration to know if current WiFi is the correct one
			try {
				// The hint only matters for a direct link: if the connection manager reports a
				// wrong environment, the expected SSID from the active configuration is shown with
				// the settings button; a LAN link hides the hint and other types leave it as it
				// was.
				switch(DeviceManager.getRemoteDevice().getConnectionManager().getConnectionType()){
				case TCP_DIRECT:
					if(DeviceManager.getRemoteDevice().getConnectionManager().hasWrongEnvironment()){
						textViewWrongWiFi.setVisibility(View.VISIBLE);
						textViewCorrectWiFiName.setVisibility(View.VISIBLE);
						buttonGoWiFiSettings.setVisibility(View.VISIBLE);
						textViewCorrectWiFiName.setText(WiFiConfigurationManager.getActiveWifiConfiguration().getSSID());
					} else{
						textViewWrongWiFi.setVisibility(View.GONE);
						textViewCorrectWiFiName.setVisibility(View.GONE);
						buttonGoWiFiSettings.setVisibility(View.GONE);
					}
					break;
				case TCP_LAN:
					textViewWrongWiFi.setVisibility(View.GONE);
					textViewCorrectWiFiName.setVisibility(View.GONE);
					buttonGoWiFiSettings.setVisibility(View.GONE);
					break;
				default:
					break;
				}
			} catch(Exception e){}
			
			textViewConnectionInfo.setText(androidConnectionInfo);
			textViewE4UConnectionInfo.setText(e4uConnectionInfo);
		}

		@Override
		protected ActivityStartupCheck.CheckResult doInBackground(Void... params) {
			try {
				// First progress call fills the connection labels before any device traffic.
				publishProgress();

				if (FebosHpApplication.getInstance() == null) {
					return null;
				}

				if (DeviceManager.getRemoteDevice() == null) {
					return null;
				}

				// An unfinished installation wizard means there is no device to check, so it is
				// reported before any connection attempt.
				if (!FebosHpApplication.getInstance().getLocalSettings().getInstallationWizardComplete()) {
					return CheckResult.NO_DEVICE_CONFIGURED;
				}

				try {
					// Second start attempt in case the one in onPreExecute failed or the device
					// stopped in between.
					if (!DeviceManager.getRemoteDevice().isRunning()) {
						DeviceManager.startRemoteDevice();
					}
				} catch (Exception e) {

				}

				if (isCancelled()) {
					return null;
				}

				HardwareCompatibility compatibility = null;
				// ---------------------- Remote device compatibility check ----------------------------//
				do {
					try {
						compatibility = DeviceManager.getRemoteDevice().getCompatibility(getApplicationContext());
					} catch (Exception ex) {
						Thread.sleep(1000);
					}
				} while ((compatibility == null) && (!isCancelled()));
				if (isCancelled()) {
					return null;
				}

				boolean hwPreferenceEnabled = FebosHpApplication.getInstance().getLocalSettings().getCheckHWCompatibility();
				lastFirmwareUpdateCheck = System.currentTimeMillis();
				// Compatibility is enforced only when the preference is on and the user has not
				// skipped; NOT_COMPATIBLE and UNKNOWN_HARDWARE stop the sequence, and any other
				// value goes on.
				if (hwPreferenceEnabled && !skipFirmwareUpdateCheck) {
					switch (compatibility) {
					case NOT_COMPATIBLE:
						return CheckResult.NEED_FIRMWARE_UPDATE;
					case UNKNOWN_HARDWARE:
						return CheckResult.ERROR_UNKNOWN_DEVICE;
					default:
						break;
					}
				}

				// ------------------------- Device Hardware information
				HardwareInfo hardwareInfo = null;
				// Each pass stores the hardware mark as a static parameter once info is read. A
				// null answer sleeps and uses continue, which in a do-while goes to the loop
				// condition, so the loop keeps going until info arrives or the task is cancelled.
				do {
					publishProgress();

					try {
						hardwareInfo = DeviceManager.getRemoteDevice().getCommandHelper().getHardwareInfo();
						if (hardwareInfo != null) {
							Parameter hwMarking = new Parameter("hardware_marking", hardwareInfo.getHardwareMark());
							DeviceManager.getRemoteDevice().getStaticConfiguration().setParameter(hwMarking);
						}
						if (hardwareInfo == null) {
							// No answer yet: retry
							Thread.sleep(1000);
							continue;
						}
						String vid = hardwareInfo.getVendorId();
						// With the mandatory vendor feature on, an unknown vendor id stops the
						// checks; a known id is saved, and its preferences are loaded only when
						// the last loaded id differs, so later runs with the same hardware skip
						// the reload.
						if (FebosHpApplication.getInstance().getEnvironmnet().isFeatureEnabled("mandatory_vendor_id")) {
							if (!FebosHpApplication.getInstance().getEnvironmnet().existsVendor(vid)) {
								return CheckResult.ERROR_HARDWARE_NOT_ALLOWED;
							} else {
								FebosHpApplication.getInstance().getLocalSettings().setHardwareVendorId(vid);
								if (!FebosHpApplication.getInstance().getLocalSettings()
										.getVendorPreferencesLoaded()
										.equals(vid)) {
									FebosHpApplication
											.getInstance()
											.getEnvironmnet()
											.getVendor(hardwareInfo.getVendorId())
											.loadPreferences(getApplicationContext());
									FebosHpApplication.getInstance().getLocalSettings().setVendorPreferencesLoaded(vid);
								}
							}
						}
					} catch (ConnectException ex) {
						// Connection refusals are retried after a second; an XPath error is only
						// printed and, if info was already read, the loop ends normally.
						Thread.sleep(1000);
					} catch (XPathExpressionException e) {
						e.printStackTrace();
					}
				} while ((hardwareInfo == null) && (!isCancelled()));
				if (isCancelled()) {
					return null;
				}
				// ------------------------- Device Configuration
				IConfigurable configurable = (IConfigurable) DeviceManager.getRemoteDevice();
				// Runs until the device configuration reports itself updated. A missing PATH
				// forces a fresh read and retries. A non-empty PATH without a leading slash or
				// backslash is prefixed and written back, for example "data" becomes "/data",
				// while "" and "/data" stay as they are. Each full pass waits one second.
				do{
					if(configurable.getConfiguration().isUpdated())
						break;
	
					if(isCancelled()){
						return null;
					}
	
					publishProgress();
	
					// Fix path configuration parameter
					Parameter pathParam = configurable.getConfiguration().getParameter("PATH");
					if (pathParam == null) {
						LogBridge.d("CFG LOAD", "Error reading device configuration");
						try {
							configurable.getConfiguration().read(true);
						} catch (ConfigurationException e) {
						}
						continue;
					}
	
					String pathValue = pathParam.getValue().trim();
	
					if (!pathValue.equals("") && !(pathValue.startsWith("/")) && !pathValue.startsWith("\\")) {
						pathParam.setValue("/" + pathValue);
						configurable.getConfiguration().setParameter(pathParam);
						try {
							configurable.getConfiguration().write(true);
						} catch (ConfigurationException e) {
							e.printStackTrace();
						}
					}
					Thread.sleep(1000);
				} while (!configurable.getConfiguration().isUpdated());

				if (isCancelled()) {
					return null;
				}

				// ---------------------- Device Clock information

				// Clock synchronize SOLAMENTE se collegato direttamente in WiFi
				boolean checkClock = WiFiConfigurationManager.getActiveWifiConfiguration().getConnectionType() == WifiConnectionType.DIRECT;
				if (checkClock) {
					ClockInfo clockInfo = null;
					// A ConnectException is retried at once with no pause; a clock that needs
					// synchronization stops the sequence with NEED_CLOCK_SYNC.
					do {
						try {
							// Check clock
							clockInfo = DeviceManager.getRemoteDevice().getCommandHelper().getClock();
							if (clockInfo != null && clockInfo.needSynchronization()) {
								return CheckResult.NEED_CLOCK_SYNC;
							}
						} catch (ConnectException ex) {
						}
					} while ((clockInfo == null) && (!isCancelled()));
				}

				// Marks the device as checked in its static configuration; the persistent pass
				// flag is written later on the UI thread in onPostExecute.
				DeviceManager.getRemoteDevice().getStaticConfiguration().setParameter(new Parameter("device_check_ok", true));
				return CheckResult.CHECK_PASSED;
			} catch (InterruptedException ex) {
			}

			return null;
		}

		@Override
		protected void onPostExecute(CheckResult result) {
			super.onPostExecute(result);
			// A cancelled task or a null result leaves the connecting panel on screen until the
			// next resume starts a new run.
			if (isCancelled()) {
				return;
			}
			if (result == null) {
				return;
			}

			layoutNoConfiguration.setVisibility(LinearLayout.GONE);
			layoutConnecting.setVisibility(LinearLayout.GONE);
			layoutUnknownDevice.setVisibility(LinearLayout.GONE);
			layoutUnallowedDeviceVendor.setVisibility(LinearLayout.GONE);
			layoutFirmwareUpdate.setVisibility(LinearLayout.GONE);
			layoutClockSync.setVisibility(LinearLayout.GONE);

			switch (result) {
			case CHECK_PASSED:
				// Only this branch stores the pass, so the next getCorrectActivityClass call goes
				// straight to the monitor; every other result shows its panel and keeps this
				// screen open.
				setDeviceCheckPassed(true);
				activateCorrectActivity(ActivityStartupCheck.this);
				finish();
				break;
			case ERROR_UNKNOWN_DEVICE:
				layoutUnknownDevice.setVisibility(LinearLayout.VISIBLE);
				break;
			case ERROR_HARDWARE_NOT_ALLOWED:
				layoutUnallowedDeviceVendor.setVisibility(LinearLayout.VISIBLE);
				break;
			case NEED_FIRMWARE_UPDATE:
				layoutFirmwareUpdate.setVisibility(LinearLayout.VISIBLE);
				break;
			case NEED_CLOCK_SYNC:
				layoutClockSync.setVisibility(LinearLayout.VISIBLE);
				break;
			case NO_DEVICE_CONFIGURED:
				layoutNoConfiguration.setVisibility(LinearLayout.VISIBLE);
				break;
			}

		}
	}

	/**
	 * Each value except CHECK_PASSED maps to exactly one panel in onPostExecute.
	 */
	private enum CheckResult {
		NO_DEVICE_CONFIGURED, NEED_FIRMWARE_UPDATE, NEED_CLOCK_SYNC, ERROR_UNKNOWN_DEVICE, ERROR_HARDWARE_NOT_ALLOWED, CHECK_PASSED,
	}

	@Override
	public String getHelpContext() {
		return "startup_check";
	}
}
