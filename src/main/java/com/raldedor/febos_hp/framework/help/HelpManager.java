package com.raldedor.febos_hp.framework.help;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * Where the help pages are installed (a folder under the application storage, one subfolder per
 * language), the version installed there (the package's "version" file) and the newest version
 * that the update check has seen.
 */
public class HelpManager {

	private static String location;
	private static String updatedHelpVersion = null;

	public static void setLocation(String applicationStorageFolder) {
		location = applicationStorageFolder + "/help";
	}

	public static String getHelpLocation() {
		new File(location).mkdirs();
		return location;
	}

	/**
	 * The installed help version, null when no help is installed.
	 */
	public static String getInstalledHelpVersion() {
		File versionFile = new File(location, "version");
		if (!versionFile.exists())
			return null;
		try {
			BufferedReader reader = new BufferedReader(new FileReader(versionFile));
			try {
				String version = reader.readLine();
				return version == null ? null : version.trim();
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	public static String getUpdatedHelpVersion() {
		return updatedHelpVersion;
	}

	public static void setUpdatedHelpVersion(String version) {
		updatedHelpVersion = version;
	}
}
