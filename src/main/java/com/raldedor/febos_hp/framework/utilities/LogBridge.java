/*
 * Sends debug messages to logcat and, while a disk session is active, to rotating files through a
 * java.util.logging FileHandler. All state is static: enableDiskWriting starts a timed session and
 * opens the handler, d() checks expiry and writes, and disableDiskWriting closes the handler. Once
 * the duration passes, d() stops writing to disk, but the handler stays open until
 * disableDiskWriting.
 */
package com.raldedor.febos_hp.framework.utilities;

import android.os.Environment;
import android.util.Log;

import java.io.IOException;
import java.util.logging.FileHandler;

public class LogBridge {
	public static final String LOGGER_NAME = "e4uLog";
	public static  final String BASE_FILE_NAME = "log";
	public static final int MAX_LOG_FILE_SIZE = 1024000;
	/**
	 * 1000 * 60 * 30 = 1,800,000 ms, which is thirty minutes.
	 */
	public static final int DEFAULT_DISK_LOG_SESSION_DURATION = 1000 * 60 * 30;
	private static boolean diskWritingEnabled;
	private static boolean usbLogEnabled;
	private static String baseLocation;
	private static long startTick;
	private static long duration;

	
	public static boolean isDiskWritingEnabled() {
		return diskWritingEnabled;
	}
	public static boolean isUsbLogEnabled() {
		return usbLogEnabled;
	}
	public static void setUsbLogEnabled(boolean usbLogEnabled) {
		LogBridge.usbLogEnabled = usbLogEnabled;
	}
	/**
	 * A duration of 0 means the session never expires; any other value counts milliseconds from
	 * this call.
	 */
	public synchronized static void enableDiskWriting(long duration) {
		LogBridge.diskWritingEnabled = true;
		LogBridge.duration = duration;
		startTick = System.currentTimeMillis();
		initializeDiskLogger();
	}
	public synchronized static void disableDiskWriting() {
		LogBridge.diskWritingEnabled = false;
		disposeDiskLogger();
	}
	
	public static void setBaseLocation(String baseLocation) {
		LogBridge.baseLocation = baseLocation;
	}
	
	/**
	 * Falls back to the external storage root when setBaseLocation was never called or was given
	 * null.
	 */
	public static String getDirectory() {
		if(baseLocation == null) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		
		return baseLocation;
	}
	
	public static String getLocation() {
		return getDirectory() + "/" + BASE_FILE_NAME;
	}

	private static java.util.logging.Logger logger;
	private static FileHandler handler;

	private static void initializeDiskLogger() {
		try {
			if (LogBridge.logger == null && diskWritingEnabled) {
				LogBridge.logger = java.util.logging.Logger
						.getLogger(LOGGER_NAME);
				// With a count of 5 and no %g in the pattern, FileHandler adds the generation
				// number, so files rotate through log.0 to log.4, each capped near 1024000 bytes;
				// true appends to existing files.
				LogBridge.handler = new FileHandler(getLocation(),
						MAX_LOG_FILE_SIZE, 5, true);
				CustomLogFormatter formatter = new CustomLogFormatter();
				LogBridge.handler.setFormatter(formatter);
				LogBridge.logger.addHandler(handler);
				LogBridge.logger.setUseParentHandlers(false);
			}

		} catch (IOException e) {
		}
	}

	private static void disposeDiskLogger() {
		if (LogBridge.logger != null) {
			LogBridge.logger.removeHandler(handler);
		}
		if (LogBridge.handler != null) {
			LogBridge.handler.flush();
			LogBridge.handler.close();
		}
		LogBridge.logger = null;
		LogBridge.handler = null;
	}
	
	private static void checkDuration() {
		if(duration == 0) {
			return;
		}
		
		if((System.currentTimeMillis() - startTick) > duration ) {
			
			diskWritingEnabled = false;
		}
	}

	public synchronized static void i(String tag, String message) {
		Log.i(tag, message);
	}
	
	/**
	 * Unlike i(), which only reaches logcat, this writes to disk too, and it swallows every
	 * exception so logging does not break the caller.
	 */
	public synchronized static void d(String tag, String message) {
		try {
			initializeDiskLogger();
			checkDuration();
			if (diskWritingEnabled) {
				logger.info(tag+": "+message);
			}

			if (usbLogEnabled) {
				Log.d(tag, message);
			}
		} catch (Exception e) {

		}
	}
	
}
