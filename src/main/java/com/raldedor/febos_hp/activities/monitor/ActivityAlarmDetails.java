/*
 * Shows the alarm details screen by polling a bitmask in a self-repeating loop. Each loop runs a
 * ReadValuesTask off the main thread, shows or hides the rows in onPostExecute, and then starts a
 * one-shot 1.5 s timer. When that timer finishes it launches a fresh task, so reads never overlap.
 * The cancelRequest flag is set in onDestroy and is checked at both ends of the loop: a task
 * started after it does no read, and a finished task no longer restarts the timer.
 */
package com.raldedor.febos_hp.activities.monitor;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;

import com.raldedor.febos_hp.FebosHpApplication;
import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.activities.BaseActivity;
import com.raldedor.febos_hp.framework.datacollector.IDataSetCollector;
import com.raldedor.febos_hp.framework.remotedevice.DeviceManager;
import com.raldedor.febos_hp.framework.svg.SvgCache;
import com.raldedor.febos_hp.framework.utilities.SystemUtilities;

/**
 * Alarm details screen. It polls the "smart_alarm" bitmask from the "status" collector ("virtualStatus"
 * in demo mode, as the monitor does) and shows one row per set bit.
 */
public class ActivityAlarmDetails extends BaseActivity {

	/**
	 * One-shot timer, because the interval equals the total of 1500 ms and onTick does nothing. It
	 * is started only from onPostExecute, never from onCreate directly.
	 */
	private CountDownTimer timer;
	/**
	 * Volatile because it is written on the main thread in onDestroy and read by doInBackground on
	 * a worker thread.
	 */
	private volatile boolean cancelRequest = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_alarms_details);

		// Each of the ten icons gets the same treatment: the layer type is set through
		// SystemUtilities, then a cached SVG drawable is assigned, with Color.BLACK and 0xffe0e0e0
		// as the colour arguments.
		ImageView image = (ImageView) findViewById(R.id.imageViewAlarmComm);
		SystemUtilities.setImageViewLayerType(image);
		image.setImageDrawable(SvgCache.getSvgPictureDrawable(getResources(), R.raw.alarm_comm, Color.BLACK, 0xffe0e0e0));

		image = (ImageView) findViewById(R.id.imageViewAlarm1);
		SystemUtilities.setImageViewLayerType(image);
		image.setImageDrawable(SvgCache.getSvgPictureDrawable(getResources(), R.raw.alarm_1, Color.BLACK, 0xffe0e0e0));

		image = (ImageView) findViewById(R.id.imageViewAlarm2);
		SystemUtilities.setImageViewLayerType(image);
		image.setImageDrawable(SvgCache.getSvgPictureDrawable(getResources(), R.raw.alarm_2, Color.BLACK, 0xffe0e0e0));

		image = (ImageView) findViewById(R.id.imageViewAlarm3);
		SystemUtilities.setImageViewLayerType(image);
		image.setImageDrawable(SvgCache.getSvgPictureDrawable(getResources(), R.raw.alarm_3, Color.BLACK, 0xffe0e0e0));

		image = (ImageView) findViewById(R.id.imageViewAlarm4);
		SystemUtilities.setImageViewLayerType(image);
		image.setImageDrawable(SvgCache.getSvgPictureDrawable(getResources(), R.raw.alarm_4, Color.BLACK, 0xffe0e0e0));

		image = (ImageView) findViewById(R.id.imageViewAlarm5);
		SystemUtilities.setImageViewLayerType(image);
		image.setImageDrawable(SvgCache.getSvgPictureDrawable(getResources(), R.raw.alarm_5, Color.BLACK, 0xffe0e0e0));

		image = (ImageView) findViewById(R.id.imageViewAlarm6);
		SystemUtilities.setImageViewLayerType(image);
		image.setImageDrawable(SvgCache.getSvgPictureDrawable(getResources(), R.raw.alarm_6, Color.BLACK, 0xffe0e0e0));

		image = (ImageView) findViewById(R.id.imageViewAlarm7);
		SystemUtilities.setImageViewLayerType(image);
		image.setImageDrawable(SvgCache.getSvgPictureDrawable(getResources(), R.raw.alarm_7, Color.BLACK, 0xffe0e0e0));

		image = (ImageView) findViewById(R.id.imageViewAlarm8);
		SystemUtilities.setImageViewLayerType(image);
		image.setImageDrawable(SvgCache.getSvgPictureDrawable(getResources(), R.raw.alarm_8, Color.BLACK, 0xffe0e0e0));

		image = (ImageView) findViewById(R.id.imageViewAlarm9);
		SystemUtilities.setImageViewLayerType(image);
		image.setImageDrawable(SvgCache.getSvgPictureDrawable(getResources(), R.raw.alarm_9, Color.BLACK, 0xffe0e0e0));

		timer = new CountDownTimer(1500, 1500) {

			@Override
			public void onTick(long millisUntilFinished) {
                // ignore
			}

			@Override
			public void onFinish() {
				// A new task is created on every pass because an AsyncTask instance can be
				// executed only once.
				ReadValuesTask task = new ReadValuesTask();
				task.execute();
			}
		};

		// The first read runs at once, and the timer only begins after this read has been shown.
		ReadValuesTask task = new ReadValuesTask();
		task.execute();

	}


	/**
	 * Finishing leads to onDestroy, which sets cancelRequest and ends the polling loop.
	 */
	public void clickOk(View view){
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer is not cancelled here. If it is pending, its onFinish still starts a task, but
		// that task returns at once and does not restart the timer.
		cancelRequest = true;
	}

	/**
	 * Builds a one-bit mask and checks it. For example, value 6 (binary 110) gives true for bits 1
	 * and 2 and false for bit 0.
	 */
	public static boolean getBit(int value, int bit) {
		int mask = 1 << bit;
		return (value & mask) == mask;
	}

	private class ReadValuesTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Stays 0 when the task is cancelled, which shows the "no alarm" panel. A failed read sets
		 * bit 0, which shows the communication row.
		 */
		private int value = 0;

		@Override
		protected Void doInBackground(Void... params) {
			try{
				// An early return leaves value at 0, so the "no alarm" panel is shown.
				if (cancelRequest) {
					return null;
				}
				// Any failure here (no device, no collector, missing key, wrong type) is reported
				// as a communication alarm.
				IDataSetCollector collector = (IDataSetCollector) DeviceManager.getRemoteDevice().getDataCollector(
						FebosHpApplication.getInstance().getLocalSettings().getDemoModeEnabled() ? "virtualStatus" : "status");
				value = collector.getDataSet().getInt("smart_alarm");
			} catch (Exception e) {
				// A value of 1 has only bit 0 set, so only the communication row becomes visible.
				value = 1;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Zero hides every alarm row and shows only the "no alarm" layout.
			if(value == 0){
				findViewById(R.id.layourNoAlarm).setVisibility(View.VISIBLE);
				findViewById(R.id.layoutAlarmComm).setVisibility(View.GONE);
				findViewById(R.id.layoutAlarm1).setVisibility(View.GONE);
				findViewById(R.id.layoutAlarm2).setVisibility(View.GONE);
				findViewById(R.id.layoutAlarm3).setVisibility(View.GONE);
				findViewById(R.id.layoutAlarm4).setVisibility(View.GONE);
				findViewById(R.id.layoutAlarm5).setVisibility(View.GONE);
				findViewById(R.id.layoutAlarm6).setVisibility(View.GONE);
				findViewById(R.id.layoutAlarm7).setVisibility(View.GONE);
				findViewById(R.id.layoutAlarm8).setVisibility(View.GONE);
				findViewById(R.id.layoutAlarm9).setVisibility(View.GONE);
			} else {
				// Row i is visible exactly when bit i is set, for bits 0 to 9. For example, 5
				// (binary 101) shows the communication row and row 2. Bits above 9 have no row.
				findViewById(R.id.layourNoAlarm).setVisibility(View.GONE);
				findViewById(R.id.layoutAlarmComm).setVisibility(getBit(value, 0) ? View.VISIBLE : View.GONE);
				findViewById(R.id.layoutAlarm1).setVisibility(getBit(value, 1) ? View.VISIBLE : View.GONE);
				findViewById(R.id.layoutAlarm2).setVisibility(getBit(value, 2) ? View.VISIBLE : View.GONE);
				findViewById(R.id.layoutAlarm3).setVisibility(getBit(value, 3) ? View.VISIBLE : View.GONE);
				findViewById(R.id.layoutAlarm4).setVisibility(getBit(value, 4) ? View.VISIBLE : View.GONE);
				findViewById(R.id.layoutAlarm5).setVisibility(getBit(value, 5) ? View.VISIBLE : View.GONE);
				findViewById(R.id.layoutAlarm6).setVisibility(getBit(value, 6) ? View.VISIBLE : View.GONE);
				findViewById(R.id.layoutAlarm7).setVisibility(getBit(value, 7) ? View.VISIBLE : View.GONE);
				findViewById(R.id.layoutAlarm8).setVisibility(getBit(value, 8) ? View.VISIBLE : View.GONE);
				findViewById(R.id.layoutAlarm9).setVisibility(getBit(value, 9) ? View.VISIBLE : View.GONE);
			}

			// Checked after the views are updated, so a task that completes after destruction
			// stops the loop.
			if (!cancelRequest) {
				timer.start();
			}

		}
	}

}
