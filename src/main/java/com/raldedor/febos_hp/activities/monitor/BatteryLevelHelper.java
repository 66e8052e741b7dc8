/*
 * Warns the user about a low battery. It registers a receiver for battery-change broadcasts when
 * constructed, and the owner must call unregister with the same context. Each broadcast computes
 * the charge fraction, and below 15% while not charging it shows a dialog. A dialog is shown at
 * most once every two minutes and never while one is already open.
 */
package com.raldedor.febos_hp.activities.monitor;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.raldedor.febos_hp.FebosHpApplication;
import com.raldedor.febos_hp.R;

public class BatteryLevelHelper {

	private Intent batteryStatus;
	private long lastMessageDisplayedTick = 0;
	/**
	 * 2 * 60 * 1000 = 120,000 ms between warnings.
	 */
	private static final long MESSAGE_DISPLAY_INTERVAL = 2 * 60 * 1000;
	private static final float BATTERY_WARNING_THRESHOLD = 0.15f;
	private AlertDialog.Builder dialogBuilder;
	private boolean displayingMessage = false;

	public BatteryLevelHelper(Context context) {
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// ACTION_BATTERY_CHANGED is sticky, so the receiver also gets the current state right
		// after registration.
		batteryStatus = context.registerReceiver(batteryInfoReceiver, ifilter);
	}

	public void unregister(Context context) {
		try {
			// unregisterReceiver throws when the receiver is not registered, for example on a
			// second call; that is caught here.
			context.unregisterReceiver(batteryInfoReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private BroadcastReceiver batteryInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			try {

				if (!FebosHpApplication.getInstance().getLocalSettings().isBatteryLowWarningEnabled()) {
					return;
				}

				int state = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
				boolean isCharging = state == BatteryManager.BATTERY_STATUS_CHARGING || state == BatteryManager.BATTERY_STATUS_FULL;

				int level = -1;
				int scale = -1;

				level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
				scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

				// For example, level 12 and scale 100 give 0.12, which is below 0.15, so the
				// battery counts as low. When both extras are missing, -1 / -1 gives 1.0, which is
				// not low.
				float batteryPct = level / (float) scale;

				boolean isLowBattery = (batteryPct < BATTERY_WARNING_THRESHOLD) &&
						!isCharging;

				if (isLowBattery) {
					// On the first low reading lastMessageDisplayedTick is still 0, so the
					// interval check passes.
					if ((System.currentTimeMillis() - lastMessageDisplayedTick) > MESSAGE_DISPLAY_INTERVAL) {
						if (!displayingMessage) {
							lastMessageDisplayedTick = System.currentTimeMillis();
							displayingMessage = true;

							dialogBuilder = new AlertDialog.Builder(context);
							dialogBuilder.setCancelable(true);
							dialogBuilder.setMessage(context.getText(R.string.low_battery_warning));

							dialogBuilder.setPositiveButton(context.getText(R.string.activity_dialog_ok), null);

							AlertDialog dialog = dialogBuilder.create();
							dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

								@Override
								public void onDismiss(DialogInterface dialog) {
									// Clearing the flag on dismiss allows the next warning once
									// the interval has passed.
									displayingMessage = false;
								}
							});

							dialog.show();

						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};
}
