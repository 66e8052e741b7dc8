/*
 * Polls a remote device through repeated update() calls and gathers its readings into one named
 * DataSet. Each call copies configuration values and local settings, then, once the fast or slow
 * interval has passed, fetches online and DAM lines through the device's command helper and parses
 * them into properties, then, no more often than every 30 seconds, rebuilds today's totals from
 * database items and reads the device clock. Timestamps of the last successful fetches gate these
 * steps. A failed online fetch invalidates the data set only when the global communication_failure
 * flag is set or the last success is older than VALIDITY.
 */
package com.raldedor.febos_hp.framework.remotedevice.elios4you;

import com.raldedor.febos_hp.framework.data.DataSet;
import com.raldedor.febos_hp.framework.data.GlobalDataSet;
import com.raldedor.febos_hp.framework.data.IDataBase;
import com.raldedor.febos_hp.framework.data.RawDataItem;
import com.raldedor.febos_hp.framework.datacollector.DataCollector;
import com.raldedor.febos_hp.framework.datacollector.IDataSetCollector;
import com.raldedor.febos_hp.framework.devices.IConfigurable;
import com.raldedor.febos_hp.framework.devices.Parameter;
import com.raldedor.febos_hp.framework.environment.LocalSettings;
import com.raldedor.febos_hp.framework.remotedevice.RemoteDevice;
import com.raldedor.febos_hp.framework.utilities.DateUtiltities;
import com.raldedor.febos_hp.framework.utilities.LogBridge;

import java.net.ConnectException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class StatusDataSetCollector extends DataCollector implements IDataSetCollector {
	private static String TAG = "StatusDataSetCollector";
	
	/**
	 * Pause in milliseconds at the end of every update(), so consecutive update() calls are at
	 * least this far apart.
	 */
	public final static int THREAD_SLEEP_INTERVAL = 1000; // normal error-free operation
	public final static int THREAD_SLEEP_INTERVAL_W_ERROR = 4000; // in case of communication failures
	/**
	 * Minimum gap in milliseconds between rebuilds of today's totals and the device clock in
	 * update().
	 */
	private final static int DAILY_STATISTIC_UPDATE_INTERVAL = 30000;
	
	// Update intervals in msecs:
	public final static int UPDATE_INTERVAL_FAST = 3000;
	/**
	 * Which of the two intervals applies is chosen on each call from getUpdateSpeed(); an online
	 * fetch runs only once more than that many milliseconds have passed since the last successful
	 * one.
	 */
	public final static int UPDATE_INTERVAL_SLOW = 15000;
	
	// A dataset is valid in this time frame:
	public final static int VALIDITY = 20000;
	
	/**
	 * Single data set that every parse step writes into and getDataSet() hands out; clear()
	 * empties it.
	 */
	private DataSet dataSet;
	private RemoteDevice remoteDevice = null;
	private IDataBase database;
	private LocalSettings settings;
	
	/**
	 * Time of the last successful online fetch. Starting at 0 makes the first update() fetch at
	 * once. It is not moved on failure, so a failed fetch is retried on the next call and its age
	 * compared with VALIDITY keeps growing.
	 */
	private long lastOnlineDatasetTimeStamp = 0;
	/**
	 * Time of the last complete refresh of today's totals and the device clock; it stays unchanged
	 * when either step throws, so both are retried on the next update().
	 */
	private long dailyStatistiTimeStamp = 0;
	/**
	 * Device clock from the last daily refresh; update() publishes it before that refresh runs, so
	 * it lags one refresh behind and is null until the first refresh succeeds.
	 */
	private Date deviceLocalDateTime = null;
	
	/**
	 * Keeps the device, database and settings for later calls; the device must also be an
	 * IConfigurable for the configuration steps to produce values, since a failed cast is only
	 * caught.
	 */
	public StatusDataSetCollector(RemoteDevice device, IDataBase database, LocalSettings settings) {
		super(TAG);
		
		this.remoteDevice = device;
		this.dataSet = new DataSet();
		this.dataSet.setName("EnergyDataSet");
		this.database = database;
		this.settings = settings;
	}
	
	public DataSet getDataSet() {
		return this.dataSet;
	}
	
	/**
	 * Derives today's totals as the change between the last and first database items in today's
	 * window. Example: consumedEnergyF1 going from 100 to 102, F2 from 50 to 51 and F3 from 0 to
	 * 0.5 gives consumedEnergyToday 3.5; produced 10 and intaken 6 give selfConsumedEnergyToday 4.
	 * With null or fewer than two items, only dailyStatsValid is set to false and no totals are
	 * written.
	 */
	private void readDailyStatistics() throws ConnectException {
		Date today0000 = new Date();
		// The window runs from today's 00:00:00.000 to 23:59:59.999 as built by DateUtiltities.
		today0000 = DateUtiltities.getDateWithTime(today0000, 0, 0, 0, 0);
		Date today2359 = new Date();
		today2359 = DateUtiltities.getDateWithTime(today2359, 23, 59, 59, 999);
		RawDataItem[] dataToday = this.database.getRawDataItemsForEnergyDataSet(today0000, today2359);
		if( dataToday != null && dataToday.length >= 2 ) {
			float consumedEnergy = (dataToday[dataToday.length - 1].consumedEnergyF1 - dataToday[0].consumedEnergyF1) +
					(dataToday[dataToday.length - 1].consumedEnergyF2 - dataToday[0].consumedEnergyF2) +
					(dataToday[dataToday.length - 1].consumedEnergyF3 - dataToday[0].consumedEnergyF3);
			float producedEnergy = dataToday[dataToday.length - 1].producedEnergy - dataToday[0].producedEnergy;
			float intakenEnergy = dataToday[dataToday.length - 1].intakenEnergy - dataToday[0].intakenEnergy;
			float withdrawnEnergy = (dataToday[dataToday.length - 1].withdrawnEnergyF1 - dataToday[0].withdrawnEnergyF1) +
					(dataToday[dataToday.length - 1].withdrawnEnergyF2 - dataToday[0].withdrawnEnergyF2) +
					(dataToday[dataToday.length - 1].withdrawnEnergyF3 - dataToday[0].withdrawnEnergyF3);
			this.dataSet.addProperty("producedEnergyToday", producedEnergy);
			this.dataSet.addProperty("intakenEnergyToday", intakenEnergy);
			this.dataSet.addProperty("consumedEnergyToday", consumedEnergy);
			this.dataSet.addProperty("withdrawnEnergyToday", withdrawnEnergy);
			this.dataSet.addProperty("selfConsumedEnergyToday", (producedEnergy - intakenEnergy) );
			this.dataSet.addProperty("dailyStatsValid", true);
			
			float consumedPlugEnergy = (dataToday[dataToday.length - 1].consumedSocketEnergy - dataToday[0].consumedSocketEnergy );
			float consumedAuxEnergy = (dataToday[dataToday.length - 1].consumedAuxEnergy - dataToday[0].consumedAuxEnergy);
			
			float consumedPdcEnergy = (dataToday[dataToday.length - 1].consumedPdcEnergy - dataToday[0].consumedPdcEnergy );
			float consumedHeatEnergyE = (dataToday[dataToday.length - 1].consumedHeatEnergy - dataToday[0].consumedHeatEnergy );
			float consumedCoolEnergyE = (dataToday[dataToday.length - 1].consumedCoolEnergy - dataToday[0].consumedCoolEnergy );
			
			float consumedSocketEnergy = (dataToday[dataToday.length - 1].consumedSocketEnergy - dataToday[0].consumedSocketEnergy );
			float consumedEHWEnergy = (dataToday[dataToday.length - 1].consumedAuxEnergy - dataToday[0].consumedAuxEnergy);

			this.dataSet.addProperty("consumedPlugEnergyToday", consumedPlugEnergy);
			this.dataSet.addProperty("consumedAuxEnergyToday", consumedAuxEnergy);
			
			this.dataSet.addProperty("consumedPdcEnergyToday", consumedPdcEnergy);
			this.dataSet.addProperty("consumedHeatEnergyToday", consumedHeatEnergyE);
			this.dataSet.addProperty("consumedCoolEnergyToday", consumedCoolEnergyE);
			
			this.dataSet.addProperty("consumedPlugEnergyToday", consumedSocketEnergy);
			this.dataSet.addProperty("consumedEHWEnergyToday", consumedEHWEnergy);
			
			// Example: heat 12.0 plus cool 0.0 over Pdc 4.0 gives 3.0; no Pdc consumption yet gives 0.
			float cop_eer = consumedPdcEnergy != 0 ? (consumedHeatEnergyE + consumedCoolEnergyE)/consumedPdcEnergy : 0f;
			
			for (int hh=0; hh < dataToday.length; hh++) {
				float pp = dataToday[hh].copEer;
			}
			int zzz = dataToday.length;
			
			this.dataSet.addProperty("copEer", cop_eer);
			
		}
		else this.dataSet.addProperty("dailyStatsValid", false);
	}
	
	/**
	 * Time of the last complete daily refresh, 0 before the first one.
	 */
	public long getDailyStatistiTimeStamp() { 
		return this.dailyStatistiTimeStamp; 
	}
	
	/**
	 * Runs one polling step in a fixed order. Each stage has its own catch, so a failure in one
	 * still lets the later ones run, and the call ends with the one-second sleep. The
	 * configuration stage comes first so that power_reducer_max_load is already set when
	 * parseOnlineData scales the reducer power.
	 */
	@Override
	public void update() {
		try {			
			
			// Load configuration data:
			Elios4youConfiguration configuration = (Elios4youConfiguration)((IConfigurable)this.remoteDevice).getConfiguration();
			
			this.dataSet.addProperty("generationCapacity", configuration.getGenerationCapacity());
			this.dataSet.addProperty("exchangePower", configuration.getExchangePower());
			this.dataSet.addProperty("maxConsumptionPower", configuration.getExchangePower());
			this.dataSet.addProperty("deviceLocalDateTime", 
				this.deviceLocalDateTime);
			
			// When this parameter is missing, power_reducer_max_load keeps whatever value it held
			// before.
			Parameter maxLoad = configuration.getParameter("SPF_LDW");
			
			if( maxLoad != null )
				this.dataSet.addProperty("power_reducer_max_load", maxLoad.getValueAsInt());
		}
		catch( Exception e ) {}
		
		// Immediate (local) data (don't need to read from the device):
		
		// Relay settings (visibility), read from local settings.
		this.dataSet.addProperty("relay_item_visible", this.settings.isRelayItemVisible());
		
				
		// Failure example: with the last success 25000 ms ago, 25000 > VALIDITY 20000 invalidates
		// the data set; at 8000 ms ago it stays valid unless the global communication_failure flag
		// is set.
		try {
			// Online data:
			long updateInterval = this.getUpdateSpeed() == Speed.FAST ? UPDATE_INTERVAL_FAST : UPDATE_INTERVAL_SLOW;
			// Example: at FAST speed with the last success 3200 ms ago, 3200 > 3000 triggers a
			// fetch; at SLOW speed the same gap waits until it exceeds 15000 ms.
			long elapsedTime = System.currentTimeMillis() - this.lastOnlineDatasetTimeStamp;		
			if( elapsedTime > updateInterval ) {				
				LogBridge.i(TAG, "Updating data... (+" + String.valueOf(elapsedTime) +" msecs)");
				String[] onlineData = this.remoteDevice.getCommandHelper().getOnlineData();
				
				// Online lines are parsed before DAM lines are requested, so a failed DAM fetch
				// leaves the new online values written but the fetch unstamped, and both are
				// fetched again on the next call.
				this.parseOnlineData(onlineData);
				
				// DAM data:
				String[] pppp;
				pppp = this.remoteDevice.getCommandHelper().getDAMData(1);
				this.parseDAMData(pppp);
				
				// Update was successful:
				this.dataSet.setValid(true);
				
				// Stamped only after both fetches and parses finish without throwing.
				this.lastOnlineDatasetTimeStamp = System.currentTimeMillis();
			}
		}
		catch( Exception e ) {
			// If we couldn't update the data, check if previous data is still valid...
			if( GlobalDataSet.getInstance().getDataSet().getBoolean("communication_failure") 
					|| ( System.currentTimeMillis() - this.lastOnlineDatasetTimeStamp > VALIDITY ) )
				this.dataSet.invalidate(); // Permanent error condition or communication errors
		}
		
		try {
			// Daily data:
			if( ( System.currentTimeMillis() - this.dailyStatistiTimeStamp ) > DAILY_STATISTIC_UPDATE_INTERVAL ) {
				// Today's totals are written before the clock is read, so a clock failure keeps
				// those totals but retries both on the next call.
				this.readDailyStatistics();
				this.deviceLocalDateTime = this.remoteDevice.getCommandHelper().getClock().getLocalTime();
				this.dailyStatistiTimeStamp = System.currentTimeMillis();
			}
		}
		catch( Exception e ) {}
		
		try {
			// An interruption is ignored and only ends the pause early.
			Thread.sleep(THREAD_SLEEP_INTERVAL);
		} catch (InterruptedException e) {}
	}
	
	// DAM variable ids stored as integer properties:
	private final static String[] damVariables = new String[] {
		"16384",
		"9018",
		"9022",
		"9020",
		"9021",
		"9023",
		"16387",
		"8987",
		"8988",
		"8986",
		"9080",
		"8993",
		"16386",
		"9085",
		"16385",
		"9064",
		"8989",
		"9036",
		"9087",
		"9091",
		"9076",
		"8999",
		"9000",
		"9001",
		"9002",
		"9003",
		"9004",
		"9005",
		"9007",
		"9087",
		"9088",
		"8995",
		"8964",
		"8963",
		"8962",
		"8965",
		"8966",
		"9025",
		"9027",
		"9029"
	};
	
	/**
	 * Checks every received line against every id in damVariables. A line whose second field
	 * equals an id stores its third field as an integer under that id. Example: a line split into
	 * x, 9018, 42 and y writes property 9018 = 42.
	 */
	public void parseDAMData(String [] onlineData) {
		for( String command : onlineData ) {
			try {
				for( String variable : damVariables ) {
					addInt(this.dataSet, command, variable);
				}
			}
			catch( Exception e ) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Needs at least three fields. A mismatch returns false without parsing, while a matching key
	 * with a non-integer third field throws NumberFormatException to the caller.
	 */
	public static boolean addInt(DataSet dataSet, String[] parts, String key) {
		if( parts[1].equals(key) ) {
			dataSet.addProperty(key, Integer.parseInt(parts[2]));
			return true;
		}
		
		return false;
	}
	
	/**
	 * Splits into at most four fields, so semicolons after the third stay inside the fourth. Lines
	 * with any other field count, and any parse failure, return false instead of throwing.
	 */
	public static boolean addInt(DataSet dataSet, String onlineData, String key) {
		try {
			String[] parts = onlineData.split(";", 4);
			if( parts.length != 4 )
				return false;
			
			return addInt(dataSet, parts, key);
		}
		catch( Exception e ) {
			
		}
		
		return false;
	}
	
	/**
	 * Turns one response of semicolon-separated lines into properties keyed by each line's second
	 * field, after first writing defaults that lines in the response may overwrite. After all
	 * lines it applies the load-warning reset, evaluates the withdrawn alarm and publishes the
	 * combined alarm flag to the global data set.
	 */
	public void parseOnlineData(String[] onlineData) {
		this.dataSet.addProperty("demo_mode", false);
		
		try {
			IConfigurable configurable = (IConfigurable)this.remoteDevice;
			// A missing PWM_MOD parameter throws here, so power_reducer_enabled falls back to
			// false; only mode 4 enables it.
			int pwmMode = configurable.getConfiguration().getParameter("PWM_MOD").getValueAsInt();
			this.dataSet.addProperty("PWM_MOD", pwmMode);
			this.dataSet.addProperty("power_reducer_enabled", (pwmMode == 4) );
		}
		catch( Exception e ) {
			this.dataSet.addProperty("power_reducer_enabled", false);
		}
		
		// Reset before the loop so both read 0 unless this response carries them.
		this.dataSet.addProperty("power_reducer_boost_remaining", 0);
		this.dataSet.addProperty("power_reducer_boost_delay", 0);
		
		for( String command : onlineData ) {		
			try {
				// Limit 4 keeps any further semicolons inside the fourth field. Each line has its
				// own catch, so a bad number loses only that line.
				String[] parts = command.split(";", 4);
			
				// Malformed responses are discarded.
				if( parts.length == 4 ) {
					// UTC time in milliseconds:
					if( parts[1].equals("UTC Time") ) {
						// Parsed as UTC day/month/year with a 24-hour time and stored as epoch
						// milliseconds.
						SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
						format.setTimeZone(TimeZone.getTimeZone("UTC"));
			
						Date result = format.parse(parts[2]);				
						this.dataSet.addProperty("utcTimeStamp", result.getTime());
					}
					// Produced Power (float)
					else if( parts[1].equals("Produced Power") ) {
						this.dataSet.addProperty("producedPower", Float.parseFloat(parts[2]));
					}
					// Produced Energy (float)
					else if( parts[1].equals("Produced Energy") )
						this.dataSet.addProperty("producedEnergy", Float.parseFloat(parts[2]));
					
					else if( parts[1].equals("Produced Energy F1") )
						this.dataSet.addProperty("producedEnergyF1", Float.parseFloat(parts[2]));
					else if( parts[1].equals("Produced Energy F2") )
						this.dataSet.addProperty("producedEnergyF2", Float.parseFloat(parts[2]));
					else if( parts[1].equals("Produced Energy F3") )
						this.dataSet.addProperty("producedEnergyF3", Float.parseFloat(parts[2]));
					
					// Consumed Power (float)
					else if( parts[1].equals("Consumed Power") )
						this.dataSet.addProperty("consumedPower", Float.parseFloat(parts[2]));
					
					// Consumed Energy (float)
					else if( parts[1].equals("Consumed Energy") )
						this.dataSet.addProperty("consumedEnergy", Float.parseFloat(parts[2]));
					else if( parts[1].equals("Consumed Energy F1") )
						this.dataSet.addProperty("consumedEnergyF1", Float.parseFloat(parts[2]));
					else if( parts[1].equals("Consumed Energy F2") )
						this.dataSet.addProperty("consumedEnergyF2", Float.parseFloat(parts[2]));
					else if( parts[1].equals("Consumed Energy F3") )
						this.dataSet.addProperty("consumedEnergyF3", Float.parseFloat(parts[2]));
					
					// Withdrawn Energy (float)
					else if( parts[1].equals("Bought Energy") )
						this.dataSet.addProperty("withdrawnEnergy", Float.parseFloat(parts[2]));
					
					// Withdrawn power
					else if( parts[1].equals("Bought Power") )
						this.dataSet.addProperty("withdrawnPower", Float.parseFloat(parts[2]));
					
					else if( parts[1].equals("Bought Energy F1") )
						this.dataSet.addProperty("withdrawnEnergyF1", Float.parseFloat(parts[2]));
					else if( parts[1].equals("Bought Energy F2") )
						this.dataSet.addProperty("withdrawnEnergyF2", Float.parseFloat(parts[2]));
					else if( parts[1].equals("Bought Energy F3") )
						this.dataSet.addProperty("withdrawnEnergyF3", Float.parseFloat(parts[2]));
					
					// Intaken Power (float)
					else if( parts[1].equals("Sold Power") )
						this.dataSet.addProperty("intakenPower", Float.parseFloat(parts[2]));
					
					// Intaken Energy (float)
					else if( parts[1].equals("Sold Energy") )
						this.dataSet.addProperty("intakenEnergy", Float.parseFloat(parts[2]));
					
					else if( parts[1].equals("Sold Energy F1") )
						this.dataSet.addProperty("intakenEnergyF1", Float.parseFloat(parts[2]));
					else if( parts[1].equals("Sold Energy F2") )
						this.dataSet.addProperty("intakenEnergyF2", Float.parseFloat(parts[2]));
					else if( parts[1].equals("Sold Energy F3") )
						this.dataSet.addProperty("intakenEnergyF3", Float.parseFloat(parts[2]));
					
					// Alarm 1 state (boolean)
					else if( parts[1].equals("Alarm 1") ) 
						this.dataSet.addProperty("externalAlarm1", Integer.parseInt(parts[2]) == 1);
					
					// Alarm 2 state (boolean)
					else if( parts[1].equals("Alarm 2") ) 
						this.dataSet.addProperty("externalAlarm2", Integer.parseInt(parts[2]) == 1);
					
					// No production alarm
					else if( parts[1].equals("Power Alarm") )
						this.dataSet.addProperty("alarmNoProduction", Integer.parseInt(parts[2]) == 1);
					
					// Power reducer current power
					else if( parts[1].equals("Reducer Power") ) {
						this.dataSet.addProperty("power_reducer_current_power", Integer.parseInt(parts[2]));
						
						// Scales the reducer reading by the maximum load taken from configuration
						// in update(). Example: max load 3000 and current power 5000 give 3000 *
						// 5000 / 10000 = 1500, then 1500 / 1000 = 1.5 stored as
						// consumedPowerByPowerReducer.
						float percentage = this.dataSet.getInt("power_reducer_max_load") * this.dataSet.getInt("power_reducer_current_power") / 10000.0f;

						float consumedPower = percentage / 1000.0f;							
						this.dataSet.addProperty("consumedPowerByPowerReducer", consumedPower);
					}
					
					// Boost is currently active (boolean)
					else if( parts[1].equals("Boost Active") ) 
						this.dataSet.addProperty("power_reducer_boost_active", Integer.parseInt(parts[2]) == 1);
					
					// Remaining boost time (-1 is stored as 65535)
					else if( parts[1].equals("Boost Remaining") ) {
						int val = Integer.parseInt(parts[2]);
						this.dataSet.addProperty("power_reducer_boost_remaining", (val == -1) ? 65535 : val);
					}
					
					// Boost delay
					else if( parts[1].equals("Boost Delay") ) {
						int val = Integer.parseInt(parts[2]);
						this.dataSet.addProperty("power_reducer_boost_delay", val);
					}
									
					// Power reducer load warning (boolean)
					else if( parts[1].equals("PR Load Warning") )
						this.dataSet.addProperty("power_reducer_load_warning", Integer.parseInt(parts[2]) == 1);
					else if( parts[1].equals("Relay state") )
						this.dataSet.addProperty("relay_state", Integer.parseInt(parts[2]));
					else if( parts[1].equals("REL Mode") )
						this.dataSet.addProperty("relay_mode", Integer.parseInt(parts[2]));
					
					// Socket power:
					else if( parts[1].equals("Acc Power") )
						this.dataSet.addProperty("socket_power", Float.parseFloat(parts[2]));
					
					else if( parts[1].equals("SMART Alarm Code") )
						this.dataSet.addProperty("smart_alarm", Integer.parseInt(parts[2]));
				}
			}
			catch( Exception e ) {
				e.printStackTrace();
			}			
		
		}
		
		// On a load warning the power reducer values are reset:
		if( this.dataSet.getBoolean("power_reducer_load_warning") ) {
			// This check runs once after all lines, so the warning flag of this response
			// decides whether both values are reset to 0.
			this.dataSet.addProperty("power_reducer_current_power", 0);
			this.dataSet.addProperty("consumedPowerByPowerReducer", 0);
		}
		
		try {
			// Example: threshold 3.0 with withdrawnPower 3.2 sets withdrawnAlarm true, and 2.9
			// sets it false. If reading either value throws, withdrawnAlarm keeps its earlier
			// value.
			if( this.settings.isWithdrawnAlarmEnabled() )
				this.dataSet.addProperty("withdrawnAlarm", 
					this.dataSet.getFloat("withdrawnPower") >= this.settings.getWithdrawnAlarmThreshold());
			else
				this.dataSet.addProperty("withdrawnAlarm", false);
		}
		catch( Exception e ) {}
		
		// Recomputed once, after withdrawnAlarm has been written for this response.
		GlobalDataSet.getInstance().getDataSet().addProperty("alarm_active", StatusDataSetHelper.isAlarmActive(this.dataSet));
	}	

	@Override
	public void clear() {
		// Drops the data set's properties only. The collector's timestamps are not reset, so the
		// next fetch still waits for its interval.
		this.dataSet.clear();
	}
}
