/*
 * Shows and edits eight registers, 0x404A to 0x4051, as a time and a set field for each of four
 * bands. onCreate registers them all and starts readModBusVariable() with no argument, and there
 * is no demo branch. updateUI and updateVariables use the same field-to-register pairs and format
 * arguments, with 1 for times and 2 for sets.
 */
package com.raldedor.febos_hp.activities.settings.installation;

import android.os.Bundle;

import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.framework.comm.modbus.Variable;

public class ActivityMaxFrequencyProfiles extends ModBusActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_pdc_max_frequency_profiles);
		
		addVariable(new Variable(0x404A, 1));
		addVariable(new Variable(0x404B, 1));
		addVariable(new Variable(0x404C, 1));
		addVariable(new Variable(0x404D, 1));
		addVariable(new Variable(0x404E, 1));
		addVariable(new Variable(0x404F, 1));
		addVariable(new Variable(0x4050, 1));
		addVariable(new Variable(0x4051, 1));

		readModBusVariable();
	}
	
	@Override
	public void updateUI() {
		// Only the first band takes its set from the lower address: band 1 uses time 0x404B and
		// set 0x404A. Bands 2 to 4 put the time first, for example time 0x404C and set 0x404D.
		setEditTextValue(R.id.editTextFirstBandTime, getVariable(0x404B), 1);
		setEditTextValue(R.id.editTextFirstBandSet, getVariable(0x404A), 2);
		setEditTextValue(R.id.editTextSecondBandTime, getVariable(0x404C), 1);
		setEditTextValue(R.id.editTextSecondBandSet, getVariable(0x404D), 2);
		setEditTextValue(R.id.editTextThirdBandTime, getVariable(0x404E), 1);
		setEditTextValue(R.id.editTextThirdBandSet, getVariable(0x404F), 2);
		setEditTextValue(R.id.editTextFourthBandTime, getVariable(0x4050), 1);
		setEditTextValue(R.id.editTextFourthBandSet, getVariable(0x4051), 2);
	}
	
	@Override
	public boolean updateVariables() {
		try {
			
			// The copy stops at the first field that fails to parse and returns false, with
			// earlier registers already set.
			setVariable(0x404B, getValueFromEditText(R.id.editTextFirstBandTime, 1));
			setVariable(0x404A, getValueFromEditText(R.id.editTextFirstBandSet, 2));
			setVariable(0x404C, getValueFromEditText(R.id.editTextSecondBandTime, 1));
			setVariable(0x404D, getValueFromEditText(R.id.editTextSecondBandSet, 2));
			setVariable(0x404E, getValueFromEditText(R.id.editTextThirdBandTime, 1));
			setVariable(0x404F, getValueFromEditText(R.id.editTextThirdBandSet, 2));
			setVariable(0x4050, getValueFromEditText(R.id.editTextFourthBandTime, 1));
			setVariable(0x4051, getValueFromEditText(R.id.editTextFourthBandSet, 2));
		} catch (InvalidFormatException e) {
			return false;
		}
		
		return true;
	}
}
