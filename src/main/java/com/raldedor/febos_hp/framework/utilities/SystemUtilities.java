/*
 * Gathers device details: a dashed hexadecimal device identifier built from hashes of platform
 * IDs, a text dump of Build fields that can be written to a file, and a helper that forces
 * software rendering on an ImageView.
 */
package com.raldedor.febos_hp.framework.utilities;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;

public class SystemUtilities {

	/*
	 * This function returns a number unique to the device that the Android is
	 * running on.
	 * 
	 * Format: XXXX-XXXX-XXXX-XXXX
	 */
	public static String getDeviceId(Context context) {
		String returnVal = getUniqueID(context);

		if (returnVal == null) {
			returnVal = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}

		return returnVal;
	}

	/*
	 * Returns the unique identifier for the device
	 * 
	 * @return unique identifier for the device
	 */
	private static String getUniqueID(Context context) {
		// Each ID starts as a placeholder, so a null or failing lookup, such as one without phone
		// permission, still yields a value; the two hashes become 8 hex digits each, giving
		// XXXX-XXXX-XXXX-XXXX.
		String myAndroidDeviceId = "NoAndroidId";

		String nfcId = "NoTelephonyId";

		try {
			TelephonyManager manager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			nfcId = manager.getDeviceId();

			if (nfcId == null)
				nfcId = "NoTelephonyId";
		} catch (Exception e) {
		}

		try {
			myAndroidDeviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

			if (myAndroidDeviceId == null)
				myAndroidDeviceId = "NoAndroidId";
		} catch (Exception e) {
		}

		try {
			return getStringIntegerHexBlocks(myAndroidDeviceId.hashCode())
					+ "-" + getStringIntegerHexBlocks(nfcId.hashCode());
		} catch (Exception e) {
			return "0000-0000-1111-1111";
		}
	}

	/*
	 * Returns a hex string representation of the input integer separated by
	 * dashes every four characters.
	 */
	public static String getStringIntegerHexBlocks(int integerValue) {
		// toHexString treats the int as unsigned, so negatives give all 8 digits, for example -1
		// gives "ffffffff"; shorter results are left-padded with zeros below.
		String nugget = Integer.toHexString(integerValue);
		String filler = "";
		char[] filln = new char[8 - nugget.length()];
		Arrays.fill(filln, '0');
		filler = new String(filln);
		nugget = filler + nugget;

		String retval = "";
		int counter = 0;
		// Walks from the last digit back, putting a dash before every fourth one: for 255,
		// "000000ff" becomes "-0000-00ff", and the leading dash is stripped below to give
		// "0000-00ff".
		for (int i = nugget.length() - 1; i >= 0; i--) {
			counter++;
			retval = nugget.substring(i, i + 1) + retval;
			if (counter == 4) {
				counter = 0;
				retval = "-" + retval;
			}
		}

		if (retval.startsWith("-")) {
			retval = retval.substring(1, retval.length());
		}

		return retval;
	}
	
	
	/**
	 * Returns one "name : value" line per listed Build field, each ending in CRLF.
	 */
	public static String getSystemInformations() {
		String systemInformations = "";
        
		systemInformations+="Build.BOARD        : "+ Build.BOARD +"\r\n";
		systemInformations+="Build.BOOTLOADER   : "+ Build.BOOTLOADER +"\r\n";
		systemInformations+="Build.BRAND        : "+ Build.BRAND +"\r\n";
		systemInformations+="Build.CPU_ABI      : "+ Build.CPU_ABI +"\r\n";
		systemInformations+="Build.CPU_ABI2     : "+ Build.CPU_ABI2 +"\r\n";
		systemInformations+="Build.DEVICE       : "+ Build.DEVICE +"\r\n";
		systemInformations+="Build.DISPLAY      : "+ Build.DISPLAY +"\r\n";
		systemInformations+="Build.FINGERPRINT  : "+ Build.FINGERPRINT +"\r\n";
		systemInformations+="Build.HARDWARE     : "+ Build.HARDWARE +"\r\n";
		systemInformations+="Build.HOST         : "+ Build.HOST +"\r\n";
		systemInformations+="Build.ID           : "+ Build.ID +"\r\n";
		systemInformations+="Build.MANUFACTURER : "+ Build.MANUFACTURER +"\r\n";
		systemInformations+="Build.MODEL        : "+ Build.MODEL +"\r\n";
		systemInformations+="Build.PRODUCT      : "+ Build.PRODUCT +"\r\n";
		systemInformations+="Build.TAGS         : "+ Build.TAGS +"\r\n";
		systemInformations+="Build.TIME         : "+ Build.TIME +"\r\n";
		systemInformations+="Build.TYPE         : "+ Build.TYPE +"\r\n";
		systemInformations+="Build.USER         : "+ Build.USER +"\r\n";
		
		return systemInformations;
	}


	/**
	 * Overwrites any existing file at path rather than appending, and closes the writer even when
	 * the write fails; the IOException still reaches the caller.
	 */
	public static void createSystemInformationFile(String path) throws IOException {
		FileWriter fw = new FileWriter(path, false);
		try {
			fw.write(getSystemInformations());
			fw.flush();
		} finally {
			fw.close();
		}
	}
	
	/**
	 * setLayerType exists from API 11, so older devices are left unchanged; a software layer makes
	 * the view draw without hardware acceleration.
	 */
	public static void setImageViewLayerType(ImageView imageView) {
		if (Build.VERSION.SDK_INT >= 11) {
			imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}
}
