/*
 * Tells the user to press the device reset button and picks where the wizard goes next. On
 * creation it clears the saved flags for a finished installation wizard and a passed device check,
 * so both must be earned again. It also sets the abort destination to the screen the startup check
 * chooses.
 */
package com.raldedor.febos_hp.activities.wizard;

import android.os.Bundle;
import android.widget.ImageView;

import com.raldedor.febos_hp.FebosHpApplication;
import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.activities.startup.ActivityStartupCheck;
import com.raldedor.febos_hp.framework.svg.SvgCache;
import com.raldedor.febos_hp.framework.utilities.SystemUtilities;
import com.raldedor.febos_hp.framework.wifi.WiFiConfigurationManager;
import com.raldedor.febos_hp.framework.wifi.WifiConnectionType;
import com.raldedor.febos_hp.wizard.WizardActivity;

public class ActivityWiFiWizardE4UResetButton extends WizardActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_wizard_wifi_e4u_reset_button);

		FebosHpApplication.getInstance().getLocalSettings().setInstallationWizardComplete(false);
		FebosHpApplication.getInstance().getLocalSettings().setDeviceCheckPassed(false);
		
		this.wizardConfiguration.setAbortActivityClass(ActivityStartupCheck.getCorrectActivityClass(getBaseContext()));

		ImageView imageViewPicture = (ImageView) findViewById(R.id.imageViewPicture);
		SystemUtilities.setImageViewLayerType(imageViewPicture);
		imageViewPicture.setImageDrawable(SvgCache.getSvgPictureDrawable(this.getResources(), R.raw.device_hole));

		// An indirect connection type goes to choosing a configured network; every other type goes
		// to entering the device id.
		if (WiFiConfigurationManager.getWifiConfigurationEdit().getConnectionType() == WifiConnectionType.INDIRECT)
		{
			this.wizardConfiguration.setNextActivityClass(ActivityWiFiWizardSelectConfiguredNetwork.class);
		}
		else
		{
			this.wizardConfiguration.setNextActivityClass(ActivityWiFiWizardE4UWiFiId.class);
		}
	}
}
