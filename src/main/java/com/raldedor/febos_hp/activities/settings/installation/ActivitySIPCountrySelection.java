/*
 * Lets the user pick a country for the SIP settings and opens the matching editing screen.
 * onCreate fills a new Elios4youConfiguration from the device's configuration. It keeps that
 * object in the static SipEditingVariables.deviceConfigurationEdit, where the screens started by
 * clickOk can reach it, then checks the radio button for the stored country.
 */
package com.raldedor.febos_hp.activities.settings.installation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.activities.BaseActivity;
import com.raldedor.febos_hp.framework.remotedevice.DeviceManager;
import com.raldedor.febos_hp.framework.remotedevice.elios4you.Elios4youConfiguration;

public class ActivitySIPCountrySelection extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sip_country_selection);
		
		SipEditingVariables.deviceConfigurationEdit = new Elios4youConfiguration();
		SipEditingVariables.deviceConfigurationEdit.copyFrom(DeviceManager.getConfigurableDevice().getConfiguration());
		
		// Country 0 checks It, 1 checks Uk and 3 checks De. Any other value leaves the buttons as
		// the layout sets them.
		if (SipEditingVariables.deviceConfigurationEdit.getCountry() == 0){
			((RadioButton)findViewById(R.id.radioButtonIt)).setChecked(true);
		}
		
		if (SipEditingVariables.deviceConfigurationEdit.getCountry() == 1){
			((RadioButton)findViewById(R.id.radioButtonUk)).setChecked(true);
		}
		
		if (SipEditingVariables.deviceConfigurationEdit.getCountry() == 3){
			((RadioButton)findViewById(R.id.radioButtonDe)).setChecked(true);
		}
	}

	/**
	 * Starts the screen for each checked button, with De opening ActivitySIPFlat, and then
	 * finishes, so going back from that screen skips this one. If nothing is checked, it only
	 * closes.
	 */
	public void clickOk(View view){
		
		if (((RadioButton)findViewById(R.id.radioButtonIt)).isChecked()){
			startActivity(new Intent(getBaseContext(), ActivitySIPItaly.class));
		}
		
		if (((RadioButton)findViewById(R.id.radioButtonUk)).isChecked()){
			startActivity(new Intent(getBaseContext(), ActivitySIPUK.class));
		}
		
		if (((RadioButton)findViewById(R.id.radioButtonDe)).isChecked()){
			startActivity(new Intent(getBaseContext(), ActivitySIPFlat.class));
		}
		
		finish();
	}
	
	public void clickCancel(View view){
		finish();
	}
}
