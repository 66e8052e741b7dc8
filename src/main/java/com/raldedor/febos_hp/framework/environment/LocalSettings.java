package com.raldedor.febos_hp.framework.environment;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * This class provide access to settings stored locally on the platform
 */
public class LocalSettings {

	static private final boolean DEMO_MODE_ENABLED = false;
	static private final boolean DEMO_DATA_IMPORTED = false;
	static private final boolean USER_REGISTRATION_COMPLETE = false;
	static private final boolean USB_LOG_ACTIVE = false;
	static private final boolean UPDATE_USE_CUSTOM_FOLDER = false;
	static private final String UPDATE_CUSTOM_FOLDER_PATH = "/mnt/sdcard/";
	
	
	private SharedPreferences settings = null;
	private SharedPreferences.Editor editor = null;
	private Context context = null;

	/**
	 * Construct a reference to local settings
	 * 
	 * @param context the context used to access the shared preferences
	 */
	public LocalSettings(Context context) {
		this.context = context;
	}

	/**
	 * Gets a reference to Shared Preferences
	 * 
	 * @return reference to shared preferences
	 */
	public SharedPreferences getSettings() {
		if (this.settings == null)
			this.settings = PreferenceManager.getDefaultSharedPreferences(this.context);
		return this.settings;
	}

	/**
	 * Gets a reference to shared preference editor
	 * 
	 * @return reference to the shared preference editor
	 */
	public SharedPreferences.Editor getEditor() {
		if (this.editor == null)
			this.editor = this.getSettings().edit();
		return this.editor;
	}

	/**
	 * Clear local settings
	 */
	public void clear() {
		this.getEditor().clear();
		this.getEditor().commit();
	}

	public boolean getCheckHWCompatibility() {
		return this.getSettings().getBoolean("checkHWCompatibility", true);
	}


	/**
	 * Sets whether the device check passed
	 * 
	 * @param value true if the device check passed
	 */
	public void setDeviceCheckPassed(boolean value) {
		this.getEditor().putBoolean("deviceCheckPassed", value);
		this.getEditor().commit();
	}

	/**
	 * Gets the device check passed
	 * 
	 * @return the device check passed
	 */
	public boolean getDeviceCheckPassed() {
		return this.getSettings().getBoolean("deviceCheckPassed", false);
	}


	public void setVendorPreferencesLoaded(String vendor) {
		this.getEditor().putString("vendor_preferences_loaded", vendor);
		this.getEditor().commit();
	}

	public String getVendorPreferencesLoaded() {
		return this.getSettings().getString("vendor_preferences_loaded", "");
	}

	public void setHardwareVendorId(String hardwareVendorId) {
		this.getEditor().putString("hardwareVendorId", hardwareVendorId);
		this.getEditor().commit();
	}

	public String getHardwareVendorId() {
		return this.getSettings().getString("hardwareVendorId", "00");
	}

	/**
	 * Sets the demo data version
	 * 
	 * @param version the demo data version
	 */
	public void setDemoDataVersion(int version) {
		this.getEditor().putInt("demoDataVersion", version);
		this.getEditor().commit();
	}

	public int getDemoDataVersion() {
		return this.getSettings().getInt("demoDataVersion", 0);
	}

	/**
	 * Gets the demo Data Imported
	 * 
	 * @return the demo Data Imported
	 */
	public boolean getDemoDataImported() {
		if (DEMO_MODE_ENABLED && !DEMO_DATA_IMPORTED)
			return false;
		return this.getSettings().getBoolean("demoDataImported", false);
	}

	/**
	 * Sets the demo Data Imported
	 * 
	 * @param value the demo Data Imported
	 */
	public void setDemoDataImported(boolean value) {
		this.getEditor().putBoolean("demoDataImported", value);
		this.getEditor().commit();
	}


	/**
	 * Gets the demo mode enabled
	 * 
	 * @return the demo mode enabled
	 */
	public boolean getDemoModeEnabled() {
		if (DEMO_MODE_ENABLED)
			return true;
		return this.getSettings().getBoolean("demoModeEnabled", false);
	}

	/**
	 * Sets the demo mode enabled
	 * 
	 * @param value new demo mode value
	 */
	public void setDemoModeEnabled(boolean value) {
		this.getEditor().putBoolean("demoModeEnabled", value);
		this.getEditor().commit();
	}

	/**
	 * Gets the demo mode power reducer enabled
	 * 
	 * @return the demo mode power reducer
	 */
	public boolean getDemoModePowerReducerEnabled() {
		return this.getSettings().getBoolean("demo_mode_power_reducer_enabled", false);
	}

	/**
	 * Sets the demo mode power reducer enabled
	 * 
	 * @param value new demo mode power reducer value
	 */
	public void setDemoModePowerReducerEnabled(boolean value) {
		this.getEditor().putBoolean("demo_mode_power_reducer_enabled", value);
		this.getEditor().commit();
	}

    public boolean isRelayItemVisible() {
        return this.getSettings().getBoolean("relay_item_visible", false);
    }

    public void setRelayItemVisible(boolean value) {
        this.getEditor().putBoolean("relay_item_visible", value);
        this.getEditor().commit();
    }
    
    public String getRelaySwitchAppliance() {
        return this.getSettings().getString("relay_appliance", "socket");
    }
    
    public void setRelaySwitchAppliance(String value) {
        this.getEditor().putString("relay_appliance", value);
        this.getEditor().commit();
    }

    /**
	 * Set last backup password
	 */
	public void setLastBackupPassword(String password) {
		this.getEditor().putString("last_backup_password", password);
		this.getEditor().commit();
	}

	/**
	 * Gets last backup password
	 */
	public String getLastBackupPassword() {
		return this.getSettings().getString("last_backup_password", "");
	}

	public String getDataExportFolder() {
		return this.getSettings().getString("export_data_folder", "");
	}

	public void setDataExportFolder(String value) {
		this.getEditor().putString("export_data_folder", value);
		this.getEditor().commit();
	}

	public boolean getUsbLogActive() {
		if (USB_LOG_ACTIVE)
			return true;
		return this.getSettings().getBoolean("usbLogActive", false);
	}


	public void setUsbLogActive(boolean value) {
		this.getEditor().putBoolean("usbLogActive", value);
		this.getEditor().commit();
	}

	/**
	 * Gets whether the application update from server is enabled
	 * 
	 * @return true if the application update from server is enabled
	 */
	public boolean getApplicationUpdateFromServer() {
		return this.getSettings().getBoolean("applicationUpdateFromServer", true);
	}

	/**
	 * Sets whether the application update from server is enabled
	 * 
	 * @param value
	 *            new application update from server value
	 */
	public void setApplicationUpdateFromServer(boolean value) {
		this.getEditor().putBoolean("applicationUpdateFromServer", value);
		this.getEditor().commit();
	}

	/**
	 * Gets the keep Screen On enabled
	 * 
	 * @return the keep Screen On enabled
	 */
	public boolean getKeepScreenOn() {
		return this.getSettings().getBoolean("keepScreenOn", true);
	}

	/**
	 * Sets the keep Screen On enabled
	 * 
	 * @param value
	 *            new keep Screen On value
	 */
	public void setKeepScreenOn(boolean value) {
		this.getEditor().putBoolean("keepScreenOn", value);
		this.getEditor().commit();
	}


	/**
	 * Gets the maximize luminosity enabled
	 * 
	 * @return the maximize luminosity enabled
	 */
	public boolean getMaximizeLuminosity() {
		return this.getSettings().getBoolean("maximizeLuminosity", false);
	}

	/**
	 * Sets the maximize luminosity enabled
	 * 
	 * @param value
	 *            new maximize luminosity value
	 */
	public void setMaximizeLuminosity(boolean value) {
		this.getEditor().putBoolean("maximizeLuminosity", value);
		this.getEditor().commit();
	}
	
	/**
	 * Gets the logging enabled flag
	 * 
	 * @return the logging enabled flag
	 */
	public boolean isLoggingEnabled() {
		return this.getSettings().getBoolean("loggingEnabled", false);
	}

	/**
	 * Sets the logging enabled flag
	 * 
	 * @param value
	 *            new logging enabled value
	 */
	public void setLoggingEnabled(boolean value) {
		this.getEditor().putBoolean("loggingEnabled", value);
		this.getEditor().commit();
	}	

	
	/**
	 * Gets the withdrawn alarm enabled flag
	 * 
	 * @return the withdrawn alarm enabled flag
	 */
	public boolean isWithdrawnAlarmEnabled() {
		return this.getSettings().getBoolean("withdrawnAlarmEnabled", false);
	}

    /**
     * Enables/disables the warning for low battery
     */
    public void setBatteryLowWarningEnabled(boolean value) {
        this.getEditor().putBoolean("batteryLowWarningEnabled", value);
        this.getEditor().commit();
    }

    /**
     * Gets the low battery warning enabled flag
     * 
     * @return the low battery warning enabled flag
     */
    public boolean isBatteryLowWarningEnabled() {
        return this.getSettings().getBoolean("batteryLowWarningEnabled", true);
    }
	
	/**
	 * Sets the withdrawn alarm enabled flag
	 * 
	 * @param value new withdrawn alarm enabled value
	 */
	public void setWithdrawnAlarmEnabled(boolean value) {
		this.getEditor().putBoolean("withdrawnAlarmEnabled", value);
		this.getEditor().commit();
	}	

	/**
	 * Gets the withdrawn alarm threshold value
	 * 
	 * @return withdrawn alarm threshold value
	 */
	public float getWithdrawnAlarmThreshold() {
		return this.getSettings().getFloat("withdrawnAlarmThreshold", 3.0f);
	}

	
	/**
	 * Sets the withdrawn alarm threshold value
	 * 
	 * @param value new withdrawn alarm threshold value value
	 */
	public void setWithdrawnAlarmThreshold(float value) {
		this.getEditor().putFloat("withdrawnAlarmThreshold", value);
		this.getEditor().commit();
	}


	public void setComfortSystemEnabled(boolean value) {
		this.getEditor().putBoolean("comfort_system_enabled", value);
		this.getEditor().commit();
	}

	public boolean isComfortSystemEnabled() {
		return this.getSettings().getBoolean("comfort_system_enabled", true);
	}


    public void setEcoHotWaterEnabled(boolean value) {
        this.getEditor().putBoolean("eco_hot_water_enabled", value);
        this.getEditor().commit();
    }

    public boolean isEcoHotWaterEnabled() {
        return this.getSettings().getBoolean("eco_hot_water_enabled", true);
    }

	public boolean getUseUpdateCustomFolder() {
		if (UPDATE_USE_CUSTOM_FOLDER)
			return true;
		return this.getSettings().getBoolean("update_use_custom_folder", UPDATE_USE_CUSTOM_FOLDER);
	}

	public void setUseUpdateCustomFolder(boolean value) {
		this.getEditor().putBoolean("update_use_custom_folder", value);
		this.getEditor().commit();
	}

	public String getUpdateCustomFolderPath() {
		return this.getSettings().getString("update_custom_folder_path", UPDATE_CUSTOM_FOLDER_PATH);
	}

	public void setUpdateCustomFolderPath(String path) {
		this.getEditor().putString("update_custom_folder_path", path);
		this.getEditor().commit();
	}


	/**
	 * Gets the relay server address
	 * 
	 * @return the relay server address
	 */
	public String getRelayServerAddress() {
		return this.getSettings().getString("relayServerAddress", "relay.example");
	}

	
	/**
	 * Sets the relay server address
	 * 
	 * @param value new relay server address
	 */
	public void setRelayServerAddress(String value) {
		this.getEditor().putString("relayServerAddress", value);
		this.getEditor().commit();
	}	
	
	
	/**
	 * Gets the relay server port
	 * 
	 * @return the relay server port
	 */
	public String getRelayServerPort() {
		return this.getSettings().getString("relayServerPort", "1433");
	}

	
	/**
	 * Sets the relay server port
	 * 
	 * @param value new relay server port
	 */
	public void setRelayServerPort(String value) {
		this.getEditor().putString("relayServerPort", value);
		this.getEditor().commit();
	}

	/** The address:port of the device's own access point, which the WiFi wizard joins. */
	public String getDeviceAccessPointAddress() {
		return this.getSettings().getString("deviceAccessPointAddress", "192.168.1.1:5001");
	}

    public String getUserRegistrationName() {
        return this.getSettings().getString("user_registration_name", "");
    }

    /**
     * Saves the name given by the user during the registration process
     *
     * @param value the user name
     */
    public void setUserRegistrationName(String value) {
        this.getEditor().putString("user_registration_name", value);
        this.getEditor().commit();
    }

    public String getUserRegistrationMail() {
        return this.getSettings().getString("user_registration_mail", "");
    }

    /**
     * Saves the email given by the user during the registration process
     *
     * @param value the user email
     */
    public void setUserRegistrationMail(String value) {
        this.getEditor().putString("user_registration_mail", value);
        this.getEditor().commit();
    }

    public String getUserRegistrationPhone() {
        return this.getSettings().getString("user_registration_phone", "");
    }

    /**
     * Saves the phone number given by the user during the registration process
     *
     * @param value the user phone number
     */
    public void setUserRegistrationPhone(String value) {
        this.getEditor().putString("user_registration_phone", value);
        this.getEditor().commit();
    }

	public boolean getUserRegistrationComplete() {
		if (USER_REGISTRATION_COMPLETE) return true;
		else return this.getSettings().getBoolean("user_registration_complete", false);
	}

	public void setUserRegistrationComplete(boolean value) {
		this.getEditor().putBoolean("user_registration_complete", value);
		this.getEditor().commit();
	}

    public boolean getChartPowerYAxisScaleAuto() {
        return this.getSettings().getBoolean("chart_power_y_axis_scale_auto", false);
    }

    public boolean getInstallationWizardComplete() {
        return this.getSettings().getBoolean("installationWizardComplete", false);
    }

    public void setInstallationWizardComplete(boolean value) {
        this.getEditor().putBoolean("installationWizardComplete", value);
        this.getEditor().commit();
    }
}
