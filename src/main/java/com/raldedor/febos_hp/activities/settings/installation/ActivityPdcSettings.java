/*
 * Reads registers 0x4037 and 0x4038 into a heating field and a cooling field, both with format
 * argument 0, and writes them back the same way. A field that fails to parse makes updateVariables
 * return false.
 */
package com.raldedor.febos_hp.activities.settings.installation;

import android.os.Bundle;

import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.framework.comm.modbus.Variable;

public class ActivityPdcSettings extends ModBusActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_pdc);
		
		addVariable(new Variable(0x4037, 1));
		addVariable(new Variable(0x4038, 1));
		
		readModBusVariable();
	}
	
	@Override
	public void updateUI() {
		setEditTextValue(R.id.editTextPdcHeating, getVariable(0x4037), 0);
		setEditTextValue(R.id.editTextPdcCooling, getVariable(0x4038), 0);
	}
	
	@Override
	public boolean updateVariables() {
		try {
			// If the cooling field fails to parse, the heating register has already been set.
			setVariable(0x4037, getValueFromEditText(R.id.editTextPdcHeating, 0));
			setVariable(0x4038, getValueFromEditText(R.id.editTextPdcCooling, 0));
		} catch (InvalidFormatException e) {
			return false;
		}
		
		return true;
	}
}
