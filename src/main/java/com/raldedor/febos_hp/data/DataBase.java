/*
 * Keeps the app's SQLite store of time-stamped meter readings in a table named RawData and serves
 * them to the rest of the app through the IDataBase contract. A single DataBase instance owns one
 * DatabaseHelper, and every query goes through the writable handle that getDB returns. Readings
 * are saved in batches, read back over a date range with per-row energy deltas, and exported as
 * semicolon-separated text; the table can also be replaced wholesale from a zipped database file.
 * When the demo setting is on, reads switch to RawData_demo with timestamps shifted to the
 * present, and the write and erase methods return early.
 */
package com.raldedor.febos_hp.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raldedor.febos_hp.FebosHpApplication;
import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.framework.data.DbRawPreference;
import com.raldedor.febos_hp.framework.data.EnergyType;
import com.raldedor.febos_hp.framework.data.IDataBase;
import com.raldedor.febos_hp.framework.data.RawDataItem;
import com.raldedor.febos_hp.framework.utilities.DateUtiltities;
import com.raldedor.febos_hp.framework.utilities.DecompressFile;
import com.raldedor.febos_hp.framework.utilities.LogBridge;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Singleton data-access object: callers obtain it through getInstance, and the private constructor
 * only builds the helper, so no database file is opened until the first getDB call.
 */
public class DataBase implements IDataBase 
{
	public static final String TAG = "DataBase";

	/**
	 * The helper passes its own DatabaseHelper.VERSION to SQLiteOpenHelper, so this value does not
	 * drive onCreate or onUpgrade.
	 */
	public static final int VERSION = 1;
	public static final String DATABASE_NAME = "Elios4You";
	
	/**
	 * volatile is needed for the double-checked locking in getInstance: without it another thread
	 * could see a non-null reference before the constructor's write to helper is visible.
	 */
	private static volatile DataBase instance = null;
	
	/**
	 * Created once in the constructor and shared by every query, cursor cleanup and close().
	 */
	private DatabaseHelper helper = null;
	
	/**
	 * Unpacks srcFile into the cache folder, then requires that the archive produced a file named
	 * DATABASE_NAME there before copying its RawData rows into the live database through
	 * restoreDatabase.
	 */
	public void importFromZipFile(Context context, File srcFile) throws IOException
	{
		// Extracted database file in the cache dir
		File expFile = new File(context.getCacheDir() + "/" + DataBase.DATABASE_NAME);
		// Deleting any earlier extracted copy first makes the exists() check after decompression
		// prove that this archive supplied the file, rather than a stale one left from a previous
		// import.
		if (expFile.exists()) {
			expFile.delete();
		}
		File cmrFileExtracted = new File(expFile.getAbsolutePath()); 

		DecompressFile.decompress(srcFile, context.getCacheDir() + "/");
		
		// An archive without a DATABASE_NAME entry ends here with an IOException and the live
		// database is left untouched.
		if (!cmrFileExtracted.exists()) {
			throw new IOException("source db not found");
		}
		
		restoreDatabase(context, cmrFileExtracted.getAbsolutePath());
	}
	
	/**
	 * Opens the extracted file as the main database and attaches the app's own database under the
	 * alias destination, so one connection can read the source and write the target.
	 */
	private void restoreDatabase(Context context, String fromDatabasePath)
	{
		SQLiteDatabase destinationDatabase = getDB();

		String commandString;
		
		// openOrCreateDatabase creates an empty file when the path is missing; importFromZipFile
		// checks existence before calling here for that reason.
		SQLiteDatabase fromDatabase = SQLiteDatabase.openOrCreateDatabase(fromDatabasePath, null);
		try {
		// The path is spliced into the SQL text inside single quotes, because ATTACH takes the
		// file name as an expression.
		commandString = "ATTACH DATABASE '" + destinationDatabase.getPath() + "' AS destination;";
		fromDatabase.execSQL(commandString);

		// The old index and table are dropped and the table is recreated empty from
		// CREATE_COMMAND, in one transaction with the copy below. The unique DateTime index is
		// not rebuilt here.
		fromDatabase.beginTransaction();
		try {

		commandString = "DROP INDEX IF EXISTS destination.[IDX_RAWDATA_DATETIME]";
		fromDatabase.execSQL(commandString);
		
		commandString = "DROP TABLE IF EXISTS destination.[RawData]";
		fromDatabase.execSQL(commandString);
		
		// The text replace only works while CREATE_COMMAND begins exactly with "CREATE TABLE
		// [RawData]"; changing that prefix would create the table in the source database instead
		// of the destination.
		commandString = DatabaseHelper.CREATE_COMMAND.replace("CREATE TABLE [RawData]", "CREATE TABLE destination.[RawData]");
		fromDatabase.execSQL(commandString);
		
		// SELECT * copies by column position, so the source RawData must have the same columns, in
		// the same order, as CREATE_COMMAND. Any failure rolls back the drop and create too,
		// keeping the old table.
		commandString = "INSERT INTO destination.RawData SELECT * FROM RawData;";
        fromDatabase.execSQL(commandString);
        fromDatabase.setTransactionSuccessful();
        } finally {
        	fromDatabase.endTransaction();
        }
        
        // Runs only after endTransaction, because SQLite refuses to detach a database while a
        // transaction on the connection is open.
        commandString = "DETACH destination;";
        fromDatabase.execSQL(commandString);
        } finally {
        	fromDatabase.close();
        }
	}
	
	/**
	 * Loads the bundled Elios4You.zip asset into the cache folder, extracts it, and rebuilds the
	 * live RawData table as a copy of the extracted database's RawData, with the unique DateTime
	 * index recreated afterwards.
	 */
	public void copyDatabase(Context context) throws IOException
    {
		String extFolderPath = context.getCacheDir().getAbsolutePath();
		
        InputStream myInput = context.getAssets().open("Elios4You.zip");
        FileOutputStream myOutput = null;
        try {
 
        String outFileName = extFolderPath + "/Elios4You.zip";
 
        myOutput = new FileOutputStream(outFileName);
 
        // Transfer bytes from the inputfile to the outputfile
        int fileLength = myInput.available();
        // The whole asset is read into one buffer sized by available() and written out in a single
        // call.
        byte[] buffer = new byte[fileLength];
        myInput.read(buffer);
        myInput.close();
        
        if(!new File(extFolderPath).exists()) {
        	new File(extFolderPath).mkdirs();
        }
 
        myOutput.write(buffer);
 
        // Close the streams
        myOutput.flush();
        } finally {
        	try {
        		myInput.close();
        	} finally {
        		if (myOutput != null) {
        			myOutput.close();
        		}
        	}
        }
        
        // The ATTACH below opens cacheDir/Elios4You, so extraction must place the database file at
        // exactly that path.
        new DecompressFile(extFolderPath + "/Elios4You.zip", extFolderPath + "/");
        DecompressFile.unpackZip(extFolderPath + "/", extFolderPath + "/Elios4You.zip");
        // The existing index and table are dropped on the live connection before attaching, so
        // CREATE TABLE AS below cannot clash with an existing RawData.
        SQLiteDatabase dstDatabase = getDB();
        
        String stmtString;
        stmtString = "DROP INDEX IF EXISTS [IDX_RAWDATA_DATETIME]";
        dstDatabase.execSQL(stmtString);

        stmtString = "DROP TABLE IF EXISTS [RawData]";
        dstDatabase.execSQL(stmtString);
        
        // The demo file is attached under a separate alias so its RawData can be named as
        // AttachedDemoDb.RawData next to the main one.
        stmtString = "ATTACH DATABASE '" + context.getCacheDir().getAbsolutePath() + "/Elios4You' as  AttachedDemoDb";
        dstDatabase.execSQL(stmtString);
        
        // CREATE TABLE AS SELECT takes both the columns and the rows from the attached table in
        // one statement.
        stmtString = "CREATE TABLE RawData AS SELECT * FROM AttachedDemoDb.RawData";
        dstDatabase.execSQL(stmtString);
        
    	// Built after the copy, so duplicate DateTime values in the source would make this
    	// statement fail; once it exists, later inserts with an existing DateTime are rejected.
    	stmtString = "CREATE UNIQUE INDEX [IDX_RAWDATA_DATETIME] ON [RawData]([DateTime] DESC)";
    	dstDatabase.execSQL(stmtString);
    	dstDatabase.execSQL("DETACH DATABASE AttachedDemoDb");
	}
	
	/**
	 * Lazily builds the singleton from the application's Context, so no caller-supplied Context is
	 * retained.
	 */
	public static DataBase getInstance () {

		// The unsynchronized first check keeps later calls lock-free; the second check inside the
		// lock stops two racing threads from each creating an instance.
		if (instance == null) {
			synchronized (DataBase.class) {
				if (instance == null) {
					instance = new DataBase( FebosHpApplication.getInstance().getApplicationContext() );
					LogBridge.d(TAG, "New instanced created");
				}
			}
		}
		return DataBase.instance;
	}	
	
	/**
	 * SQLiteOpenHelper caches the open database, so calling this repeatedly returns the same
	 * handle; the first call may run onCreate or onUpgrade.
	 */
	private SQLiteDatabase getDB() {
    	return helper.getWritableDatabase();
    }
	
	private DataBase(Context context) {
		helper = new DatabaseHelper(context);
	}

	public DataBase.DatabaseHelper getHelper() {
		return helper;
	}
	
	/**
	 * Read on every call rather than cached, so toggling the setting takes effect on the next
	 * query.
	 */
	private boolean isDemoModeEnabled() {
		FebosHpApplication app = FebosHpApplication.getInstance();
		
		return app.getLocalSettings().getDemoModeEnabled();
	}

	/**
	 * Every read query splices this name into its SQL, while saveRawDataItems always writes to
	 * RawData.
	 */
	public String getHistoricalDataTableName() {
		if (isDemoModeEnabled()) {
			return "RawData_demo";
		}
		return "RawData";
	}

	/**
	 * Empties RawData but keeps the table so saves can resume; the daily and hourly tables and
	 * their indexes are dropped entirely. Does nothing in demo mode.
	 */
	public void eraseData() {
		if (isDemoModeEnabled()) {
			return;
		}
		
		// IF EXISTS keeps each drop harmless when the index or table was never created.
		getDB().execSQL("DROP INDEX IF EXISTS [IDX_RAWDATA_DATETIME]");
		getDB().execSQL("DELETE FROM [RawData]");
		
		getDB().execSQL("DROP INDEX IF EXISTS [IDX_DAILYDATA_DATETIME]");
	    getDB().execSQL("DROP TABLE IF EXISTS [DailyData]");
	    
	    getDB().execSQL("DROP INDEX IF EXISTS [IDX_HOURLYDATA_DATETIME]");
	    getDB().execSQL("DROP TABLE IF EXISTS [HourlyData]");		
	}
	/**
	 * Closes the helper's cached database; a later getDB call opens it again.
	 */
	public void close()
    {
        helper.close();
    }
 
    /**
     * Runs the SQL script assets/db/<resName>.sql against the database returned by getDB (the db
     * argument is not used), with %1, %2 and so on replaced from params. Lines whose trimmed text
     * starts with -- are dropped whole; a comment after code on the same line is kept.
     */
    public void createUnit(Context context, SQLiteDatabase db, String resName, String[] params) throws IOException
    {
    	InputStream is = context.getAssets().open("db/" + resName + ".sql");
    	
    	BufferedReader r = new BufferedReader(new InputStreamReader(is));
    	String lines = "";
    	String line;
    	try {
    	while ((line = r.readLine()) != null) {
    		if (line.trim().startsWith("--")) {
    			continue;
    		}
    	    // Lines are joined with spaces, not newlines, so a line break is never needed to
    	    // separate two tokens.
    	    lines += line + "  ";
    	}
    	} finally {
    		r.close();
    	}

    	try
    	{
	    	// Every ';' ends a statement, including one inside a quoted SQL literal.
	    	String [] commands = lines.split(";");
	    	// The counter is shared by all statements and only moves on while the current
	    	// statement contains the next number. With params {"A","B"}, a script "... %1 ...; ...
	    	// %2 ..." gets A in the first statement and B in the second, but a %1 in a later
	    	// statement is left as is.
	    	int idx = 1;
	    	for (String command: commands)
	    	{
	    		// Replace the %1, %2, ... placeholders with the given parameters
	    		while ((params != null) && (params.length > 0) && command.contains("%"+String.valueOf(idx)))
	    		{
	    			command = command.replace("%"+String.valueOf(idx), params[idx-1]);
	    			idx += 1;
	    		}
	    		// An exception from any statement skips the rest of the script; statements already
	    		// run stay applied, and the error is only logged.
	    		getDB().execSQL(command);
	    	}
    	} catch (Exception e)
    	{
    		// UNABLE TO CREATE UNIT
    		LogBridge.d(TAG, "Error creating Database unit: " + e.getMessage());
    	}
    }

    /**
     * Convenience overload that supplies the helper's writable database.
     */
    public void createUnit(Context context, String resName, String[] params) throws IOException
    {
    	createUnit(context, getDB(), resName, params);
    }
    
    /**
     * Looks up one row of Preferences by Name. Returns null when no row matches, but on a query
     * error it returns the new, unfilled DbRawPreference instead.
     */
    public DbRawPreference getRawPreference(String name)
    {
    	DbRawPreference res = new DbRawPreference();
    	
    	String cmd = "SELECT * FROM [Preferences] WHERE Name=?";

    	Cursor c = null;
    	try
    	{
	    	String[] params = new String[1];
	    	params[0] = name;
	    	
	    	c = getDB().rawQuery(cmd, params);
	    	
	    	// Columns are read by position, so Preferences must hold name, valueType, value and
	    	// defaultValue in that order; with duplicate names only the first row returned is
	    	// used.
	    	if (c.moveToFirst())
	    	{
	    		res.name = c.getString(0);
	    		res.valueType = c.getString(1);
	    		res.value = c.getString(2);
	    		res.defaultValue = c.getString(3);
	    	} else {
	    		res = null;
	    	}
    	} catch (Exception e)
    	{
    		// The error is printed and swallowed, and the method returns res as it stands at this
    		// point, not null.
    		e.printStackTrace();
    	} 
    	finally
    	{
    		if (c != null) {
    			c.close();
    		}
    	}
    	
    	return res;
    }
    
    /**
     * Replaces any preference with the same name by deleting it and inserting a new row.
     */
    public void addRawPreference(DbRawPreference pref)
    {
    	String stmtString = "DELETE FROM Preferences WHERE Name=?;";
    	String parms[] = new String[4];
    	
    	parms[0] = pref.name;
    	parms[1] = pref.valueType;
    	parms[2] = pref.defaultValue;
    	parms[3] = pref.value;

    	getDB().execSQL(stmtString, new String[]{pref.name});
    	
    	// The insert names its columns explicitly, so the parms order follows this column list,
    	// not the table's physical order.
    	stmtString = "INSERT INTO Preferences (name, valueType, defaultValue, value) VALUES (?, ?, ?, ?);";
    	getDB().execSQL(stmtString, parms);
    }
    
    /**
     * Returns the newest row strictly earlier than dateTime from the active table, or null when
     * there is none or the read fails.
     */
    public RawDataItem getPreviousRawItem(long dateTime) {
    	String[] params = {String.valueOf(dateTime)};
    	String hdt = getHistoricalDataTableName();
    	String cmd = "SELECT * FROM "+hdt+" WHERE DateTime < ? ORDER BY DateTime DESC LIMIT 1";
    	Cursor c = null;
    	try {
    		c = getDB().rawQuery(cmd, params);
    		if (c.moveToFirst()) {
    			return readRawItem(c);
    		}
    	} catch (Exception e) {
    		// silently
    	}finally {
        	helper.closeCursor(c);
    	}
    	return null;
    }

    /**
     * Builds a RawDataItem from the cursor's current row. Columns are looked up by name, so SELECT
     * * works whatever the physical column order; a missing column gives index -1, the getter
     * throws, and each caller catches that.
     */
    private RawDataItem readRawItem(Cursor dataCursor) {
    	RawDataItem ditem = new RawDataItem();
    	
		final int dateTimeField = dataCursor.getColumnIndex("DateTime");
		final int ProducedEnergy = dataCursor.getColumnIndex("ProducedEnergy");
		final int ProducedPower = dataCursor.getColumnIndex("ProducedPower");
		final int WithdrawnEnergyF1 = dataCursor.getColumnIndex("WithdrawnEnergyF1");
		final int WithdrawnEnergyF2 = dataCursor.getColumnIndex("WithdrawnEnergyF2");
		final int WithdrawnEnergyF3 = dataCursor.getColumnIndex("WithdrawnEnergyF3");
		final int WithdrawnPower = dataCursor.getColumnIndex("WithdrawnPower");
		final int IntakedEnergy = dataCursor.getColumnIndex("IntakedEnergy");
		final int IntakedPower = dataCursor.getColumnIndex("IntakedPower");
		final int ConsumedEnergyF1 = dataCursor.getColumnIndex("ConsumedEnergyF1");
		final int ConsumedEnergyF2 = dataCursor.getColumnIndex("ConsumedEnergyF2");
		final int ConsumedEnergyF3 = dataCursor.getColumnIndex("ConsumedEnergyF3");
		final int ConsumedPower = dataCursor.getColumnIndex("ConsumedPower");
		final int tempExtField = dataCursor.getColumnIndex("temp_ext");
		final int tempIntField = dataCursor.getColumnIndex("temp_int");
		final int tempSanField = dataCursor.getColumnIndex("temp_san");
		
		final int consumed_cool_energy = dataCursor.getColumnIndex("consumed_cool_energy");
		final int consumed_heat_energy = dataCursor.getColumnIndex("consumed_heat_energy");
		final int consumed_pdc_energy = dataCursor.getColumnIndex("consumed_pdc_energy");
		final int consumed_aux_energy = dataCursor.getColumnIndex("consumed_aux_energy");
		final int consumed_plug_energy = dataCursor.getColumnIndex("consumed_plug_energy");
		final int consumed_cool_power = dataCursor.getColumnIndex("consumed_cool_power");
		final int consumed_heat_power = dataCursor.getColumnIndex("consumed_heat_power");
		final int consumed_pdc_power = dataCursor.getColumnIndex("consumed_pdc_power");
		final int consumed_aux_power = dataCursor.getColumnIndex("consumed_aux_power");
		final int consumed_plug_power = dataCursor.getColumnIndex("consumed_plug_power");
		final int cop_eer = dataCursor.getColumnIndex("cop_eer");
		
		final int dew_point = dataCursor.getColumnIndex("dew_point");

		
		final int statusField = dataCursor.getColumnIndex("Status");
		
		ditem.dateTimeLong = dataCursor.getLong(dateTimeField);
		ditem.producedPower = dataCursor.getFloat(ProducedPower);
		ditem.withdrawnPower = dataCursor.getFloat(WithdrawnPower);
		ditem.intakenPower = dataCursor.getFloat(IntakedPower);
		ditem.consumedPower = dataCursor.getFloat(ConsumedPower);
		
		ditem.producedEnergy = dataCursor.getFloat(ProducedEnergy);
		ditem.withdrawnEnergyF1 = dataCursor.getFloat(WithdrawnEnergyF1);
		ditem.withdrawnEnergyF2 = dataCursor.getFloat(WithdrawnEnergyF2);
		ditem.withdrawnEnergyF3 = dataCursor.getFloat(WithdrawnEnergyF3);
		ditem.intakenEnergy = dataCursor.getFloat(IntakedEnergy);
		ditem.consumedEnergyF1 = dataCursor.getFloat(ConsumedEnergyF1);
		ditem.consumedEnergyF2 = dataCursor.getFloat(ConsumedEnergyF2);
		ditem.consumedEnergyF3 = dataCursor.getFloat(ConsumedEnergyF3);
		
		ditem.externalTemperature = dataCursor.getFloat(tempExtField);
		ditem.internalTemperature = dataCursor.getFloat(tempIntField);
		ditem.sanitariesTemperature = dataCursor.getFloat(tempSanField);
		ditem.dwp = dataCursor.getFloat( dew_point);
		
		ditem.consumedCoolEnergy = dataCursor.getFloat(consumed_cool_energy);
		ditem.consumedHeatEnergy = dataCursor.getFloat(consumed_heat_energy);
		ditem.consumedPdcEnergy = dataCursor.getFloat(consumed_pdc_energy);
		ditem.consumedAuxEnergy = dataCursor.getFloat(consumed_aux_energy);
		ditem.consumedSocketEnergy = dataCursor.getFloat(consumed_plug_energy);

		ditem.consumedCoolPower = dataCursor.getFloat(consumed_cool_power);
		ditem.consumedHeatPower = dataCursor.getFloat(consumed_heat_power);
		ditem.consumedPdcPower = dataCursor.getFloat(consumed_pdc_power);
		ditem.consumedAuxPower = dataCursor.getFloat(consumed_aux_power);
		ditem.consumedSocketPower = dataCursor.getFloat(consumed_plug_power);
		
		ditem.copEer = dataCursor.getFloat(cop_eer);

		// The stored Status number indexes RawDataStatus.values() directly, so it must lie between
		// 0 and values().length - 1; saveRawDataItems writes drow.status.getCode() into this
		// column.
		ditem.status = RawDataItem.RawDataStatus.values()[dataCursor.getInt(statusField)];
		return ditem;
    }
    
	/**
	 * Fills zero energy counters in place with the last non-zero value seen, walking the array in
	 * order. Example: producedEnergy values 0, 5, 0, 7 with 3 in the newest stored row become 3,
	 * 5, 5, 7. Expects at least one item: an empty array throws ArrayIndexOutOfBoundsException at
	 * ritems[0].
	 */
	@Override
	public void consolidateRawDataItems(RawDataItem[] ritems) {

		if (isDemoModeEnabled()) {
			return;
		}
	
		// The running values start from the first item, so an item that already has a reading
		// carries it forward.
		float lastProducedEnergy = ritems[0].producedEnergy;
		float lastWithdrawnEnergyF1 = ritems[0].withdrawnEnergyF1;
		float lastWithdrawnEnergyF2 = ritems[0].withdrawnEnergyF2;
		float lastWithdrawnEnergyF3 = ritems[0].withdrawnEnergyF3;
		float lastIntakenEnergy = ritems[0].intakenEnergy;
		float lastConsumedEnergyF1 = ritems[0].consumedEnergyF1;
		float lastConsumedEnergyF2 = ritems[0].consumedEnergyF2;
		float lastConsumedEnergyF3 = ritems[0].consumedEnergyF3;
		
		float lastConsumedCoolEnergy = ritems[0].consumedCoolEnergy;
		float lastConsumedHeatEnergy = ritems[0].consumedHeatEnergy;
		float lastConsumedPdcEnergy = ritems[0].consumedPdcEnergy;
		float lastConsumedAuxEnergy = ritems[0].consumedAuxEnergy;
		float lastConsumedSocketEnergy = ritems[0].consumedSocketEnergy;
		
		// When the first item has a zero, the running value is seeded from the stored row just
		// before it; if there is none, the seed stays 0 and leading zeros remain 0.
		if(lastProducedEnergy == 0) {
			lastProducedEnergy = findFirstValidEnergyValue(ritems[0].dateTimeLong, EnergyType.PRODUCED);
		}
		if(lastWithdrawnEnergyF1 == 0) {
			lastWithdrawnEnergyF1 = findFirstValidEnergyValue(ritems[0].dateTimeLong, EnergyType.WITHDRAWN_F1);
		}
		if(lastWithdrawnEnergyF2 == 0) {
			lastWithdrawnEnergyF2 = findFirstValidEnergyValue(ritems[0].dateTimeLong, EnergyType.WITHDRAWN_F2);
		}
		if(lastWithdrawnEnergyF3 == 0) {
			lastWithdrawnEnergyF3 = findFirstValidEnergyValue(ritems[0].dateTimeLong, EnergyType.WITHDRAWN_F3);
		}
		if(lastIntakenEnergy == 0) {
			lastIntakenEnergy = findFirstValidEnergyValue(ritems[0].dateTimeLong, EnergyType.INTAKEN);
		}
		if(lastConsumedEnergyF1 == 0) {
			lastConsumedEnergyF1 = findFirstValidEnergyValue(ritems[0].dateTimeLong, EnergyType.CONSUMED_F1);
		}
		if(lastConsumedEnergyF2 == 0) {
			lastConsumedEnergyF2 = findFirstValidEnergyValue(ritems[0].dateTimeLong, EnergyType.CONSUMED_F2);
		}
		if(lastConsumedEnergyF3 == 0) {
			lastConsumedEnergyF3 = findFirstValidEnergyValue(ritems[0].dateTimeLong, EnergyType.CONSUMED_F3);
		}
		
		if(lastConsumedCoolEnergy == 0) {
			lastConsumedCoolEnergy = findFirstValidEnergyValue(ritems[0].dateTimeLong, EnergyType.CONSUMED_COOLING);
		}

		if(lastConsumedHeatEnergy == 0) {
			lastConsumedHeatEnergy = findFirstValidEnergyValue(ritems[0].dateTimeLong, EnergyType.CONSUMED_HEATING);
		}

		if(lastConsumedPdcEnergy == 0) {
			lastConsumedPdcEnergy = findFirstValidEnergyValue(ritems[0].dateTimeLong, EnergyType.CONSUMED_PDC);
		}

		if(lastConsumedAuxEnergy == 0) {
			lastConsumedAuxEnergy = findFirstValidEnergyValue(ritems[0].dateTimeLong, EnergyType.CONSUMED_AUX);
		}

		if(lastConsumedSocketEnergy == 0) {
			lastConsumedSocketEnergy = findFirstValidEnergyValue(ritems[0].dateTimeLong, EnergyType.CONSUMED_SOCKET);
		}

		// Each counter is handled on its own, so one item may mix carried and fresh values.
		for (int i = 0; i < ritems.length; i++) {
			
			if (ritems[i].producedEnergy == 0){
				ritems[i].producedEnergy = lastProducedEnergy;
			} else {
				lastProducedEnergy = ritems[i].producedEnergy;
			}
			
			if (ritems[i].withdrawnEnergyF1 == 0){
				ritems[i].withdrawnEnergyF1 = lastWithdrawnEnergyF1;
			} else {
				lastWithdrawnEnergyF1 = ritems[i].withdrawnEnergyF1;
			}
			
			if (ritems[i].withdrawnEnergyF2 == 0){
				ritems[i].withdrawnEnergyF2 = lastWithdrawnEnergyF2;
			} else {
				lastWithdrawnEnergyF2 = ritems[i].withdrawnEnergyF2;
			}
			if (ritems[i].withdrawnEnergyF3 == 0){
				ritems[i].withdrawnEnergyF3 = lastWithdrawnEnergyF3;
			} else {
				lastWithdrawnEnergyF3 = ritems[i].withdrawnEnergyF3;
			}
			if (ritems[i].intakenEnergy == 0){
				ritems[i].intakenEnergy = lastIntakenEnergy;
			} else {
				lastIntakenEnergy = ritems[i].intakenEnergy;
			}
			if (ritems[i].consumedEnergyF1 == 0){
				ritems[i].consumedEnergyF1 = lastConsumedEnergyF1;
			} else {
				lastConsumedEnergyF1 = ritems[i].consumedEnergyF1;
			}
			if (ritems[i].consumedEnergyF2 == 0){
				ritems[i].consumedEnergyF2 = lastConsumedEnergyF2;
			} else {
				lastConsumedEnergyF2 = ritems[i].consumedEnergyF2;
			}
			if (ritems[i].consumedEnergyF3 == 0){
				ritems[i].consumedEnergyF3 = lastConsumedEnergyF3;
			} else {
				lastConsumedEnergyF3 = ritems[i].consumedEnergyF3;
			}
			
			if (ritems[i].consumedCoolEnergy == 0){
				ritems[i].consumedCoolEnergy = lastConsumedCoolEnergy;
			} else {
				lastConsumedCoolEnergy = ritems[i].consumedCoolEnergy;
			}

			if (ritems[i].consumedHeatEnergy == 0){
				ritems[i].consumedHeatEnergy = lastConsumedHeatEnergy;
			} else {
				lastConsumedHeatEnergy = ritems[i].consumedHeatEnergy;
			}
			
			if (ritems[i].consumedPdcEnergy == 0){
				ritems[i].consumedPdcEnergy = lastConsumedPdcEnergy;
			} else {
				lastConsumedPdcEnergy = ritems[i].consumedPdcEnergy;
			}

			if (ritems[i].consumedAuxEnergy == 0){
				ritems[i].consumedAuxEnergy = lastConsumedAuxEnergy;
			} else {
				lastConsumedAuxEnergy = ritems[i].consumedAuxEnergy;
			}
			
			if (ritems[i].consumedSocketEnergy == 0){
				ritems[i].consumedSocketEnergy = lastConsumedSocketEnergy;
			} else {
				lastConsumedSocketEnergy = ritems[i].consumedSocketEnergy;
			}
		}
	}
	
	/**
	 * Returns one energy column of the newest row strictly earlier than dateTime. The result is
	 * that row's value even if it is 0, and it is 0 when no such row exists or the query fails.
	 */
	public float findFirstValidEnergyValue(long dateTime, EnergyType toRetrieve) {
		float retval = 0;
    	String[] params = {String.valueOf(dateTime)};
    	String hdt = getHistoricalDataTableName();
    	// Same query as getPreviousRawItem; only the column picked out by the switch differs.
    	String cmd = "SELECT * FROM "+hdt+" WHERE DateTime < ? ORDER BY DateTime DESC LIMIT 1";
    	Cursor c = null;
    	try {
    		c = getDB().rawQuery(cmd, params);
    		if (c.moveToFirst()) {
    			// The switch has no default branch, so an EnergyType not listed here leaves retval
    			// at 0.
    			switch (toRetrieve) {
    			case PRODUCED:
    				retval = c.getFloat(c.getColumnIndex("ProducedEnergy"));
    				break;
    			case WITHDRAWN_F1:
    				retval = c.getFloat(c.getColumnIndex("WithdrawnEnergyF1"));
    				break;
    			case WITHDRAWN_F2:
    				retval = c.getFloat(c.getColumnIndex("WithdrawnEnergyF2"));
    				break;
    			case WITHDRAWN_F3:
    				retval = c.getFloat(c.getColumnIndex("WithdrawnEnergyF3"));
    				break;
    			case INTAKEN:
    				retval = c.getFloat(c.getColumnIndex("IntakedEnergy"));
    				break;
    			case CONSUMED_F1:
    				retval = c.getFloat(c.getColumnIndex("ConsumedEnergyF1"));
    				break;
    			case CONSUMED_F2:
    				retval = c.getFloat(c.getColumnIndex("ConsumedEnergyF2"));
    				break;
    			case CONSUMED_F3:
    				retval = c.getFloat(c.getColumnIndex("ConsumedEnergyF3"));
    				break;
    			case CONSUMED_COOLING:
    				retval = c.getFloat(c.getColumnIndex("consumed_cool_energy"));
    				break;
    			case CONSUMED_HEATING:
    				retval = c.getFloat(c.getColumnIndex("consumed_heat_energy"));
    				break;
    			case CONSUMED_PDC:
    				retval = c.getFloat(c.getColumnIndex("consumed_pdc_energy"));
    				break;
    			case CONSUMED_AUX:
    				retval = c.getFloat(c.getColumnIndex("consumed_aux_energy"));
    				break;
    			case CONSUMED_SOCKET:
    				retval = c.getFloat(c.getColumnIndex("consumed_plug_energy"));
    				break;
    			}
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}finally {
        	helper.closeCursor(c);
    	}
    	return retval;
	}
	
	/**
	 * Inserts every item into RawData inside one transaction and returns how many inserts
	 * succeeded; in demo mode it writes nothing and returns 0.
	 */
	@Override
	public long saveRawDataItems( RawDataItem[] data ) {
		if (isDemoModeEnabled()) {
			return 0;
		}
		
		int nrItemsStored = 0;

		// DateTimeText is written in UTC with Locale.US digits, for example 0 ms becomes
		// "1970-01-01 00:00", sixteen characters, matching the varchar(16) column.
		SimpleDateFormat tmformat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
		tmformat.setTimeZone( TimeZone.getTimeZone("UTC") );

		// One ContentValues is reused for every row; each iteration puts the same set of keys
		// again, so no value from the previous row is left behind.
		ContentValues content = new ContentValues();

		// A single transaction makes the batch one write to disk instead of one per row.
		getDB().beginTransaction();

		for (RawDataItem drow : data)
		{
			content.put("DateTime", drow.dateTimeLong);

			content.put("DateTimeText", tmformat.format( new Date(drow.dateTimeLong) ));

			content.put("ProducedEnergy",drow.producedEnergy);
			content.put("ProducedPower", drow.producedPower);
			content.put("WithdrawnEnergyF1", drow.withdrawnEnergyF1);
			content.put("WithdrawnEnergyF2", drow.withdrawnEnergyF2);
			content.put("WithdrawnEnergyF3", drow.withdrawnEnergyF3);
			content.put("WithdrawnPower", drow.withdrawnPower);
			content.put("IntakedEnergy", drow.intakenEnergy);
			content.put("IntakedPower", drow.intakenPower);
			content.put("ConsumedEnergyF1", drow.consumedEnergyF1);
			content.put("ConsumedEnergyF2", drow.consumedEnergyF2);
			content.put("ConsumedEnergyF3", drow.consumedEnergyF3);
			content.put("ConsumedPower", drow.consumedPower);
			
			// The stored value is the status code, and readRawItem later uses it as an index into
			// RawDataStatus.values().
			content.put("Status", drow.status.getCode());
			content.put("temp_ext", drow.externalTemperature);
			content.put("temp_int", drow.internalTemperature);
			content.put("temp_san", drow.sanitariesTemperature);
			
			content.put("dew_point", drow.dwp);
			
			content.put("consumed_plug_power", drow.consumedSocketPower);
			content.put("consumed_aux_power", drow.consumedAuxPower);
			content.put("consumed_pdc_power", drow.consumedPdcPower);
			content.put("consumed_heat_power", drow.consumedHeatPower);
			content.put("consumed_cool_power", drow.consumedCoolPower);
			
			content.put("consumed_plug_energy", drow.consumedSocketEnergy);
			content.put("consumed_aux_energy", drow.consumedAuxEnergy);
			content.put("consumed_pdc_energy", drow.consumedPdcEnergy);
			content.put("consumed_heat_energy", drow.consumedHeatEnergy);
			content.put("consumed_cool_energy", drow.consumedCoolEnergy);
			
			content.put("cop_eer", drow.copEer);
			
			content.put("smart_alarm", drow.smartAlarm);
			
			content.put("dew_point", drow.dwp);
			
			// insert returns -1 instead of throwing when a row is rejected, for example by the
			// unique DateTime index, so such rows are simply not counted.
			if (getDB().insert("RawData", null, content) != -1) {
				nrItemsStored++;
			}
		}
		getDB().setTransactionSuccessful();
		getDB().endTransaction();

		return nrItemsStored;
	}

	/**
	 * Shift the demo data so that it lines up with the current day: 0 outside demo mode.
	 */
	private long getDemoDateOffset() {
		if (!isDemoModeEnabled()) return 0;
		Calendar current = Calendar.getInstance();
		current.setTime(new Date());
		long skipToMidnight = 0;
		skipToMidnight -= (1000)*3600*current.get(Calendar.HOUR_OF_DAY);
		skipToMidnight -= (1000)*60*current.get(Calendar.MINUTE);
		// skipToMidnight is minus the hours and minutes already past today, so tmidDay is 10:30
		// after today's midnight plus the zone offset. Seconds and milliseconds of now stay in
		// the offset. Example: at 14:45 in a zone one hour ahead, tmidDay = 37,800,000 -
		// 53,100,000 + 3,600,000 = -11,700,000 ms.
		long tmidDay = 10*3600*1000 + 30*60*1000 + skipToMidnight;
		tmidDay += current.getTimeZone().getOffset(current.getTimeInMillis());
		// The result is now minus the fixed constant plus tmidDay; every reader adds it to stored
		// demo times and subtracts it from query bounds.
		return current.getTimeInMillis() - 1399458600000L + tmidDay;
	}

	/**
	 * Returns the earliest DateTime in the active table as a Date, shifted by the demo offset when
	 * demo mode is on; null for an empty table or on error.
	 */
	public Date getOldestAvailableDate() {
		Date retval = null;
		String hdt = getHistoricalDataTableName();
		// ASC with LIMIT 1 returns only the smallest timestamp.
		String cmd = "SELECT DateTime FROM "+hdt+" ORDER BY DateTime ASC LIMIT 1";
		Cursor c = null;
		try {
			c = getDB().rawQuery(cmd, null);
			if (c.moveToFirst()) {
		    	final int dateTimeField = c.getColumnIndex("DateTime");
		    	// getDemoDateOffset is 0 outside demo mode, so real data passes through unshifted.
		    	retval = DateUtiltities.getUTCDate( c.getLong(dateTimeField) + getDemoDateOffset(), true );
			}
		} catch (Exception e) {
			// unpredictable - return null
		}
		// The cursor is closed here whether the query succeeded or failed.
		if (c!=null) {
			c.close();
		}
		return retval;
	}

	/**
	 * Mirror of getOldestAvailableDate using DESC, giving the latest timestamp or null.
	 */
	public Date getNewestAvailableDate() {
		Date retval = null;
		String hdt = getHistoricalDataTableName();
		String cmd = "SELECT DateTime FROM "+hdt+" ORDER BY DateTime DESC LIMIT 1";
		Cursor c = null;
		try {
			c = getDB().rawQuery(cmd, null);
			if (c.moveToFirst()) {
		    	final int dateTimeField = c.getColumnIndex("DateTime");
		    	retval = DateUtiltities.getUTCDate( c.getLong(dateTimeField) + getDemoDateOffset(), true );
			}
		} catch (Exception e) {
			// unpredictable - return null
		}
		if (c!=null) {
			c.close();
		}
		return retval;
	}
	
	/**
	 * Returns the rows with DateTime between from and to inclusive, in ascending order, each with
	 * per-counter deltas from the row before it. Rows that fail to read are skipped; any other
	 * failure returns whatever was collected so far.
	 */
	@Override
	public RawDataItem[] getRawDataItemsForEnergyDataSet( Date from, Date to ) {

		ArrayList<RawDataItem> retval = new ArrayList<RawDataItem>();
		RawDataItem prevRawItem = null;

		Cursor dataCursor = null;
		try {
			String fromDateMillis = null;
			String toDateMillis = null;
			long deltaDemoDate = 0;
			String[] params = null;
			// Example: with an offset of 1,000 ms, a request from 5,000 to 9,000 queries 4,000 to
			// 8,000, and a row stored at 4,500 comes back as 5,500.
			if (isDemoModeEnabled()) {
				// Demo rows are read with the query range moved back by demoOffset, then returned
				// moved forward by the same amount.
				long demoOffset = getDemoDateOffset();
				deltaDemoDate = demoOffset;
				fromDateMillis = String.valueOf(from.getTime() - demoOffset);
				toDateMillis = String.valueOf(to.getTime() - demoOffset);
			} else {
				fromDateMillis = String.valueOf(from.getTime());
				toDateMillis = String.valueOf(to.getTime());
			}
			params = new String[]{fromDateMillis, toDateMillis};
			String hdt = getHistoricalDataTableName();
			final String cmd = "SELECT * FROM "+hdt+" WHERE DateTime BETWEEN ? AND ? ORDER BY DateTime ASC;";
			dataCursor = getDB().rawQuery(cmd, params);

			// moveToFirst is false on an empty result, so the loop below never runs and an empty
			// array is returned.
			boolean state = dataCursor.moveToFirst();
			
			Date d0 = new Date();
			long t0 = d0.getTime();
			boolean nowDemoModeEnabled = false;
			if (isDemoModeEnabled()) {
				nowDemoModeEnabled = true;
			}
			while (state) {
				try {
					RawDataItem rditem = readRawItem(dataCursor);
				
					// Only the first row in the range needs a database lookup; later rows use the
					// row just read. The lookup runs before the demo shift, so it uses the stored,
					// unshifted time.
					if (prevRawItem == null) {
						// search for previous
						prevRawItem = getPreviousRawItem(rditem.dateTimeLong);
					}
					if (prevRawItem != null) {
						// Negative differences are clamped to 0: previous 100.5 and current 101.2
						// give 0.7, while a drop from 100 to 2 gives 0 instead of -98. With no
						// earlier row at all, the delta fields keep the values the item was
						// created with.
						rditem.producedEnergyDelta = rditem.producedEnergy - prevRawItem.producedEnergy;
						if (rditem.producedEnergyDelta < 0) rditem.producedEnergyDelta = 0;
						
						rditem.withdrawnEnergyF1Delta = rditem.withdrawnEnergyF1 - prevRawItem.withdrawnEnergyF1;
						if (rditem.withdrawnEnergyF1Delta < 0) rditem.withdrawnEnergyF1Delta = 0;
						
						rditem.withdrawnEnergyF2Delta = rditem.withdrawnEnergyF2 - prevRawItem.withdrawnEnergyF2;
						if (rditem.withdrawnEnergyF2Delta < 0) rditem.withdrawnEnergyF2Delta = 0;
						
						rditem.withdrawnEnergyF3Delta = rditem.withdrawnEnergyF3 - prevRawItem.withdrawnEnergyF3;
						if (rditem.withdrawnEnergyF3Delta < 0) rditem.withdrawnEnergyF3Delta = 0;

						
						rditem.intakenEnergyDelta = rditem.intakenEnergy - prevRawItem.intakenEnergy;
						if (rditem.intakenEnergyDelta < 0) rditem.intakenEnergyDelta = 0;
						
						rditem.consumedEnergyF1Delta = rditem.consumedEnergyF1 - prevRawItem.consumedEnergyF1;
						if (rditem.consumedEnergyF1Delta < 0) rditem.consumedEnergyF1Delta = 0;

						rditem.consumedEnergyF2Delta = rditem.consumedEnergyF2 - prevRawItem.consumedEnergyF2;
						if (rditem.consumedEnergyF2Delta < 0) rditem.consumedEnergyF2Delta = 0;

						rditem.consumedEnergyF3Delta = rditem.consumedEnergyF3 - prevRawItem.consumedEnergyF3;
						if (rditem.consumedEnergyF3Delta < 0) rditem.consumedEnergyF3Delta = 0;

						
						rditem.consumedCoolEnergyDelta = rditem.consumedCoolEnergy - prevRawItem.consumedCoolEnergy;
						if (rditem.consumedCoolEnergyDelta < 0) rditem.consumedCoolEnergyDelta = 0;
						
						rditem.consumedHeatEnergyDelta = rditem.consumedHeatEnergy - prevRawItem.consumedHeatEnergy;
						if (rditem.consumedHeatEnergyDelta < 0) rditem.consumedHeatEnergyDelta = 0;
						
						rditem.consumedPdcEnergyDelta = rditem.consumedPdcEnergy - prevRawItem.consumedPdcEnergy;
						if (rditem.consumedPdcEnergyDelta < 0) rditem.consumedPdcEnergyDelta = 0;

						rditem.consumedAuxEnergyDelta = rditem.consumedAuxEnergy - prevRawItem.consumedAuxEnergy;
						if (rditem.consumedAuxEnergyDelta < 0) rditem.consumedAuxEnergyDelta = 0;
						
						rditem.consumedSocketEnergyDelta = rditem.consumedSocketEnergy - prevRawItem.consumedSocketEnergy;
						if (rditem.consumedSocketEnergyDelta < 0) rditem.consumedSocketEnergyDelta = 0;
					}

					// The shift is applied after the delta step, so the energy values are
					// unaffected and only the returned timestamp moves.
					if (nowDemoModeEnabled) {
						rditem.dateTimeLong += deltaDemoDate;
					}
					retval.add(rditem);
					// A row that throws never reaches this line, so the next row's deltas are
					// taken against the last row that was read successfully.
					prevRawItem = rditem; 
				} catch (Exception e) {
					// silently
				};
				state = dataCursor.moveToNext();
			}
			Date d1 = new Date();
			long t1 = d1.getTime();
			// t0 was taken after the query ran, so the logged time covers only the row loop.
			LogBridge.i(TAG, "getRawDataItems() elapsed time: " + String.valueOf(t1-t0) +" msec");
		} catch (Exception e) {
			// silently
		}

		// Reached on both success and failure; closeCursor accepts a null cursor.
		helper.closeCursor(dataCursor);
		
		return (RawDataItem[])retval.toArray( new RawDataItem[]{} );
	}

	/**
	 * Collects the raw DateTime values stored between from and to inclusive. The set is used only
	 * for membership, so no order is kept.
	 */
	@Override
	public HashSet<Long> getStoredDates (long from, long to) {
		long windowLength = to-from;
		long dayLength = 86400000; // 24h in msec
		// The initial size assumes 15 rows per hour: a two-day window gives 2 × 24 × 15 = 720. If
		// to is a day or more earlier than from the size is negative, and the HashSet constructor
		// throws IllegalArgumentException.
		long nrDays = windowLength / dayLength; 
		long expectedStoredRawDataItems = nrDays * 24 * 15;
		int initialDim = (int)expectedStoredRawDataItems;
		HashSet<Long> hash = new HashSet<Long>(initialDim);
		
		// Bounds are the raw times passed in; no demo shift is applied here, unlike
		// getRawDataItemsForEnergyDataSet.
		String[] params = {String.valueOf(from), String.valueOf(to)};
		Cursor dataCursor = null;
		try {
			String hdt = getHistoricalDataTableName();
			final String cmd = "SELECT * FROM "+hdt+" WHERE DateTime BETWEEN ? AND ? ORDER BY DateTime ASC;";
			dataCursor = getDB().rawQuery(cmd, params);
	
			boolean state = dataCursor.moveToFirst();
	
			// The index is looked up once, outside the loop, since every row has the same columns.
			final int dateTimeField = dataCursor.getColumnIndex("DateTime");
			
			while (state) {
				try {
					long date = dataCursor.getLong(dateTimeField);
					hash.add(date);
				} catch (Exception e) {
					// silently
				};
				state = dataCursor.moveToNext();
			}
		} catch (Exception e) {
			LogBridge.d("getStoredDates", e.getMessage());
		}finally {
			helper.closeCursor(dataCursor);
		}

		return hash;
	}

    /**
     * Writes the active table to dstPath as semicolon-separated text, one header line and then one
     * line per row, in ascending DateTime order. After an unexpected failure the file is still
     * flushed and closed before an Exception carrying the error message is thrown.
     */
    public void exportData(String dstPath, Context context) throws Exception {


		boolean complete = false;
		String errorMessage = "";
		// The writer is created before the try, so a path that cannot be opened throws straight
		// away and nothing is queried.
		FileWriter fwt = new FileWriter(dstPath);

		Cursor dataCursor = null;
		try {
			String hdt = getHistoricalDataTableName();
			// Rows come back in stored time; unlike the range queries, the demo offset is not
			// added on export.
			final String cmd = "SELECT * FROM "+hdt+" ORDER BY DateTime ASC;";
			dataCursor = getDB().rawQuery(cmd, null);

			boolean state = dataCursor.moveToFirst();

			// The export takes the preformatted DateTimeText column rather than formatting
			// DateTime again.
			final int dateTimeTextField = dataCursor.getColumnIndex("DateTimeText");

			final int ProducedEnergy = dataCursor.getColumnIndex("ProducedEnergy");
			final int ProducedPower = dataCursor.getColumnIndex("ProducedPower");
			final int WithdrawnEnergyF1 = dataCursor.getColumnIndex("WithdrawnEnergyF1");
			final int WithdrawnEnergyF2 = dataCursor.getColumnIndex("WithdrawnEnergyF2");
			final int WithdrawnEnergyF3 = dataCursor.getColumnIndex("WithdrawnEnergyF3");
			final int WithdrawnPower = dataCursor.getColumnIndex("WithdrawnPower");
			final int IntakedEnergy = dataCursor.getColumnIndex("IntakedEnergy");
			final int IntakedPower = dataCursor.getColumnIndex("IntakedPower");
			final int ConsumedEnergyF1 = dataCursor.getColumnIndex("ConsumedEnergyF1");
			final int ConsumedEnergyF2 = dataCursor.getColumnIndex("ConsumedEnergyF2");
			final int ConsumedEnergyF3 = dataCursor.getColumnIndex("ConsumedEnergyF3");
			final int ConsumedPower = dataCursor.getColumnIndex("ConsumedPower");


			String headerRow = "";

			// Header labels follow the row column order: the bought values are the Withdrawn
			// columns and the sold values are the Intaked columns.
			headerRow += "\"" + context.getString(R.string.data_export_field_name_date_and_time) + "\"";
			headerRow += ";";
			headerRow += "\"" + context.getString(R.string.data_export_field_name_produced_power) + "\"";
			headerRow += ";";
			headerRow += "\"" + context.getString(R.string.data_export_field_name_bought_power) + "\"";
			headerRow += ";";
			headerRow += "\"" + context.getString(R.string.data_export_field_name_sold_power) + "\"";
			headerRow += ";";
			headerRow += "\"" + context.getString(R.string.data_export_field_name_consumed_power) + "\"";
			headerRow += ";";
			headerRow += "\"" + context.getString(R.string.data_export_field_name_produced_energy) + "\"";
			headerRow += ";";
			headerRow += "\"" + context.getString(R.string.data_export_field_name_bought_energy_f1) + "\"";
			headerRow += ";";
			headerRow += "\"" + context.getString(R.string.data_export_field_name_bought_energy_f2) + "\"";
			headerRow += ";";
			headerRow += "\"" + context.getString(R.string.data_export_field_name_bought_energy_f3) + "\"";
			headerRow += ";";
			headerRow += "\"" + context.getString(R.string.data_export_field_name_sold_energy) + "\"";
			headerRow += ";";
			headerRow += "\"" + context.getString(R.string.data_export_field_name_consumed_energy_f1) + "\"";
			headerRow += ";";
			headerRow += "\"" + context.getString(R.string.data_export_field_name_consumed_energy_f2) + "\"";
			headerRow += ";";
			headerRow += "\"" + context.getString(R.string.data_export_field_name_consumed_energy_f3) + "\"";


			// "\r\n" is used for every line, whatever the platform's own line separator is.
			fwt.write(headerRow + "\r\n");

			while (state) {

				try {

					String rowRecord = "";

					// The "" prefix means a NULL DateTimeText is written as the text null.
					rowRecord += "" + dataCursor.getString(dateTimeTextField);


					rowRecord += ";";
					// String.format without a Locale uses the device's default, so the decimal
					// mark may be a comma.
					rowRecord += String.format("%.2f", dataCursor.getFloat(ProducedPower));

					rowRecord += ";";
					rowRecord += String.format("%.2f", dataCursor.getFloat(WithdrawnPower));

					rowRecord += ";";
					rowRecord += String.format("%.2f", dataCursor.getFloat(IntakedPower));

					rowRecord += ";";
					rowRecord += String.format("%.2f", dataCursor.getFloat(ConsumedPower));

					rowRecord += ";";
					rowRecord += String.format("%.2f", dataCursor.getFloat(ProducedEnergy));

					rowRecord += ";";
					rowRecord += String.format("%.2f", dataCursor.getFloat(WithdrawnEnergyF1));

					rowRecord += ";";
					rowRecord += String.format("%.2f", dataCursor.getFloat(WithdrawnEnergyF2));

					rowRecord += ";";
					rowRecord += String.format("%.2f", dataCursor.getFloat(WithdrawnEnergyF3));

					rowRecord += ";";
					rowRecord += String.format("%.2f", dataCursor.getFloat(IntakedEnergy));

					rowRecord += ";";
					rowRecord += String.format("%.2f", dataCursor.getFloat(ConsumedEnergyF1));

					rowRecord += ";";
					rowRecord += String.format("%.2f", dataCursor.getFloat(ConsumedEnergyF2));

					rowRecord += ";";
					rowRecord += String.format("%.2f", dataCursor.getFloat(ConsumedEnergyF3));

					fwt.write(rowRecord + "\r\n");

				} catch (Exception e) {
					// silently
				}
				;
				state = dataCursor.moveToNext();
			}
			// Set only when the loop ends normally; rows that failed inside the loop were skipped
			// and do not clear it.
			complete = true;
		} catch (Exception e) {
			complete = false;
			errorMessage = e.getMessage();
		}

		// Cleanup runs on both paths so the file is always flushed and closed before any error is
		// raised.
		helper.closeCursor(dataCursor);
		fwt.flush();
		fwt.close();


		// The original exception is replaced by a new Exception holding only its message.
		if (!complete)
		{
			throw new Exception(errorMessage);
		}
    }

    /**
     * An inner, non-static class, so each helper is tied to its DataBase and takes DATABASE_NAME
     * from it.
     */
    public class DatabaseHelper extends SQLiteOpenHelper {
		public static final String TAG = "DatabaseHelper";

		/**
		 * Inside this class, VERSION refers to this field rather than DataBase.VERSION; raising it
		 * triggers onUpgrade on existing installs.
		 */
		public static final int VERSION = 34;
		/**
		 * Column names here must match the keys used in saveRawDataItems and the names read by
		 * readRawItem and exportData.
		 */
		public static final String CREATE_COMMAND = 
				"CREATE TABLE [RawData] ("+
				"[DateTime] INTEGER  NOT NULL,"+
				"[DateTimeText] varchar(16), "+
				"[ProducedEnergy] REAL  NOT NULL,"+
				"[ProducedPower] REAL  NOT NULL,"+
				"[WithdrawnEnergyF1] REAL  NOT NULL,"+
				"[WithdrawnEnergyF2] REAL  NOT NULL,"+
				"[WithdrawnEnergyF3] REAL  NOT NULL,"+
				"[WithdrawnPower] REAL  NOT NULL,"+
				"[IntakedEnergy] REAL  NOT NULL,"+
				"[IntakedPower] REAL  NOT NULL,"+
				"[ConsumedEnergyF1] REAL  NOT NULL,"+
				"[ConsumedEnergyF2] REAL  NOT NULL,"+
				"[ConsumedEnergyF3] REAL  NOT NULL,"+
				"[ConsumedPower] REAL  NOT NULL, "+
				"[temp_ext] REAL  NOT NULL, "+
				"[temp_int] REAL  NOT NULL, "+
				"[temp_san] REAL  NOT NULL, "+
				"[consumed_plug_power] REAL  NOT NULL, "+
				"[consumed_aux_power] REAL  NOT NULL, "+
				"[consumed_pdc_power] REAL  NOT NULL, "+
				"[consumed_heat_power] REAL  NOT NULL, "+
				"[consumed_cool_power] REAL  NOT NULL, "+
				"[consumed_plug_energy] REAL  NOT NULL, "+
				"[consumed_aux_energy] REAL  NOT NULL, "+
				"[consumed_pdc_energy] REAL  NOT NULL, "+
				"[consumed_heat_energy] REAL  NOT NULL, "+
				"[consumed_cool_energy] REAL  NOT NULL, "+
				"[cop_eer] REAL  NOT NULL, "+
				"[smart_alarm] INTEGER  NOT NULL, "+
				"[dew_point] REAL NOT NULL, "+
				"[Alarm1] INTEGER, "+
				"[Alarm2] INTEGER, "+
				"[Status] REAL  NOT NULL"+
				")";

		public DatabaseHelper(Context context) {
			// The VERSION passed here is the helper's own value, which SQLiteOpenHelper compares
			// with the one stored in the database file.
			super(context, DATABASE_NAME, null, VERSION);
		}

	    /**
	     * Runs only when the database file is new; any failure is printed and swallowed, so the
	     * open still succeeds even without a table.
	     */
	    @Override
	    public void onCreate(SQLiteDatabase db) {
	    	try {
	    		String commandString;
	    		commandString = "DROP INDEX IF EXISTS [IDX_RAWDATA_DATETIME]";
	    		db.execSQL(commandString);
	
	    		commandString = "DROP TABLE IF EXISTS [RawData]";
	    		db.execSQL(commandString);
	
	    		// Only the table is created here; no index on DateTime is built in this method.
	    		commandString = CREATE_COMMAND;
	    		db.execSQL(commandString);
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
	    }

	    @Override
	    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    	// Every upgrade, from whatever old version, only adds dew_point when it is missing.
	    	if (newVersion > oldVersion) {
	    		boolean hasDewPoint = false;
	    		Cursor c = db.rawQuery("PRAGMA table_info([RawData])", null);
	    		try {
	    			int nameIdx = c.getColumnIndex("name");
	    			while (c.moveToNext()) {
	    				// The match ignores case because SQLite column names are case-insensitive.
	    				if ("dew_point".equalsIgnoreCase(c.getString(nameIdx))) {
	    					hasDewPoint = true;
	    				}
	    			}
	    		} finally {
	    			c.close();
	    		}
	    		if (!hasDewPoint) {
	    			// DEFAULT 0 gives existing rows a value for the new column, so reads of
	    			// dew_point do not hit NULL.
	    			String commandString = "ALTER TABLE [RawData] ADD COLUMN dew_point REAL DEFAULT 0";
	    			db.execSQL(commandString);
	    		}
	    	}
	    }

		/**
		 * Accepts null and already-closed cursors, so callers can call it from finally blocks
		 * without checking first.
		 */
		public void closeCursor(Cursor cursor) {
			if ((cursor != null && !cursor.isClosed())) {
		    	cursor.close();
		    }
		}

	    
	}    
}
