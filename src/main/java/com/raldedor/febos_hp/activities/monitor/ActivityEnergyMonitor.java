/*
 * Drives the main monitor screen, which has four swipeable pages. Outside demo mode it first
 * redirects to ActivityStartupCheck unless the stored "device_check_ok" parameter is true. While
 * the screen is shown, a self-restarting 1 s timer asks MonitorHelper to refresh whichever page is
 * current, and a page swipe updates the title and refreshes at once. onResume switches the remote
 * device to FAST updates and starts it if needed, and onPause stops refreshing and drops it to
 * SLOW. A BatteryLevelHelper is registered when low-battery warnings are enabled and is
 * unregistered in onDestroy.
 */
package com.raldedor.febos_hp.activities.monitor;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import com.raldedor.febos_hp.FebosHpApplication;
import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.activities.BaseActivity;
import com.raldedor.febos_hp.activities.IContextHelpActivity;
import com.raldedor.febos_hp.activities.startup.ActivityStartupCheck;
import com.raldedor.febos_hp.framework.datacollector.DataCollector;
import com.raldedor.febos_hp.framework.devices.IConfiguration;
import com.raldedor.febos_hp.framework.devices.Parameter;
import com.raldedor.febos_hp.framework.remotedevice.DeviceManager;
import com.raldedor.febos_hp.network.connectivity.E4UConnectivityManager;
import com.raldedor.febos_hp.framework.utilities.LogBridge;
import com.raldedor.febos_hp.framework.widget.PageControl;
import com.raldedor.febos_hp.framework.widget.SwipeView;
import com.raldedor.febos_hp.widgets.navigationbar.NavigationBar;

public class ActivityEnergyMonitor extends BaseActivity implements IContextHelpActivity {

	/**
	 * These values are the SwipeView page indices matched in onPageChanged and passed to
	 * MonitorHelper.update.
	 */
	public static final int PAGE_SYNOPTIC_1 = 0;
	public static final int PAGE_SYNOPTIC_2 = 1;
	public static final int PAGE_COUNTERS = 2;
	public static final int PAGE_INFO = 3;

	public static final String TAG = "ActivityEnergyMonitor";
	private NavigationBar navigationBar;
	private MonitorHelper uiUpdateHelper;
	private CountDownTimer timerRefresh;
	/**
	 * Shared by the page listener and the refresh timer. Both run on the main thread, where the
	 * timer was created.
	 */
	private int currentPage = PAGE_SYNOPTIC_1;
	private BatteryLevelHelper batteryLevelHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A disposed application closes the screen before any layout is set.
		if (FebosHpApplication.getInstance().isDisposed()) {
			finish();
			return;
		}

		// The check screen replaces this activity, so nothing below runs.
		if (isCheckNeeded()) {
			Intent intent = new Intent(this.getApplicationContext(), ActivityStartupCheck.class);
			startActivity(intent);
			finish();
			return;
		}

		setContentView(R.layout.activity_monitor);

		if (batteryLevelHelper != null) {
			batteryLevelHelper.unregister(this);
			batteryLevelHelper = null;
		}

		// The helper registers its battery receiver in its constructor.
		if (FebosHpApplication.getInstance().getLocalSettings().isBatteryLowWarningEnabled()) {
			batteryLevelHelper = new BatteryLevelHelper(this);
		}

		PageControl pageControl = (PageControl) findViewById(R.id.pageControl);
		SwipeView swipeView = (SwipeView) findViewById(R.id.swipeView);
		swipeView.setPageControl(pageControl);
		swipeView.setOnPageChangedListener(new SwipeView.OnPageChangedListener() {

			@Override
			public void onPageChanged(int oldPage, int newPage) {

				// An index outside 0 to 3 leaves currentPage and the title unchanged, but the
				// refresh below still runs.
				switch (newPage) {
					case PAGE_SYNOPTIC_1:
						ActivityEnergyMonitor.this.setStatusBarTitle(getText(R.string.activity_monitor_panel_synoptic_title));
						currentPage = PAGE_SYNOPTIC_1;
						break;

					case PAGE_SYNOPTIC_2:
						ActivityEnergyMonitor.this.setStatusBarTitle(getText(R.string.activity_febos_hp_1_2_title));
						currentPage = PAGE_SYNOPTIC_2;
						break;

					case PAGE_COUNTERS:
						ActivityEnergyMonitor.this.setStatusBarTitle(getText(R.string.activity_monitor_panel_counters_title));
						currentPage = PAGE_COUNTERS;
						break;

					case PAGE_INFO:
						ActivityEnergyMonitor.this.setStatusBarTitle(getText(R.string.activity_monitor_panel_info_title));
						currentPage = PAGE_INFO;
						break;
				}
				uiUpdateHelper.update(currentPage);
				timerRefresh.start();
			}
		});

		setStatusBarTitle(getText(R.string.activity_monitor_panel_synoptic_title));

		navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
		navigationBar.selectAndDisableButton(NavigationBar.NavigationAction.MONITOR);

		uiUpdateHelper = new MonitorHelper(this);

		// A one-shot 1000 ms timer that restarts itself in onFinish, which gives a 1 s refresh.
		// The restart comes after the catch, so a failing update is only logged and does not stop
		// the loop.
		timerRefresh = new CountDownTimer(1000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				try {
					uiUpdateHelper.update(currentPage);
				} catch (Exception e) {
					LogBridge.d(TAG, e.getMessage());
				}
				timerRefresh.start();
			}
		};

		startUpdate();
	}

	/**
	 * timerRefresh is null if onCreate returned early, before creating it.
	 */
	private void startUpdate() {
		if (timerRefresh != null) {
			timerRefresh.start();
		}
	}

	private void stopUpdate() {

		if (timerRefresh != null) {
			timerRefresh.cancel();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopUpdate();

		// Refresh is stopped first, so a disposed application finishes without touching the remote
		// device.
		if (FebosHpApplication.getInstance().isDisposed()) {
			finish();
			return;
		}
		// The device polls more slowly while the monitor is not in the foreground.
		DeviceManager.getRemoteDevice().setUpdateSpeed(DataCollector.Speed.SLOW);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The firmware check comes back once the skip flag is set and more than 60*60*1000 =
		// 3,600,000 ms (one hour) have passed since the last check. Clearing both the device
		// parameter and the saved setting makes isCheckNeeded below return true, except in demo
		// mode.
		if (ActivityStartupCheck.skipFirmwareUpdateCheck
				&& System.currentTimeMillis() - ActivityStartupCheck.lastFirmwareUpdateCheck > 60 * 60 * 1000) {
			ActivityStartupCheck.skipFirmwareUpdateCheck = false;
			setDeviceCheckOk(false);
			FebosHpApplication.getInstance().getLocalSettings().setDeviceCheckPassed(false);
		}

		if (isCheckNeeded()) {
			Intent intent = new Intent(this.getApplicationContext(), ActivityStartupCheck.class);
			startActivity(intent);
			finish();
			return;
		}

		try {
			navigationBar.selectAndDisableButton(NavigationBar.NavigationAction.MONITOR);

			// When the startup check picks a different activity, control passes to it, and this
			// return also skips startUpdate.
			if (ActivityStartupCheck.getCorrectActivityClass(getBaseContext()) != getClass()) {
				ActivityStartupCheck.activateCorrectActivity(getBaseContext());
				return;
			}

			// start remote device
			DeviceManager.getRemoteDevice().setUpdateSpeed(DataCollector.Speed.FAST);

			// The device is started only when it is not already running, then told to update.
			if (!DeviceManager.getRemoteDevice().isRunning()) {
				DeviceManager.startRemoteDevice();
			}

			DeviceManager.getRemoteDevice().startUpdating();
			E4UConnectivityManager.getInstance().setAutoReconnectRemoteDevice(true);
		} catch (Exception e) {
			// ignore
		}

		// Runs even when the device setup above threw, so the page keeps refreshing.
		startUpdate();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (batteryLevelHelper != null) {
			batteryLevelHelper.unregister(this);
			batteryLevelHelper = null;
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Menu building and item handling are both delegated to MonitorHelper.
		uiUpdateHelper.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return uiUpdateHelper.handleContextMenuClick(item);
	}

	/**
	 * In demo mode nothing is written to the device configuration.
	 */
	private void setDeviceCheckOk(boolean ok) {
		if (FebosHpApplication.getInstance().getLocalSettings().getDemoModeEnabled()) {
			return;
		}
		DeviceManager.getRemoteDevice().getStaticConfiguration().setParameter(new Parameter("device_check_ok", ok));
	}

	/**
	 * Returns false only in demo mode or when "device_check_ok" exists and is true. A null
	 * configuration, a missing parameter or a false value all require the check.
	 */
	private boolean isCheckNeeded() {
		if (FebosHpApplication.getInstance().getLocalSettings().getDemoModeEnabled()) {
			return false;
		}

		IConfiguration conf = DeviceManager.getRemoteDevice().getStaticConfiguration();
		if (conf == null) {
			Log.d("CHECK", "conf=null");
			return true;
		}

		if (conf.contains("device_check_ok")) {
			boolean ok = conf.getParameter("device_check_ok").getValueAsBoolean();
			if (ok) {
				Log.d("CHECK", "device_check_ok=true");
				return false;
			} else {
				Log.d("CHECK", "device_check_ok=false");
				return true;
			}
		}

		Log.d("CHECK", "device_check_ok missing");
		return true;
	}

	@Override
	public String getHelpContext() {
		return "energy_monitor";
	}
}
