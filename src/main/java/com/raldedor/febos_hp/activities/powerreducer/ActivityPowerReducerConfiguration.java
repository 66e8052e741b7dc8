/*
 * Edits six SPF_ power reducer parameters as plain text fields, with a check box that shows or
 * hides the layout section holding the advanced fields. onCreate connects a
 * PowerReducerConfiguration to the remote device's command helper, which acts as both reader and
 * writer, and then calls readConfiguration. updateUI copies parameter values into the fields, and
 * updateConfiguration copies the field text back without parsing it here. After a write,
 * doActionOnConfigurationWrite passes a successful result on to the shared device configuration.
 */
package com.raldedor.febos_hp.activities.powerreducer;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.activities.ActivityConfigurationEditor;
import com.raldedor.febos_hp.framework.devices.IConfigurationReader;
import com.raldedor.febos_hp.framework.devices.IConfigurationWriter;
import com.raldedor.febos_hp.framework.devices.powerreducer.PowerReducerConfiguration;
import com.raldedor.febos_hp.framework.remotedevice.DeviceManager;

public class ActivityPowerReducerConfiguration extends ActivityConfigurationEditor {

	private EditText editTextSPF_LDW;
	private EditText editTextSPF_SPW;
	private EditText editTextSPF_PIT;
	private EditText editTextSPF_PKP;
	private EditText editTextSPF_PKI;
	private EditText editTextSPF_PKD;
	private CheckBox checkBoxAdvancedSettings;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_power_reducer);
		getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		    
	    configuration = new PowerReducerConfiguration();
	    configuration.setReader(getConfigurationReader());
	    configuration.setWriter(getConfigurationWriter());
	    editTextSPF_LDW = (EditText) findViewById(R.id.editTextSPF_LDW);
	    editTextSPF_SPW = (EditText) findViewById(R.id.editTextSPF_SPW);
	    editTextSPF_PIT = (EditText) findViewById(R.id.editTextSPF_PIT);
	    editTextSPF_PKP = (EditText) findViewById(R.id.editTextSPF_PKP);
	    editTextSPF_PKI = (EditText) findViewById(R.id.editTextSPF_PKI);
	    editTextSPF_PKD = (EditText) findViewById(R.id.editTextSPF_PKD);
	    checkBoxAdvancedSettings = (CheckBox) findViewById(R.id.checkBoxAdvancedSettings);
	    // The listener reacts only to changes, so the advanced section keeps the visibility set in
	    // the layout until the box is toggled; GONE also removes the section's space from the
	    // layout.
	    checkBoxAdvancedSettings.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				((LinearLayout) findViewById(R.id.advancedSettings)).setVisibility((isChecked ? View.VISIBLE : View.GONE));
				
			}
		});
	    // Called only after the reader, the writer and every view field are set, because updateUI
	    // and updateConfiguration use them.
	    readConfiguration();
	}
	
	
	
	
	@Override
	protected void updateUI() {
		if(configuration==null) return;
        try{
	        // Fields are filled in order; if one parameter lookup or read throws, the later fields
	        // keep their previous text while the earlier ones are already updated.
	        editTextSPF_LDW.setText(configuration.getParameter("SPF_LDW").getValue());
	        editTextSPF_SPW.setText(configuration.getParameter("SPF_SPW").getValue());
	        editTextSPF_PIT.setText(configuration.getParameter("SPF_PIT").getValue());
	        editTextSPF_PKP.setText(configuration.getParameter("SPF_PKP").getValue());
	        editTextSPF_PKI.setText(configuration.getParameter("SPF_PKI").getValue());
	        editTextSPF_PKD.setText(configuration.getParameter("SPF_PKD").getValue());
        } catch (Exception e2) {}
	}

	@Override
	protected void updateConfiguration() {
		try {
	        // Text is passed exactly as entered, including an empty string; any checking or
	        // conversion happens inside the parameter's setValue. An exception stops at that
	        // parameter and leaves the later ones unchanged.
	        configuration.getParameter("SPF_LDW").setValue(editTextSPF_LDW.getEditableText().toString());
	        configuration.getParameter("SPF_SPW").setValue(editTextSPF_SPW.getEditableText().toString());
	        configuration.getParameter("SPF_PIT").setValue(editTextSPF_PIT.getEditableText().toString());
	        configuration.getParameter("SPF_PKP").setValue(editTextSPF_PKP.getEditableText().toString());
	        configuration.getParameter("SPF_PKI").setValue(editTextSPF_PKI.getEditableText().toString());
	        configuration.getParameter("SPF_PKD").setValue(editTextSPF_PKD.getEditableText().toString());
		} catch (Exception e) {}
	}

	@Override
	protected IConfigurationWriter getConfigurationWriter() {
		// The same command helper object serves as both writer and reader; each cast throws
		// ClassCastException if the helper does not implement that interface.
		return (IConfigurationWriter) DeviceManager.getRemoteDevice().getCommandHelper();
	}

	@Override
	protected IConfigurationReader getConfigurationReader() {
		return (IConfigurationReader) DeviceManager.getRemoteDevice().getCommandHelper();
	}

	@Override
	public void doActionOnConfigurationWrite(boolean success) {
		// Runs after both successful and failed writes. The shared device configuration takes this
		// editor's values only when the write succeeded, and then the screen closes.
		if (success) {
			DeviceManager.getDeviceConfiguration().copyFrom(configuration);
		}
		finish();
	}

}
