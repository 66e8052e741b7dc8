/*
 * Edits the power reducer's PWM_MOD parameter through a two-item spinner and, once the edit has
 * been written, may open the power reducer settings screen. onCreate builds a
 * PowerReducerConfiguration that uses the remote device's command helper as both reader and
 * writer, then calls readConfiguration. updateUI and updateConfiguration translate between the
 * stored value and the spinner position. doActionOnConfigurationWrite starts a background task
 * that re-reads the device configuration and then decides where to go next.
 */
package com.raldedor.febos_hp.activities.powerreducer;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Spinner;

import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.activities.ActivityConfigurationEditor;
import com.raldedor.febos_hp.framework.devices.ConfigurationException;
import com.raldedor.febos_hp.framework.devices.IConfigurationReader;
import com.raldedor.febos_hp.framework.devices.IConfigurationWriter;
import com.raldedor.febos_hp.framework.devices.powerreducer.PowerReducerConfiguration;
import com.raldedor.febos_hp.framework.remotedevice.DeviceManager;

public class ActivityPeripheralsConfiguration extends ActivityConfigurationEditor {
	
	private Spinner spinnerPWM_MOD;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_peripherals);	
		getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		    
	    configuration = new PowerReducerConfiguration();
	    configuration.setReader(getConfigurationReader());
	    configuration.setWriter(getConfigurationWriter());
	    spinnerPWM_MOD = (Spinner) findViewById(R.id.spinnerPWM_MOD);
	    // Called last so that the configuration already has its reader and writer and
	    // spinnerPWM_MOD is assigned, because updateUI and updateConfiguration use both.
	    readConfiguration();
	}

	@Override
	protected void updateUI() {
		if(configuration==null) return;
        try{
            // Only a stored value of 4 selects item 1; any other value, such as 0 or 2, selects
            // item 0. A missing parameter or a failed read throws and leaves the selection
            // unchanged.
            if(configuration.getParameter("PWM_MOD").getValueAsInt()!=4) 
            spinnerPWM_MOD.setSelection(0);
            else spinnerPWM_MOD.setSelection(1);
        } catch (Exception e2) {}
	}

	@Override
	protected void updateConfiguration() {
		try {
			// This is the reverse mapping: item 1 writes 4 and any other position writes 0, so a
			// stored 2 would be saved back as 0.
			if(spinnerPWM_MOD.getSelectedItemPosition()!=1) 
				configuration.getParameter("PWM_MOD").setValue(0);
			else
				configuration.getParameter("PWM_MOD").setValue(4);
		} catch (Exception e) {}
	}

	@Override
	protected IConfigurationWriter getConfigurationWriter() {
		// The remote device's command helper is cast to both writer and reader; the cast throws
		// ClassCastException if the helper does not implement the interface.
		return (IConfigurationWriter) DeviceManager.getRemoteDevice().getCommandHelper();
	}

	@Override
	protected IConfigurationReader getConfigurationReader() {
		return (IConfigurationReader) DeviceManager.getRemoteDevice().getCommandHelper();
	}

	@Override
	public void doActionOnConfigurationWrite(boolean success) {
		new ReadDeviceConfigurationTask().execute(success);	
	}
	
	private class ReadDeviceConfigurationTask extends AsyncTask<Boolean, Void, Void> {

		@Override
		protected Void doInBackground(Boolean... params) {
			// The device configuration is re-read only after a successful write; a failed write or
			// a ConfigurationException goes straight on to onPostExecute.
			if(params[0])
			try {
				DeviceManager.getConfigurableDevice().getConfiguration().read();
			} catch (ConfigurationException e) {
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {		
			super.onPostExecute(result);
			// This check uses this editor's own configuration rather than the one just re-read,
			// and it runs whether or not the write succeeded; PWM_MOD at 4 opens the power reducer
			// settings screen, and this screen closes in every case.
			if(configuration.getParameter("PWM_MOD").getValueAsInt()==4)
			startActivity(new Intent(ActivityPeripheralsConfiguration.this.getBaseContext(), ActivityPowerReducerConfiguration.class));
			finish();
		}

	}

}
