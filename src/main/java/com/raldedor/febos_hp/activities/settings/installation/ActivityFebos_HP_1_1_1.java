/*
 * Edits six ModBus variables through a form of five edit texts and a winter/summer radio pair,
 * relying on ModBusActivity's variable store. In demo mode the variables get preset values and the
 * form is filled at once; otherwise they are created without values and requested from the device.
 * updateUI copies the variables into the form, and updateVariables copies the form back.
 */
package com.raldedor.febos_hp.activities.settings.installation;

import android.os.Bundle;
import android.widget.RadioButton;

import com.raldedor.febos_hp.FebosHpApplication;
import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.framework.comm.modbus.Variable;

public class ActivityFebos_HP_1_1_1 extends ModBusActivity 
{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_febos_hp_1_1_1);        

	    // Demo mode uses the three-argument Variable constructor with fixed sample values and
	    // fills the form directly, without any device read.
	    if (FebosHpApplication.getInstance().getLocalSettings().getDemoModeEnabled()){
	    	addVariable(new Variable(16439, (short)1, 480));
	    	addVariable(new Variable(16440, (short)1, 200));
	    	addVariable(new Variable(16441, (short)1, 1200));
	    	addVariable(new Variable(16442, (short)1, 40));
	    	addVariable(new Variable(16385, (short)1, 1));
	    	addVariable(new Variable(16515, (short)1, 180));
	    	updateUI();
	    }else{
	    	addVariable(new Variable(16439, (short)1));
	    	addVariable(new Variable(16440, (short)1));
	    	addVariable(new Variable(16441, (short)1));
	    	addVariable(new Variable(16442, (short)1));
	    	addVariable(new Variable(16385, (short)1));
	    	addVariable(new Variable(16515, (short)1));
	    	readModBusVariable(2);
	    }
	}
	
	@Override
	public void updateUI(){
		// Variable 16385 drives the radio pair: 1 checks winter, 0 checks summer, and any other
		// value checks neither.
		setEditTextValue(R.id.editTextComfortStartTime, getVariable(16439), 1); 
		setEditTextValue(R.id.editTextSetComfort, getVariable(16440), 2);
		setEditTextValue(R.id.editTextAttenuationStartTime, getVariable(16441), 1);
		setEditTextValue(R.id.editTextAttenuationReduction, getVariable(16442), 2);
		setEditTextValue(R.id.editTextDewPoint, getVariable(16515), 2);
		((RadioButton)(findViewById(R.id.radioButtonWinter))).setChecked(getVariable(16385).getValue()==1);
		((RadioButton)(findViewById(R.id.radioButtonSummer))).setChecked(getVariable(16385).getValue()==0);
	}
	
	@Override
	public boolean updateVariables()
	{		
		try {
			// Parsing stops at the first InvalidFormatException and returns false; variables set
			// before the bad field keep their new values.
			setVariable(16439, getValueFromEditText(R.id.editTextComfortStartTime, 1));
			setVariable(16440, getValueFromEditText(R.id.editTextSetComfort, 2));
			setVariable(16441, getValueFromEditText(R.id.editTextAttenuationStartTime, 1));
			setVariable(16442, getValueFromEditText(R.id.editTextAttenuationReduction, 2));
			// Winter checked stores 1 and anything else stores 0, the inverse of the mapping in
			// updateUI.
			setVariable(16385, ((RadioButton)(findViewById(R.id.radioButtonWinter))).isChecked() ? 1 : 0);
			setVariable(16515, getValueFromEditText(R.id.editTextDewPoint, 2));
		} catch (InvalidFormatException e) {
			return false;
		}	
		return true;
	}
}
