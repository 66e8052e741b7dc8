/*
 * Asks for the device code and stores it in the WiFi settings being edited before the wizard moves
 * on to the activate-WiFi step. The page's confirm handler checks the entered text. A valid code
 * is saved both in the settings and in a static field that pre-fills the field when the page is
 * shown again. An invalid code shows an alert and keeps the user on the page.
 */
package com.raldedor.febos_hp.activities.wizard;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;

import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.framework.svg.SvgCache;
import com.raldedor.febos_hp.framework.utilities.SystemUtilities;
import com.raldedor.febos_hp.framework.wifi.WiFiConfigurationManager;
import com.raldedor.febos_hp.framework.wifi.WiFiSettings;
import com.raldedor.febos_hp.wizard.OnWizardPageConfirmation;
import com.raldedor.febos_hp.wizard.WizardActivity;

public class ActivityWiFiWizardE4UWiFiId extends WizardActivity
{
	private EditText editTextId;
	private WiFiSettings wifiConfiguration;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_wizard_wifi_id);

		ImageView imageViewPicture = (ImageView) findViewById(R.id.imageViewPicture);
		SystemUtilities.setImageViewLayerType(imageViewPicture);
		imageViewPicture.setImageDrawable(SvgCache.getSvgPictureDrawable(this.getResources(), R.raw.device_code));

		this.wifiConfiguration = WiFiConfigurationManager.getWifiConfigurationEdit();
		this.wizardConfiguration.setNextActivityClass(ActivityWiFiWizardActivateWiFi.class);

		// Returns false after a valid id has been stored and true after the error alert is shown,
		// which keeps the wizard on this page.
		setOnWizardPageConfirmation(new OnWizardPageConfirmation()
		{
			@Override
			public boolean onWizardPageConfirmationOccours()
			{
				if (isValidId())
				{
					wifiConfiguration.setUserWiFiId(editTextId.getText().toString());
					// A static field outlives this activity, so coming back to the page refills
					// the field with the last code entered.
					WiFiConfigurationManager.wizardLastDeviceKeyCode = editTextId.getText().toString();
					return false;
				}
				else
				{
					AlertDialog alertDialog = new AlertDialog.Builder(ActivityWiFiWizardE4UWiFiId.this).create();
					alertDialog.setCancelable(false);
					alertDialog.setTitle(ActivityWiFiWizardE4UWiFiId.this.getText(R.string.wifi_wizard_code_message_wrong_code_title));
					alertDialog.setMessage(ActivityWiFiWizardE4UWiFiId.this.getText(R.string.wifi_wizard_code_message_wrong_code));

					alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.activity_dialog_ok), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					});

					alertDialog.show();
					return true;
				}
			}
		});

		this.editTextId = (EditText) findViewById(R.id.editTextWifiId);
		// Before any code has been entered the static value may be null, which an EditText shows
		// as empty.
		this.editTextId.setText(WiFiConfigurationManager.wizardLastDeviceKeyCode);
	}

	private boolean isValidId()
	{
		// Both checks must pass: the text parses to a non-zero int and has exactly five
		// characters, e.g. "01234" passes, while "00000" parses to 0 and fails.
		return (getIdFromTextEdit() != 0) && (this.editTextId.getText().toString().length() == 5);
	}

	private int getIdFromTextEdit()
	{
		// Text that is empty, not numeric or beyond int range leaves the value at 0, which
		// isValidId rejects.
		int value = 0;
		try
		{
			value = Integer.parseInt(this.editTextId.getText().toString());
		}
		catch (Exception e)
		{

		}

		return value;
	}
}
