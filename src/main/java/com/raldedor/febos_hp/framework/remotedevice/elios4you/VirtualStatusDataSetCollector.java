/*
 * Simulates the status data of an Elios4you device for demo mode by filling a DataSet with fixed
 * sample values instead of reading real hardware. The constructor seeds every property through
 * initialize, which ends with one call to updateDemoData, and clear repeats that seeding. In demo
 * mode each update call refreshes the sample values after the fast or slow interval has passed and
 * copies the alarm flag into the global data set. About every 30 s it also derives today's energy
 * totals from database raw items. All of this state lives in dataSet and the two timestamps.
 */
package com.raldedor.febos_hp.framework.remotedevice.elios4you;

import com.raldedor.febos_hp.framework.data.DataSet;
import com.raldedor.febos_hp.framework.data.GlobalDataSet;
import com.raldedor.febos_hp.framework.data.IDataBase;
import com.raldedor.febos_hp.framework.data.RawDataItem;
import com.raldedor.febos_hp.framework.datacollector.DataCollector;
import com.raldedor.febos_hp.framework.datacollector.IDataSetCollector;
import com.raldedor.febos_hp.framework.environment.LocalSettings;
import com.raldedor.febos_hp.framework.remotedevice.RemoteDevice;
import com.raldedor.febos_hp.framework.utilities.DateUtiltities;
import com.raldedor.febos_hp.framework.utilities.LogBridge;

import java.net.ConnectException;
import java.util.Date;

/**
 * This component simulate the input of virtual device Elios4you
 *
 */
public class VirtualStatusDataSetCollector extends DataCollector implements
		IDataSetCollector {

	/**
	 * Serves as the collector name passed to the superclass, as the data set name and as the log
	 * tag.
	 */
	private static String TAG = "VirtualStatusDataSetCollector";

	public static final int THREAD_SLEEP_INTERVAL = 1000;
	/**
	 * Equals 4000 ms.
	 */
	public static final int THREAD_SLEEP_INTERVAL_W_ERROR = 4 * THREAD_SLEEP_INTERVAL;
	/**
	 * Integer arithmetic runs left to right: 60000 * 1 / 20 = 3000 ms between refreshes at FAST
	 * speed.
	 */
	public static final int UPDATE_INTERVAL_FAST = 60 * 1000 * 1 / 20; // ms
	/**
	 * 60000 * 1 / 4 = 15000 ms between refreshes at any speed other than FAST.
	 */
	public static final int UPDATE_INTERVAL_SLOW = 60 * 1000 * 1 / 4; //ms
	public static final int VALIDITY = 20 * 1000; // ms
	/**
	 * Minimum gap in ms between two successful reads of the daily statistics.
	 */
	private static final int DAILY_STATISTIC_UPDATE_INTERVAL = 30000;

	private DataSet dataSet = null;

	private IDataBase database = null;

	private LocalSettings settings = null;

	/**
	 * Starts at 0, so the first update in demo mode sees a huge elapsed time and refreshes at
	 * once.
	 */
	private long lastOnlineDatasetTimeStamp = 0;
	/**
	 * Advanced only after a successful read, so a failed read is retried on the next update.
	 */
	private long dailyStatistiTimeStamp = 0;

	// ==================================================
	// Initialize
	// ==================================================

	public VirtualStatusDataSetCollector(RemoteDevice remoteDevice,
			IDataBase database, LocalSettings settings) {
		super(TAG);

		this.dataSet = new DataSet();
		this.dataSet.setName(TAG);
		this.database = database;
		this.settings = settings;
		// Must run after settings is assigned, because initialize calls updateDemoData, which
		// reads settings.
		initialize();
	}

	// ==================================================
	// Methods
	// ==================================================

	public DataSet getDataSet() {
		// Returns the live instance that update keeps mutating, not a snapshot.
		return dataSet;
	}

	public long getDailyStatistiTimeStamp() {
		return dailyStatistiTimeStamp;
	}

	// ==================================================
	// Implementation
	// ==================================================

	protected void update() {
		// Every path except an interrupt sleeps THREAD_SLEEP_INTERVAL before returning, which
		// paces any caller that invokes update repeatedly.
		try {
			// Outside demo mode the data set is left untouched and the call only sleeps.
			if (settings.getDemoModeEnabled() == false) {
				Thread.sleep(THREAD_SLEEP_INTERVAL);
				return;
			}

			long msecsElapsedUpdate = UPDATE_INTERVAL_SLOW;
			if (getUpdateSpeed() == Speed.FAST)
				msecsElapsedUpdate = UPDATE_INTERVAL_FAST;

			long msecsElapsed = System.currentTimeMillis()
					- lastOnlineDatasetTimeStamp;
			// The comparison is strict. At FAST speed with 1 s sleeps, a refresh happens only once
			// more than 3000 ms have passed, roughly every fourth call.
			if (msecsElapsed > msecsElapsedUpdate) {
				LogBridge.d(TAG, "Updating data... (+"
						+ String.valueOf(msecsElapsed) + " msecs)");
				updateDemoData(dataSet, settings);
				// The alarm flag is computed after updateDemoData, so it reflects the values just
				// written.
				GlobalDataSet
						.getInstance()
						.getDataSet()
						.addProperty("alarm_active",
								StatusDataSetHelper.isAlarmActive(dataSet));

				dataSet.setValid(true);
				// The timestamp is taken after the refresh, so the interval is measured from its
				// end.
				lastOnlineDatasetTimeStamp = System.currentTimeMillis();
			}

			try {
				if ((System.currentTimeMillis() - dailyStatistiTimeStamp) > DAILY_STATISTIC_UPDATE_INTERVAL) {
					readDailyStatistics();
					dailyStatistiTimeStamp = System.currentTimeMillis();
				}
			} catch (Exception e) {
				// nop
			}

			Thread.sleep(THREAD_SLEEP_INTERVAL);
		} catch (InterruptedException e) {
			// nop
		}
	}

	/**
	 * Read data from local data source
	 * 
	 * @throws ConnectException
	 */
	private void readDailyStatistics() throws ConnectException {
		// Today's window runs from 00:00:00.000 to 23:59:59.999, built by DateUtiltities.
		Date todayStart = DateUtiltities.getDateWithTime(new Date(), 0, 0, 0, 0);
		Date todayEnd = DateUtiltities.getDateWithTime(new Date(), 23, 59, 59,
				999);
		// Each total below is the last item's counter minus the first item's counter. This gives
		// today's growth when the items are in time order and the counters are cumulative.
		RawDataItem[] items = database.getRawDataItemsForEnergyDataSet(
				todayStart, todayEnd);

		// With null or fewer than two items there is no difference to take, so only the flag is
		// cleared and earlier totals stay in the set.
		if ((items != null) && (items.length >= 2)) {
			// Example: a first F1 of 100.0 and a last F1 of 104.5 give 4.5, which is summed with
			// the F2 and F3 differences.
			float consumedTodayF1 = items[items.length - 1].consumedEnergyF1
					- items[0].consumedEnergyF1;
			float consumedTodayF2 = items[items.length - 1].consumedEnergyF2
					- items[0].consumedEnergyF2;
			float consumedTodayF3 = items[items.length - 1].consumedEnergyF3
					- items[0].consumedEnergyF3;
			float consumedEnergyToday = consumedTodayF1 + consumedTodayF2
					+ consumedTodayF3;

			float producedEnergyToday = items[items.length - 1].producedEnergy
					- items[0].producedEnergy;
			float intakenEnergyToday = items[items.length - 1].intakenEnergy
					- items[0].intakenEnergy;
			float withdrawnTodayF1 = items[items.length - 1].withdrawnEnergyF1
					- items[0].withdrawnEnergyF1;
			float withdrawnTodayF2 = items[items.length - 1].withdrawnEnergyF2
					- items[0].withdrawnEnergyF2;
			float withdrawnTodayF3 = items[items.length - 1].withdrawnEnergyF3
					- items[0].withdrawnEnergyF3;
			float withdrawnEnergyToday = withdrawnTodayF1 + withdrawnTodayF2
					+ withdrawnTodayF3;

			dataSet.addProperty("producedEnergyToday",
					producedEnergyToday);
			dataSet.addProperty("intakenEnergyToday",
					intakenEnergyToday);
			dataSet.addProperty("consumedEnergyToday",
					consumedEnergyToday);
			dataSet.addProperty("withdrawnEnergyToday",
					withdrawnEnergyToday);
			// Self-consumption is production minus intake. Example: produced 12.0 and intaken 5.0
			// store 7.0.
			dataSet.addProperty("selfConsumedEnergyToday",
					producedEnergyToday - intakenEnergyToday);
			dataSet.addProperty("dailyStatsValid", true);
		} else {
			dataSet.addProperty("dailyStatsValid", false);
		}
	}

	/**
	 * Seeds every default property and then runs one demo refresh, so the set is populated right
	 * after construction or clear.
	 */
	private void initialize() {
		dataSet.addProperty("demo_mode", true);

		dataSet.addProperty("generationCapacity", 5f);
		dataSet.addProperty("exchangePower", 10f);

		dataSet.addProperty("maxConsumptionPower", 15f);

		// Stored as an int. updateDemoData reads it with getInt as the reducer load, on the same
		// scale as the powers multiplied by 1000.
		dataSet.addProperty("power_reducer_max_load", 3000);

		dataSet.addProperty("producedPower", 0f);
		dataSet.addProperty("producedEnergy", 0f);

		dataSet.addProperty("producedEnergyF1", 0f);
		dataSet.addProperty("producedEnergyF2", 0f);
		dataSet.addProperty("producedEnergyF3", 0f);
		dataSet.addProperty("producedPower", 0f);

		dataSet.addProperty("consumedPower", 0f);
		dataSet.addProperty("consumedEnergy", 0f);
		dataSet.addProperty("consumedEnergyF1", 0f);
		dataSet.addProperty("consumedEnergyF2", 0f);
		dataSet.addProperty("consumedEnergyF3", 0f);

		dataSet.addProperty("withdrawnEnergy", 0f);
		dataSet.addProperty("withdrawnPower", 0f);
		dataSet.addProperty("withdrawnEnergyF1", 0f);
		dataSet.addProperty("withdrawnEnergyF2", 0f);
		dataSet.addProperty("withdrawnEnergyF3", 0f);

		dataSet.addProperty("intakenPower", 0f);
		dataSet.addProperty("intakenEnergy", 0f);
		dataSet.addProperty("intakenEnergyF1", 0f);
		dataSet.addProperty("intakenEnergyF2", 0f);
		dataSet.addProperty("intakenEnergyF3", 0f);

		dataSet.addProperty("power_reducer_current_power", 0f);
		dataSet.addProperty("power_reducer_boost_active", false);
		dataSet.addProperty("power_reducer_load_warning", false);

		dataSet.addProperty("externalAlarm1", false);
		dataSet.addProperty("externalAlarm2", false);
		dataSet.addProperty("alarmNoProduction", false);
		dataSet.addProperty("smart_alarm", 0);
		dataSet.addProperty("withdrawnAlarm", false);

		dataSet.addProperty("relay_state", 0);
		dataSet.addProperty("relay_mode", 0);

		updateDemoData(dataSet, settings);
	}

	/**
	 * Static, so it can fill any DataSet. The reducer flags come from settings on every call.
	 */
	public static void updateDemoData(DataSet dataSet, LocalSettings settings) {
		dataSet.addProperty("utcTimeStamp", new Date());

		if (settings.getDemoModePowerReducerEnabled()) {
			dataSet.addProperty("power_reducer_enabled", true);
			dataSet.addProperty("PWM_MOD", 4);
		} else {
			dataSet.addProperty("power_reducer_enabled", false);
			dataSet.addProperty("PWM_MOD", 0);
		}

		// Reads the powers left by the previous refresh, because the fixed sample powers are
		// written only further down. Example: 3.42 becomes 3420.
		float prod = dataSet.getFloat("producedPower") * 1000;

		float cons = dataSet.getFloat("consumedPowerByHouse") * 1000;

		float load = dataSet.getInt("power_reducer_max_load");

		if (settings.getDemoModePowerReducerEnabled()) {
			float diff = prod - cons;

			// Example with load 3000 and cons 1000: a prod of 3420 gives diff 2420, which takes
			// the else branch with val = (int)(2420 / 3000 * 10000) = 8066. The reducer
			// consumption is then 2.42. A diff of 3000 or more stores 10000 and clamps diff to
			// 3000, giving 3.0.
			if (diff >= load) {
				dataSet.addProperty(
						"power_reducer_current_power", 10000);
				// the reducer absorbs at most its max load
				diff = load;
			} else {
				int val = (int) ((diff / load) * 10000);
				if (val < 0.0f)
					val = 0;
				dataSet.addProperty("power_reducer_current_power",
						val);
			}

			if (diff < 0)
				diff = 0.0f;

			dataSet.addProperty("consumedPowerByPowerReducer", diff / 1000);
		} else {
			dataSet.addProperty("consumedPowerByPowerReducer", 0f);
		}

		StatusDataSetHelper.checkPowerConsistency(dataSet);

		// Re-zeroed after the helper call, so a disabled reducer reports zero whatever the helper
		// wrote.
		if (!dataSet.getBoolean("power_reducer_enabled"))
			dataSet.addProperty("consumedPowerByPowerReducer", 0f);

		// dati simulati
		dataSet.addProperty("intakenPower", 2.32f);
		dataSet.addProperty("producedPower", 3.42f);
		dataSet.addProperty("consumedPower", 1.10f);

		// The numeric-named keys receive the same constants on every refresh. Only the last five
		// keys follow the clock.
		dataSet.addProperty("8993", 231);
		dataSet.addProperty("9085", 240);
		dataSet.addProperty("8989", 488);
		dataSet.addProperty("8987", 191);
		dataSet.addProperty("8988", 199);

		dataSet.addProperty("9018", 690);
		dataSet.addProperty("9020", 1400);
		dataSet.addProperty("9022", 1400);

		dataSet.addProperty("9036", 10);
		dataSet.addProperty("8986", 340);

		dataSet.addProperty("9080", 3);
		dataSet.addProperty("16384", 1);
		dataSet.addProperty("16387", 1);
		dataSet.addProperty("16386", 0);
		dataSet.addProperty("16385", 0);
		dataSet.addProperty("9091", 2);

		dataSet.addProperty("9003", 1);
		dataSet.addProperty("9007", 1);
		dataSet.addProperty("9027", 240);
		dataSet.addProperty("9029", 10);

		// Set true on every refresh. readDailyStatistics runs after this within update and can set
		// it back to false.
		dataSet.addProperty("dailyStatsValid", true);

		dataSet.addProperty("consumedPlugEnergyToday", 0.24f);
		dataSet.addProperty("consumedEHWEnergyToday", 0.1f);
		dataSet.addProperty("consumedPdcEnergyToday", 3.06f);
		dataSet.addProperty("consumedHeatEnergyToday", 0.0f);
		dataSet.addProperty("consumedCoolEnergyToday", 5.97f);

		dataSet.addProperty("9087", 189);

		Date now = new Date();

		// The deprecated Date getters are used here. getMonth is zero-based, hence + 1. getYear
		// counts from 1900, so subtracting 100 leaves the years since 2000, for example 124
		// becomes 24.
		dataSet.addProperty("8964", now.getDate());
		dataSet.addProperty("8963", now.getMonth() + 1);
		dataSet.addProperty("8962", now.getYear() - 100);
		dataSet.addProperty("8965", now.getHours());
		dataSet.addProperty("8966", now.getMinutes());
	}

	/**
	 * Wipes all properties and reseeds them. The timestamps are kept, so the next refresh in
	 * update still waits for its interval.
	 */
	public void clear() {
		dataSet.clear();
		initialize();
	}

}
