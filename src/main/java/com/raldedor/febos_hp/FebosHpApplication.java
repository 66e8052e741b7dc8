package com.raldedor.febos_hp;

import android.app.Application;

import com.raldedor.febos_hp.data.DataBase;
import com.raldedor.febos_hp.framework.environment.Environment;
import com.raldedor.febos_hp.framework.environment.LocalSettings;
import com.raldedor.febos_hp.framework.help.HelpManager;
import com.raldedor.febos_hp.framework.remotedevice.DeviceManager;
import com.raldedor.febos_hp.framework.utilities.ConfigurationLoader;
import com.raldedor.febos_hp.framework.utilities.LogBridge;
import com.raldedor.febos_hp.framework.wifi.WiFiConfigurationManager;
import com.raldedor.febos_hp.internetupdate.InternetUpdateCheckNotifier;
import com.raldedor.febos_hp.network.connectivity.E4UConnectivityManager;

import java.io.File;

/**
 * L'istanza dell'applicazione consente l'accesso in ogni parte dell'applicazione a oggetti fondamentali
 */
public class FebosHpApplication extends Application
{
	private static FebosHpApplication instance;
	private boolean disposed = false;
	private Environment environmnet;
	private LocalSettings localSettings;

	public FebosHpApplication()
	{
		// The framework constructs the Application, so recording it here lets getInstance return
		// that same object instead of creating a new one.
		instance = this;
	}

	/**
	 * Permette di accedere all'istanza dell'applicazione in ogni parte del codice
	 */
	public static FebosHpApplication getInstance()
	{
		if (instance == null)
			synchronized (FebosHpApplication.class)
			{
				if (instance == null)
					instance = new FebosHpApplication();
			}

		return instance;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Demo mode is switched off on every start, so it never survives a restart of the process.
		if (this.getLocalSettings().getDemoModeEnabled())
		{
			getLocalSettings().setDemoModeEnabled(false);
		}

		// Set the application storage folder to the logging utility
		LogBridge.setBaseLocation(getApplicationStorageFolder());
		LogBridge.enableDiskWriting(0L);

		// Load static configuration
		ConfigurationLoader l = new ConfigurationLoader();
		// A failure while loading the preset is only printed, and startup goes on with whatever
		// was loaded before the error.
		try
		{
			l.open(ConfigurationLoader.getStreamFromRawResource(getApplicationContext(), "configuration_preset"));
			l.loadAll(getApplicationContext());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// Setup the help manager
		HelpManager.setLocation(getApplicationStorageFolder());

		// Initialize database
		DataBase.getInstance();

		// Load wifi configuration
		WiFiConfigurationManager.getActiveWifiConfiguration().load(getApplicationContext());

		// Enable usb log
		LogBridge.setUsbLogEnabled(getLocalSettings().getUsbLogActive());

		// DeviceManager receives the database and local settings, so both must be created before
		// this call.
		DeviceManager.initialize(getApplicationContext(), DataBase.getInstance(), getLocalSettings());

		InternetUpdateCheckNotifier.start(getApplicationContext());

		E4UConnectivityManager.getInstance();
	}

	/**
	 * Rilascia gli oggetti
	 */
	public void dispose()
	{
		// Just a flag to notify application is closed
		disposed = true;
		// The disposed flag is set first so that any activity resuming during shutdown finishes
		// itself. The database is closed last, after the components that were given it at startup.
		InternetUpdateCheckNotifier.stop();

		// Spegne la connettività
		E4UConnectivityManager.getInstance().dispose();

		DeviceManager.dispose();

		// Salva la configurazione wifi se necessario
		if (WiFiConfigurationManager.getActiveWifiConfiguration().getNeedSave())
			WiFiConfigurationManager.getActiveWifiConfiguration().save(getApplicationContext());

		DataBase.getInstance().close();
	}

	/**
	 * Returns true once the application is disposed. To be checked every time an activity resumes
	 * @return
	 */
	public boolean isDisposed()
	{
		return disposed;
	}

	/**
	 * Returns if a feature is enabled or not, or a default value if the environment has not such feature.
	 * @param featureName
	 * @param defaultValue
	 * @return
	 */
	public boolean isFeatureEnabled(String featureName, boolean defaultValue)
	{
		// The environment value wins only when the environment declares the feature; otherwise
		// defaultValue is returned unchanged.
		if (getEnvironmnet().hasFeature(featureName))
			return getEnvironmnet().isFeatureEnabled(featureName);

		return defaultValue;
	}

	/**
	 * Restituisce il path dove scrivere tutti i componenti dell'applicazione, creandolo se non esiste
	 */
	public static String getApplicationStorageFolder()
	{
		// The folder is named by app_codename under external storage. The mkdirs result is not
		// checked, so the path is returned even if creation fails.
		File baseLocation = new File(android.os.Environment.getExternalStorageDirectory(), getInstance().getApplicationContext().getString(R.string.app_codename));
		if (!baseLocation.exists())
			baseLocation.mkdirs();

		return baseLocation.getAbsolutePath();
	}

	/**
	 * Restituisce l'environment dell'applicazione
	 * @return
	 */
	public Environment getEnvironmnet()
	{
		// Created lazily on first use without synchronization.
		if (environmnet == null)
			environmnet = new Environment(getApplicationContext(), "environment");

		return environmnet;
	}

	/**
	 * Restituisce le local settings
	 * @return
	 */
	public LocalSettings getLocalSettings()
	{
		// Created lazily; onCreate reads it before anything else is set up.
		if (localSettings == null)
			localSettings = new LocalSettings(getApplicationContext());

		return localSettings;
	}
}
