/*
 * Diagnostic screen that fetches Wi-Fi, server-connection, firmware, stored-data and device-log
 * details from the remote device and shows them across swipeable pages. onCreate starts five
 * AsyncTasks at once. Each task binds its views in onPreExecute on the UI thread, queries the
 * device through DeviceManager's command helper in doInBackground, and updates its views and hides
 * its progress bar through publishProgress/onProgressUpdate or onPostExecute. The Wi-Fi, server
 * and stored-data tasks poll until cancelled, while the firmware and log tasks stop after their
 * first success. onPause finishes the activity and onDestroy cancels every task, so polling lasts
 * only while the screen is in front.
 */
package com.raldedor.febos_hp.activities.diagnostic;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.activities.BaseActivity;
import com.raldedor.febos_hp.framework.remotedevice.DeviceManager;
import com.raldedor.febos_hp.framework.remotedevice.connectivity.ConnectionInfo;
import com.raldedor.febos_hp.framework.remotedevice.elios4you.DeviceInfo;
import com.raldedor.febos_hp.framework.remotedevice.elios4you.HardwareInfo;
import com.raldedor.febos_hp.framework.remotedevice.elios4you.HistoricalDataItem;
import com.raldedor.febos_hp.framework.remotedevice.elios4you.RemoteWiFiInfo;
import com.raldedor.febos_hp.framework.remotedevice.elios4you.ServerConnectionInfo;
import com.raldedor.febos_hp.framework.svg.SvgCache;
import com.raldedor.febos_hp.framework.utilities.SystemUtilities;
import com.raldedor.febos_hp.framework.widget.PageControl;
import com.raldedor.febos_hp.framework.widget.SwipeView;
import com.raldedor.febos_hp.framework.wifi.WiFiConfigurationManager;
import com.raldedor.febos_hp.framework.wifi.WiFiDiagnosticData;
import com.raldedor.febos_hp.framework.wifi.WifiConnectionType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps a reference to each of the five background tasks so that onDestroy can cancel all of them;
 * each task owns its own views and touches no state shared with the other tasks.
 */
public class ActivityDiagnostic extends BaseActivity {
	/** The maximum wifi signal */
	private static final int WIFI_MAX_DB_VALUE = -30;

	/** The minimum wifi signal */
	private static final int WIFI_MIN_DB_VALUE = -90;

	/** The get wifi info task. */
	private GetWifiInfoTask getWifiInfoTask;

	/** The get server connection info task. */
	private GetServerConnectionInfoTask getServerConnectionInfoTask;

	/** The get firmware info task. */
	private GetFirmwareInfoTask getFirmwareInfoTask;

	/** The get elios data info task. */
	private GetEliosDataInfoTask getEliosDataInfoTask;

    /**
     * Fetches the device log once, retrying until it succeeds; it is cancelled in onDestroy
     * together with the polling tasks.
     */
    private GetDeviceLogTask getDeviceLogTask;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diagnostic);

		setStatusBarTitle(getString(R.string.activity_diagnostic_title));
		
		// Multiple pages
		PageControl pageControl = (PageControl)findViewById(R.id.pageControl);
		SwipeView swipeView = (SwipeView)findViewById(R.id.swipeView);
		// Links the page indicator to the swipe view so the indicator follows the page the user
		// has swiped to.
		swipeView.setPageControl(pageControl);
		
		// Wi-Fi data polling
		getWifiInfoTask = new GetWifiInfoTask();
		// From API 11 onward, plain execute() queues tasks on one serial thread, and the polling
		// tasks below never finish on their own, so the later tasks would never start. The
		// thread-pool executor runs all five tasks side by side. Older platforms already run
		// execute() on a pool.
		if (Build.VERSION.SDK_INT >= 11) {
			getWifiInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
		} else {
			getWifiInfoTask.execute((Void[])null);
		}
		
		// Server data polling
		getServerConnectionInfoTask = new GetServerConnectionInfoTask();
		if (Build.VERSION.SDK_INT >= 11) {
			getServerConnectionInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
		} else {
			getServerConnectionInfoTask.execute((Void[])null);
		}
		
		// Firmware data polling
		getFirmwareInfoTask = new GetFirmwareInfoTask();
		if (Build.VERSION.SDK_INT >= 11) {
			getFirmwareInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
		} else {
			getFirmwareInfoTask.execute((Void[])null);
		}
		
		// Elios4you data polling
		getEliosDataInfoTask = new GetEliosDataInfoTask();
		if (Build.VERSION.SDK_INT >= 11) {
			getEliosDataInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
        } else {
        	getEliosDataInfoTask.execute((Void[])null);
        }

        getDeviceLogTask = new GetDeviceLogTask();
        if (Build.VERSION.SDK_INT >= 11) {
            getDeviceLogTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
        } else {
            getDeviceLogTask.execute((Void[])null);
        }
	}

	/**
	 * cancel(true) sets each task's cancelled flag and interrupts its thread. The interrupt wakes
	 * the Thread.sleep calls early, each loop then sees isCancelled() and exits instead of waiting
	 * out a sleep of up to five minutes.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		getServerConnectionInfoTask.cancel(true);
		getWifiInfoTask.cancel(true);
		getFirmwareInfoTask.cancel(true);
		getEliosDataInfoTask.cancel(true);
        getDeviceLogTask.cancel(true);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Any pause closes the screen, which leads to onDestroy and stops all device polling; the
		// diagnostics never keep running in the background.
		finish();
	}
	
	/**
	 * The onClick callback used to close this activity
	 * @param view View instance
	 */
	public void clickBack(View view) {
		finish();
	}
	
	/**
	 * Get the signal strength from the signal value.
	 * 
	 * @param rssi the wifi rssi
	 * @return the signal strength
	 */
	private String getSignalStrength(int rssi) {
		// Bands by dBm: below -80 is low, -80 through -61 is medium, -60 and above is high. For
		// example, -75 falls into medium and -60 into high. The same bands are applied to the
		// phone's RSSI and to the device's RSSI.
		if (rssi < -80) {
			return getResources().getString(R.string.activity_diagnostic_signal_strength_low);
		}
		else if (rssi < -60) {
			return getResources().getString(R.string.activity_diagnostic_signal_strength_medium);
		}
		else {
			return getResources().getString(R.string.activity_diagnostic_signal_strength_high);
		}
	}

	/**
	 * The background thread that gets the Wi-Fi data
	 */
	private class GetWifiInfoTask extends AsyncTask<Void, WiFiDiagnosticData, Void> {
		/** The wifi manager. */
		private WifiManager wifiManager;
		
		/** The progress bar. */
		private ProgressBar progressBarWifi;
		
		/** The progress bar direct e4u. */
		private ProgressBar progressBarDirectE4U;
		
		/** The progress bar indirect e4u. */
		private ProgressBar progressBarIndirectE4U;
		
		/** The progress bar indirect android. */
		private ProgressBar progressBarIndirectAndroid;
		
		/** The linear layout indirect. */
		private LinearLayout linearLayoutIndirect;
		
		/** The linear layout direct. */
		private LinearLayout linearLayoutDirect;

		/** The text view wi fi name. */
		private TextView textViewWiFiName;
		
		/** The text view wi fi signal e4u. */
		private TextView textViewWiFiSignalE4U;
		
		/** The text view wi fi signal android. */
		private TextView textViewWiFiSignalAndroid;
		
		/** The text view wi fi channel. */
		private TextView textViewWiFiChannel;
		
		/** The text view remote ip address. */
		private TextView textViewRemoteIpAddress;
		
		/** The text view local ip address. */
		private TextView textViewLocalIpAddress;
		
		/** The text view indirect e4u info. */
		private TextView textViewIndirectE4UInfo;
		
		/** The text view indirect android info. */
		private TextView textViewIndirectAndroidInfo;
		
		/** The text view direct e4u info. */
		private TextView textViewDirectE4UInfo;
		
		/** The text view direct android info. */
		private TextView textViewDirectAndroidInfo;
		
		/** The text view indirect connection info android. */
		private TextView textViewIndirectConnectionInfoAndroid;
		
		/** The text view indirect connection info e4u. */
		private TextView textViewIndirectConnectionInfoE4U;
		
		/** The text view direct connection info. */
		private TextView textViewDirectConnectionInfo;

		/**
		 * Runs on the UI thread before polling starts. The active connection type is read once
		 * here, which picks whether the direct or the indirect diagram is shown; only that
		 * branch's progress bars and text views are bound.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// The WifiManager is taken from the application context and kept for the background
			// loop, which reads the phone's own connection info from it.
			wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			
			if (WiFiConfigurationManager.getActiveWifiConfiguration().getConnectionType() == WifiConnectionType.DIRECT) {
				linearLayoutDirect = (LinearLayout) findViewById(R.id.linearLayoutDirect);
				linearLayoutDirect.setVisibility(View.VISIBLE);
				
				ImageView imageViewDirectAndroid = (ImageView) findViewById(R.id.imageViewDirectAndroid);
				SystemUtilities.setImageViewLayerType(imageViewDirectAndroid);
				imageViewDirectAndroid.setImageDrawable(SvgCache.getSvgPictureDrawable(getResources(), R.raw.android_device));
				
				ImageView imageViewDirectElios = (ImageView) findViewById(R.id.imageViewDirectElios);
				SystemUtilities.setImageViewLayerType(imageViewDirectElios);
				imageViewDirectElios.setImageDrawable(SvgCache.getSvgPictureDrawable(getResources(), R.raw.device_cropped_antenna));
				
				progressBarDirectE4U = (ProgressBar) findViewById(R.id.progressBarDirectE4U);
				// The bar range is |-90 - (-30)| = 60, one step per dBm between the weakest and
				// strongest signal the screen displays.
				progressBarDirectE4U.setMax(Math.abs(WIFI_MIN_DB_VALUE - WIFI_MAX_DB_VALUE));
				
				textViewDirectE4UInfo = (TextView) findViewById(R.id.textViewDirectE4UInfo);				
				textViewDirectAndroidInfo = (TextView) findViewById(R.id.textViewDirectAndroidInfo);
				textViewDirectConnectionInfo = (TextView) findViewById(R.id.textViewDirectConnectionInfo);
			} else {
				linearLayoutIndirect = (LinearLayout) findViewById(R.id.linearLayoutIndirect);
				linearLayoutIndirect.setVisibility(View.VISIBLE);
				
				ImageView imageViewIndirectAndroid = (ImageView) findViewById(R.id.imageViewIndirectAndroid);
				SystemUtilities.setImageViewLayerType(imageViewIndirectAndroid);
				imageViewIndirectAndroid.setImageDrawable(SvgCache.getSvgPictureDrawable(getResources(), R.raw.android_device));

				ImageView imageViewIndirectElios = (ImageView) findViewById(R.id.imageViewIndirectElios);
				SystemUtilities.setImageViewLayerType(imageViewIndirectElios);
				imageViewIndirectElios.setImageDrawable(SvgCache.getSvgPictureDrawable(getResources(), R.raw.device_cropped_antenna));

				ImageView imageViewIndirectRouter = (ImageView) findViewById(R.id.imageViewIndirectRouter1);
				SystemUtilities.setImageViewLayerType(imageViewIndirectRouter);
				imageViewIndirectRouter.setImageDrawable(SvgCache.getSvgPictureDrawable(getResources(), R.raw.router));
				
				progressBarIndirectAndroid = (ProgressBar) findViewById(R.id.progressBarIndirectAndroid);
				// Both indirect bars get the same 60-step range: one shows the phone's link and
				// one shows the device's link to the router.
				progressBarIndirectAndroid.setMax(Math.abs(WIFI_MIN_DB_VALUE - WIFI_MAX_DB_VALUE));
				
				progressBarIndirectE4U = (ProgressBar) findViewById(R.id.progressBarIndirectE4U);
				progressBarIndirectE4U.setMax(Math.abs(WIFI_MIN_DB_VALUE - WIFI_MAX_DB_VALUE));
								
				textViewIndirectE4UInfo = (TextView) findViewById(R.id.textViewIndirectE4UInfo);		
				textViewIndirectAndroidInfo = (TextView) findViewById(R.id.textViewIndirectAndroidInfo);		
				textViewIndirectConnectionInfoAndroid = (TextView) findViewById(R.id.textViewIndirectConnectionInfoAndroid);
				textViewIndirectConnectionInfoE4U = (TextView) findViewById(R.id.textViewIndirectConnectionInfoE4U);				
			}

			// These views exist in both layouts and are bound whatever the connection type is.
			progressBarWifi = (ProgressBar) findViewById(R.id.progressBarWifi);
			
			textViewWiFiName = (TextView) findViewById(R.id.textViewWiFiName);
			textViewWiFiSignalE4U = (TextView) findViewById(R.id.textViewWiFiSignalE4U);
			textViewWiFiSignalAndroid = (TextView) findViewById(R.id.textViewWiFiSignalAndroid);
			textViewWiFiChannel = (TextView) findViewById(R.id.textViewWiFiChannel);
			textViewRemoteIpAddress = (TextView) findViewById(R.id.textViewIpAddress);
			textViewLocalIpAddress = (TextView) findViewById(R.id.textViewLocalIpAddress);
		}

		/**
		 * Receives on the UI thread the one snapshot built per loop in doInBackground and
		 * refreshes the common fields first, then the diagram for the snapshot's connection type.
		 */
		@Override
		protected void onProgressUpdate(WiFiDiagnosticData... values) {
			super.onProgressUpdate(values);
			
			// Update textviews
			WiFiDiagnosticData data = values[0];
			textViewWiFiName.setText(data.wifiName);
			textViewWiFiSignalE4U.setText(String.valueOf(data.deviceSignal) + " dBm");
			textViewWiFiSignalAndroid.setText(String.valueOf(data.androidSignal) + " dBm");
			textViewWiFiChannel.setText(String.valueOf(data.channel));
			textViewRemoteIpAddress.setText(String.valueOf(data.remoteIpAddress));
			textViewLocalIpAddress.setText(String.valueOf(data.localIpAddress));
			
			// Hide progress bar
			progressBarWifi.setVisibility(ProgressBar.INVISIBLE);
			
			// Update graphics specific indirect/direct connection
			if (data.connectionType == WifiConnectionType.DIRECT) {
				textViewDirectAndroidInfo.setText(data.localIpAddress);
				textViewDirectE4UInfo.setText(data.remoteIpAddress);
				textViewDirectConnectionInfo.setText(getResources().getString(R.string.activity_diagnostic_signal_strength) + " " + String.valueOf(data.deviceSignal) + " dBm (" + getSignalStrength(data.deviceSignal) + ")");
				// Shifts the RSSI by 90 so -90..-30 dBm maps to 0..60; for example -70 dBm gives
				// progress 20 of 60. Values outside that span are clamped by the ProgressBar to 0
				// or 60.
				progressBarDirectE4U.setProgress(data.deviceSignal + Math.abs(WIFI_MIN_DB_VALUE));
				progressBarDirectE4U.invalidate();
				
			} else {
				// The indirect diagram shows both signal readings, each with its low/medium/high
				// label, because phone and device connect separately through a router.
				textViewIndirectAndroidInfo.setText(data.localIpAddress);
				textViewIndirectE4UInfo.setText(data.remoteIpAddress);
				textViewIndirectConnectionInfoE4U.setText(getResources().getString(R.string.activity_diagnostic_signal_strength) + " " + String.valueOf(data.deviceSignal) + " dBm (" + getSignalStrength(data.deviceSignal) + ")");
				textViewIndirectConnectionInfoAndroid.setText(getResources().getString(R.string.activity_diagnostic_signal_strength) + " " + String.valueOf(data.androidSignal) + " dBm (" + getSignalStrength(data.androidSignal) + ")");				
				progressBarIndirectAndroid.setProgress(data.androidSignal + Math.abs(WIFI_MIN_DB_VALUE));
				progressBarIndirectAndroid.invalidate();
				progressBarIndirectE4U.setProgress(data.deviceSignal + Math.abs(WIFI_MIN_DB_VALUE));
				progressBarIndirectE4U.invalidate();				
			}
		}

		/**
		 * Loops until cancelled. Each round gathers the phone's Wi-Fi data and the device's own
		 * report into one snapshot. Any exception in a round, from either source, drops that round
		 * silently. The loop waits 10 seconds whether the round succeeded or failed.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			while (!isCancelled()) {
				try {
					WiFiDiagnosticData data = new WiFiDiagnosticData();
					
					// Get Wi-Fi info from the system
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();
					data.wifiName = wifiInfo.getSSID();
					data.androidSignal = wifiInfo.getRssi();

					// Get Wi-Fi info from the remote device
					ConnectionInfo remoteConnectionInfo = DeviceManager.getRemoteDevice().getConnectionInfo();
					data.remoteIpAddress = remoteConnectionInfo.getRemoteAddress();
					data.localIpAddress = remoteConnectionInfo.getLocalAddress();
					data.connectionType = WiFiConfigurationManager.getActiveWifiConfiguration().getConnectionType();

					// A separate request to the device itself returns its own RSSI and channel, as
					// opposed to the phone-side reading taken above.
					RemoteWiFiInfo remoteWiFiInfo = DeviceManager.getRemoteDevice().getCommandHelper().getRemoteWifiInfo();
					data.deviceSignal = remoteWiFiInfo.rssi;
					data.channel = remoteWiFiInfo.channel;

					// Hands the snapshot to the UI thread; the views are not touched from this
					// background thread.
					publishProgress(new WiFiDiagnosticData []{data});
					
				} catch (Exception exception) {
				}

				try {
					// The 10-second pause between polls; an interrupt from cancel(true) ends it
					// early and the loop condition then stops the task.
					Thread.sleep(10000);
				} catch (InterruptedException e) {
				}
			}

			return null;
		}
	}

	/**
	 * Background thread that gets remote device server connection info
	 */
	private class GetServerConnectionInfoTask extends AsyncTask<Void, ServerDiagnosticData, Void> {
		/** The progress bar. */
		private ProgressBar progressBarServer;
		
		/** The text view connection error count. */
		private TextView textViewConnectionErrorCount;
		
		/** The text view dns error count. */
		private TextView textViewDNSErrorCount;
		
		/** The text view check point error count. */
		private TextView textViewCheckPointErrorCount;
		
		/** The text view server init. */
		private TextView textViewServerInit;
		
		/** The text view server last attemp. */
		private TextView textViewServerLastAttemp;

		/**
		 * Binds the server-status views on the UI thread before the first poll.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressBarServer = (ProgressBar) findViewById(R.id.progressBarServer);	
			textViewConnectionErrorCount = (TextView) findViewById(R.id.textViewConnectionErrorCount);
			textViewDNSErrorCount = (TextView) findViewById(R.id.textViewDNSErrorCount);
			textViewCheckPointErrorCount = (TextView) findViewById(R.id.textViewCheckPointErrorCount);
			textViewServerInit = (TextView) findViewById(R.id.textViewCloudInit);
			textViewServerLastAttemp = (TextView) findViewById(R.id.textViewCloudLastAttemp);			
		}

		/**
		 * Shows the initialised flag as the localised yes/no text and the three error counters as
		 * plain numbers.
		 */
		@Override
		protected void onProgressUpdate(ServerDiagnosticData... values) {
			super.onProgressUpdate(values);
			
			// Update textviews
			ServerDiagnosticData data = values[0];
			
			// Pattern is day/month/year with a dot between hours and minutes, with US locale so
			// digits do not depend on the phone's language.
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH.mm", Locale.US);
			textViewServerInit.setText(data.connectionInitialized ? getText(R.string.activity_dialog_yes) : getText(R.string.activity_dialog_no));
			textViewConnectionErrorCount.setText(String.valueOf(data.connectionErrorCount));
			textViewDNSErrorCount.setText(String.valueOf(data.dnsErrorCount));
			textViewCheckPointErrorCount.setText(String.valueOf(data.checkPointErrorCount));
			// A device that has never attempted a server connection reports no timestamp, shown as
			// "--".
			if (data.lastConnectionAttemp == null) {
				textViewServerLastAttemp.setText("--");
			} else {
				textViewServerLastAttemp.setText(dateFormat.format(data.lastConnectionAttemp));
			}
			
			// Hide progress bar
			progressBarServer.setVisibility(ProgressBar.INVISIBLE);
		}

		/**
		 * Polls the device's server-connection status. After a successful read it waits 60
		 * seconds; if the request throws, it retries after only 5 seconds, so a failed first read
		 * is repeated quickly while the progress bar is still showing.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			while (!isCancelled()) {
				try {
					ServerDiagnosticData data = new ServerDiagnosticData();
										
					// Get connection info
					ServerConnectionInfo serverConnectionInfo = DeviceManager.getRemoteDevice().getCommandHelper().getServerConnectionInfo();
					// Values are copied field by field into a separate object, and only that
					// object is published to the UI thread.
					data.connectionInitialized = serverConnectionInfo.connectionInitialized;
					data.lastConnectionAttemp = serverConnectionInfo.lastConnectionAttemp;
					data.checkPointErrorCount = serverConnectionInfo.checkPointErrorCount;
					data.dnsErrorCount = serverConnectionInfo.dnsErrorCount;
					data.connectionErrorCount = serverConnectionInfo.connectionErrorCount;
					
					publishProgress(new ServerDiagnosticData []{data});
					 
					try {
						Thread.sleep(60 * 1000);
					} catch (InterruptedException e) {
					}
					
				} catch (Exception exception) {
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e1) {
					}
				}
			}

			return null;
		}
	}

	/**
	 * The Class GetFirmwareInfoTask.
	 */
	private class GetFirmwareInfoTask extends AsyncTask<Void, FirmwareDiagnosticData, Void> {
		/** The progress bar. */
		private ProgressBar progressBarFirmware;
		
		/** The text view top module firmware version. */
		private TextView textViewTopModuleFirmwareVersion;
		
		/** The text view bottom module firmware version. */
		private TextView textViewBottomModuleFirmwareVersion;
		
		/** The text view hw version. */
		private TextView textViewHwVersion;
		
		/** The text view serial number. */
		private TextView textViewSerialNumber;

		/**
		 * Binds the firmware and hardware views on the UI thread.
		 */
		@Override
		protected void onPreExecute() {
			Thread.currentThread().setName("GetFirmwareInfoTask");

			progressBarFirmware = (ProgressBar) findViewById(R.id.progressBarFirmware);
			textViewTopModuleFirmwareVersion = (TextView) findViewById(R.id.textViewTopModuleFirmwareVersion);
			textViewBottomModuleFirmwareVersion = (TextView) findViewById(R.id.textViewBottomModuleFirmwareVersion);
			textViewHwVersion = (TextView) findViewById(R.id.textViewHwVersion);
			textViewSerialNumber = (TextView) findViewById(R.id.textViewSerialNumber);
		}

		/**
		 * Top and bottom module firmware versions and the serial number come from the device info,
		 * and the hardware mark comes from the separate hardware info.
		 */
		@Override
		protected void onProgressUpdate(FirmwareDiagnosticData... values) {
			FirmwareDiagnosticData data = values[0];
			textViewTopModuleFirmwareVersion.setText(data.getDeviceInfo().getTopModuleFirmwareVersion());
			textViewBottomModuleFirmwareVersion.setText(data.getDeviceInfo().getBottomModuleFirmwareVersion());
			textViewSerialNumber.setText(data.getDeviceInfo().getSerialNumber());
			textViewHwVersion.setText(data.getHardwareInfo().getHardwareMark());

			// Hide progress bar
			progressBarFirmware.setVisibility(ProgressBar.INVISIBLE);
		}

		/**
		 * Firmware and hardware details are read once: the first pair of successful requests is
		 * published and the task ends. If either request throws, both are retried after 5 seconds
		 * until it succeeds or is cancelled.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			while (!isCancelled()) {
				try {
					// Get info
					DeviceInfo deviceInfo = DeviceManager.getRemoteDevice().getCommandHelper().getDeviceInfo();
					HardwareInfo hardwareInfo = DeviceManager.getRemoteDevice().getCommandHelper().getHardwareInfo();
					publishProgress(new FirmwareDiagnosticData []{ new FirmwareDiagnosticData(deviceInfo, hardwareInfo) });
					// Returning here ends the task right after the single publish; the progress
					// update still reaches the UI thread.
					return null;
					
				} catch (Exception exception) {
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e1) {
					}
				}
			}

			return null;
		}
	}

	/**
	 * The Class GetEliosDataInfoTask.
	 */
	private class GetEliosDataInfoTask extends AsyncTask<Void, EliosDiagnosticData, Void> {
		
		/** The progress bar. */
		private ProgressBar progressBarData;
		
		/** The text view older sample date. */
		private TextView textViewOlderSampleDate;
		
		/** The text view newer sample date. */
		private TextView textViewNewerSampleDate;

		/**
		 * Binds the views for the oldest and newest stored-sample dates.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBarData = (ProgressBar) findViewById(R.id.progressBarData);
			textViewOlderSampleDate = (TextView) findViewById(R.id.textViewOlderSampleDate);
			textViewNewerSampleDate = (TextView) findViewById(R.id.textViewNewerSampleDate);
		}

		@Override
		protected void onProgressUpdate(EliosDiagnosticData... values) {
			super.onProgressUpdate(values);
			
			// Update data views and hide progressbar
            EliosDiagnosticData data = values[0];
            // The progress bar is hidden before formatting, so it disappears even if formatting
            // below throws.
            progressBarData.setVisibility(ProgressBar.INVISIBLE);		

            // A formatting failure, such as a null date, is swallowed, and the date views keep
            // their previous text.
            try {
            	SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH.mm", Locale.US);
    			textViewOlderSampleDate.setText(dateFormat.format(data.olderSampleDate));
    			textViewNewerSampleDate.setText(dateFormat.format(data.newerSampleDate));
            }
            catch (Exception e) {	
    		}
		}

		/**
		 * Polls the dates of the oldest and newest historical samples on the device. A null sample
		 * is turned into an exception so it takes the same 5-second retry path as a failed
		 * request; after a success the next poll comes 5 minutes later.
		 */
		@Override
		protected Void doInBackground(Void... params) {
            while (!isCancelled()) {
    			try {
    				// Get data
    				EliosDiagnosticData data = new EliosDiagnosticData();
    				HistoricalDataItem oldestSample = DeviceManager.getRemoteDevice().getCommandHelper().getOldestHistoricalDataItem();
                    if (oldestSample == null) {
                        throw new Exception("Device info error");
                    }
                    data.olderSampleDate = new Date();
                    // Date.setTime treats dateTimeLong as milliseconds since the epoch.
                    data.olderSampleDate.setTime(oldestSample.dateTimeLong);
    
                    HistoricalDataItem newestSample = DeviceManager.getRemoteDevice().getCommandHelper().getNewestHistoricalDataItem();
                    if (newestSample == null) {
    					throw new Exception("Device info error");
    				}
                    data.newerSampleDate = new Date();
                    data.newerSampleDate.setTime(newestSample.dateTimeLong);
    
    
    				publishProgress(new EliosDiagnosticData []{ data });
    				
    				try {
    					// 5 * 60 * 1000 = 300000 ms, five minutes between successful reads.
    					Thread.sleep(5 * 60 * 1000);
    				} catch (InterruptedException e) {
    				}
    			} catch (Exception exception) {
    				try {
    					Thread.sleep(5000);
    				} catch (InterruptedException e1) {
    				}
    			}
            }
            return null;
		}
	}

    /**
     * Result type is String: the formatted log is returned from doInBackground and shown in
     * onPostExecute, with no progress updates in between.
     */
    private class GetDeviceLogTask extends AsyncTask<Void, Void, String> {
        private ProgressBar progressBarDeviceLog;
        private TextView textViewDeviceLog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBarDeviceLog = (ProgressBar) findViewById(R.id.progressBarDeviceLog);
            textViewDeviceLog = (TextView) findViewById(R.id.textViewDeviceLog);
        }

        @Override
        protected String doInBackground(Void... params) {
            // The null start value marks "no log yet" and drives the loop condition below.
            String deviceLog = null;
            do {
                try {
                    // Semicolon-separated key=value pairs are laid out one per line with spaced
                    // equals signs; for example "a=1;b=2" becomes "a = 1", a line break, then "b =
                    // 2". A null raw log throws on replace and is treated as a failure.
                    deviceLog = DeviceManager.getRemoteDevice().getCommandHelper().getRawDeviceLog();
                    deviceLog = deviceLog.replace(";","\n");
                    deviceLog = deviceLog.replace("=", " = ");
                } catch (Exception exception) {
                    // Resetting to null after a failure keeps the loop going; the retry comes
                    // after one second.
                    deviceLog = null;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e1) {
                    }
                }
            } while (deviceLog == null && !isCancelled());
            return deviceLog;
        }
        @Override
        protected void onPostExecute(String rawLog) {
            super.onPostExecute(rawLog);
            progressBarDeviceLog.setVisibility(ProgressBar.INVISIBLE);
            textViewDeviceLog.setText(rawLog);
        }
    }

	
}
