/*
 * Lets the user view and overwrite the energy counters stored on the connected device. onCreate
 * reads the configured country once, adapts which counter rows are shown and how they are
 * labelled, then asks whether to load the counters: yes starts ReadMetersTask and no closes the
 * screen. ReadMetersTask fetches an EnergyCountersData plus four extra ModBus registers off the UI
 * thread and fills the fields with scaled-down values. clickOk starts WriteMetersTask, which
 * parses the fields, scales them back up and sends them. Both tasks share one progress dialog and
 * one alert builder, and show a yes/no retry prompt on failure.
 */
package com.raldedor.febos_hp.activities.settings.installation;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.activities.BaseActivity;
import com.raldedor.febos_hp.data.economy.uk.EnergyManagementType;
import com.raldedor.febos_hp.data.economy.uk.UKAnalysisManager;
import com.raldedor.febos_hp.framework.remotedevice.DeviceManager;
import com.raldedor.febos_hp.framework.remotedevice.elios4you.Elios4youConfiguration;
import com.raldedor.febos_hp.framework.remotedevice.elios4you.EnergyCountersData;

public class ActivityEnergyCounters extends BaseActivity
{
	/**
	 * Shared by both tasks: each task assigns it in onPreExecute and dismisses it in
	 * onPostExecute.
	 */
	private ProgressDialog progressDialog;
	/**
	 * One builder is reused for the opening prompt and both failure prompts. Each use sets the
	 * message and both buttons again before show(), so earlier listeners are replaced.
	 */
	private AlertDialog.Builder alertDialog;

	private EditText editTextProducedF1;
	private EditText editTextProducedF2;
	private EditText editTextProducedF3;
	private EditText editTextWithdrawF1;
	private EditText editTextWithdrawF2;
	private EditText editTextWithdrawF3;
	private EditText editTextIntakeF1;
	private EditText editTextIntakeF2;
	private EditText editTextIntakeF3;
	private EditText editTextPresaF1;
	private EditText editTextPresaF2;
	private EditText editTextPresaF3;
	private EditText editTextWeHP;
	private EditText editTextWeEHW;
	private EditText editTextPdcCooling;
	private EditText editTextPdcHeating;
	/**
	 * Country code from the device configuration, read once in onCreate. 1 selects the UK rows and
	 * consumed counters, 3 keeps only F1 rows, and 0 or 3 read and write the intaken counters.
	 */
	private int energyManagementCountry;
	private TextView textViewProducedF1;
	private TextView textViewProducedF2;
	private TextView textViewWithdrawF1;
	private TextView textViewWithdrawF2;
	private TextView textViewIntakeF1;
	private TextView textViewIntakeF2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_settings_installation_energy_counters);

	    // The cast requires the configurable device to hold an Elios4youConfiguration; any other
	    // type throws ClassCastException here.
	    energyManagementCountry = ((Elios4youConfiguration) DeviceManager.getConfigurableDevice().getConfiguration()).getCountry();
	    
	    // Keeps the soft keyboard closed when the window opens.
	    getWindow ().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	    
	    // Alert dialog
	    alertDialog = new AlertDialog.Builder(this);
	    // Not cancelable, so the user must answer yes or no; back cannot dismiss the prompt.
	    alertDialog.setCancelable(false);
	    
	    editTextProducedF1 = (EditText)findViewById (R.id.editTextProducedF1);
	    editTextProducedF2 = (EditText)findViewById (R.id.editTextProducedF2);
	    editTextProducedF3 = (EditText)findViewById (R.id.editTextProducedF3);
	    editTextWithdrawF1 = (EditText)findViewById (R.id.editTextWithdrawF1);
	    editTextWithdrawF2 = (EditText)findViewById (R.id.editTextWithdrawF2);
	    editTextWithdrawF3 = (EditText)findViewById (R.id.editTextWithdrawF3);
	    editTextIntakeF1 = (EditText)findViewById (R.id.editTextIntakeF1);
	    editTextIntakeF2 = (EditText)findViewById (R.id.editTextIntakeF2);
	    editTextIntakeF3 = (EditText)findViewById (R.id.editTextIntakeF3);
	    textViewProducedF1 = (TextView)findViewById (R.id.textViewProducedF1);
	    textViewProducedF2 = (TextView)findViewById (R.id.textViewProducedF2);
	    textViewWithdrawF1 = (TextView)findViewById (R.id.textViewWithdrawF1);
	    textViewWithdrawF2 = (TextView)findViewById (R.id.textViewWithdrawF2);
	    textViewIntakeF1 = (TextView)findViewById (R.id.textViewIntakeF1);
	    textViewIntakeF2 = (TextView)findViewById (R.id.textViewIntakeF2);
	    // The Acc ids back the presa fields, which are scaled by 1000 rather than the 100 used for
	    // the F-band counters.
	    editTextPresaF1 = (EditText)findViewById (R.id.editTextAccF1);
	    editTextPresaF2 = (EditText)findViewById (R.id.editTextAccF2);
	    editTextPresaF3 = (EditText)findViewById (R.id.editTextAccF3);
	    
	    editTextPdcHeating = (EditText)findViewById (R.id.editTextPdcHeating);
	    editTextPdcCooling= (EditText)findViewById (R.id.editTextPdcCooling);
	    editTextWeHP = (EditText)findViewById (R.id.editTextWeHP);
	    editTextWeEHW = (EditText)findViewById (R.id.editTextWeEHW);

	    // Row containers are hidden as whole rows below, so each label disappears together with
	    // its field.
	    LinearLayout linearLayoutF2Produced = (LinearLayout)findViewById (R.id.linearLayoutProducedF2);
	    LinearLayout linearLayoutF3Produced = (LinearLayout)findViewById (R.id.linearLayoutProducedF3);
	    LinearLayout linearLayoutF2Withdraw = (LinearLayout)findViewById (R.id.linearLayoutWithdrawF2);
	    LinearLayout linearLayoutF3Withdraw = (LinearLayout)findViewById (R.id.linearLayoutWithdrawF3);
	    LinearLayout linearLayoutF2Intaken = (LinearLayout)findViewById (R.id.linearLayoutIntakedF2);
	    LinearLayout linearLayoutF3Int = (LinearLayout)findViewById (R.id.linearLayoutIntakedF3);
	    
	    // UK counters only
	    if (energyManagementCountry == 1)
	    {    	
	        // Energy management type (Economy 7 or other)
	    	UKAnalysisManager ukAnalysisManager = new UKAnalysisManager();			
			// load fills the manager from the configuration, so getEnergyManagementType below
			// reflects the device setting.
			ukAnalysisManager.load((Elios4youConfiguration)DeviceManager.getConfigurableDevice().getConfiguration());		
				 
	    	// For the UK, one produced row, withdrawn F1 and intake F1 stay visible; withdrawn F2
	    	// is shown only for Economy 7. The F1 and F2 labels are renamed to peak and off-peak.
	    	linearLayoutF3Produced.setVisibility(View.GONE);
	    	linearLayoutF2Produced.setVisibility(View.GONE);
	    	linearLayoutF3Withdraw.setVisibility(View.GONE);
	    	linearLayoutF2Intaken.setVisibility(View.GONE);
	    	linearLayoutF3Int.setVisibility(View.GONE);
	    	editTextProducedF2.setVisibility(View.GONE);
	    	
	    	// Texts
	    	textViewProducedF1.setText(getText(R.string.activity_counters_uk_produced_peak));
	    	textViewProducedF2.setText(getText(R.string.activity_counters_uk_produced_off_peak));
	    	textViewWithdrawF1.setText(getText(R.string.activity_counters_uk_withdrawn_peak));
	    	textViewWithdrawF2.setText(getText(R.string.activity_counters_uk_withdrawn_off_peak));	    	
	    	textViewIntakeF1.setText(getText(R.string.activity_counters_uk_intaked_peak));
	    	textViewIntakeF2.setText(getText(R.string.activity_counters_uk_intaked_off_peak));
	    		 
	    	if (ukAnalysisManager.getEnergyManagementType() == EnergyManagementType.ECONOMY_7)
	    	{	
	            // Withdrawn F2 shown for ECONOMY_7 only
	    		linearLayoutF2Withdraw.setVisibility(View.VISIBLE);    
	    	}
	    	else
	    	{
	    		linearLayoutF2Withdraw.setVisibility(View.GONE);
	    	}
	    }
	    
	    // Not an else-if, so this is checked independently of the UK branch. Any country other
	    // than 1 or 3 leaves every row visible with the layout's default labels.
	    if (energyManagementCountry == 3)
	    {    	
	    	// Only F1 counters
			linearLayoutF2Produced.setVisibility(View.GONE);
			linearLayoutF3Produced.setVisibility(View.GONE);
			linearLayoutF2Withdraw.setVisibility(View.GONE);
			linearLayoutF3Withdraw.setVisibility(View.GONE);
	    	linearLayoutF2Intaken.setVisibility(View.GONE);
	    	linearLayoutF3Int.setVisibility(View.GONE);
	    	
	    	// Texts
	    	textViewProducedF1.setText(getText(R.string.activity_counters_de_produced));
	    	textViewWithdrawF1.setText(getText(R.string.activity_counters_de_withdrawn));
	    	textViewIntakeF1.setText(getText(R.string.activity_counters_de_intaken));    	
	    }
	    
	    // Asks whether to load the counters
	    alertDialog.setMessage(getText(R.string.activity_counters_message_alert_edit));
	    alertDialog.setCancelable(false);
	    // Yes loads the current counters; the fields keep their layout contents until the task
	    // completes.
	    alertDialog.setPositiveButton(getText(R.string.activity_dialog_yes), new DialogInterface.OnClickListener() {
		    
    		@Override
    		public void onClick(DialogInterface dialog, int which) { 		    			
    			new ReadMetersTask().execute();
    		}
    	});
	    
	    // No closes the activity without reading or writing anything.
	    alertDialog.setNegativeButton(getText(R.string.activity_dialog_no), new DialogInterface.OnClickListener() {
	    	
	    		@Override
	    		public void onClick(DialogInterface dialog, int which) { 
	    			finish();
	    		}
	    });
	    
	    alertDialog.show();
	}
		
	/**
	 * Starts the write; the task collects the field values itself in onPreExecute, on the UI
	 * thread.
	 */
	public void clickOk (View v)
	{
		new WriteMetersTask().execute();		
	}
	
	public void clickCancel (View v)
	{		
		// Leaves without writing, so any edits are discarded.
		finish();
	}

	/**
	 * Formats with two decimals and swaps a comma for a dot, so locales that use a decimal comma
	 * still produce text Float.parseFloat accepts on write. For example, 1234.5 in such a locale
	 * becomes "1234,50", then "1234.50".
	 */
	private static void formatAndSetValue(float value, EditText editText)
	{
		editText.setText(String.format("%.2f", value).replace(",", "."));
	}
	
	/**
	 * The wait dialog is shown on the UI thread, the device is queried in the background, and
	 * afterwards either the fields are filled or a retry prompt is shown.
	 */
	private class ReadMetersTask extends AsyncTask<Void, Void, EnergyCountersData> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Indeterminate wait dialog, dismissed in onPostExecute on both success and failure.
			progressDialog = ProgressDialog.show(ActivityEnergyCounters.this, getText(R.string.activity_dialog_generic_title), getText(R.string.activity_dialog_wait), true);
		}

		@Override
		protected EnergyCountersData doInBackground(Void... params) {
			
			try {
				
				// All five reads go through the remote device's command helper, and an exception
				// from any of them discards the whole result.
				EnergyCountersData eced = DeviceManager.getRemoteDevice().getCommandHelper().getEnergyCountersData();
				// Four extra values come from ModBus registers, each read with a second argument
				// of 2. WriteMetersTask writes the same register numbers.
				eced.pdcHeating = DeviceManager.getRemoteDevice().getCommandHelper().getModBusValue(9027, 2);
				eced.pdcCooling = DeviceManager.getRemoteDevice().getCommandHelper().getModBusValue(9029, 2);
				eced.wehp = DeviceManager.getRemoteDevice().getCommandHelper().getModBusValue(9025, 2);
				eced.weehw = DeviceManager.getRemoteDevice().getCommandHelper().getModBusValue(9038, 2);
								
				return eced;
								
			} catch (Exception e) {
				
				// The failure is only logged; returning null makes onPostExecute offer a retry.
				e.printStackTrace();
				
			}			
			
			return null;
		}  

		@Override
		protected void onPostExecute(EnergyCountersData result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			if (result != null) {
				
				// These seven fields are divided by 1000 and the band counters below by 100. For
				// example, a presaF1 of 12340 shows as 12.34, while a producedF1 of 12340 shows as
				// 123.40. WriteMetersTask multiplies by the same factors.
				formatAndSetValue(result.presaF1/1000.0f, editTextPresaF1);
				formatAndSetValue(result.presaF2/1000.0f, editTextPresaF2);
				formatAndSetValue(result.presaF3/1000.0f, editTextPresaF3);
				
				formatAndSetValue(result.wehp/1000.0f, editTextWeHP);
				formatAndSetValue(result.weehw/1000.0f, editTextWeEHW);
				formatAndSetValue(result.pdcHeating/1000.0f, editTextPdcHeating);

				formatAndSetValue(result.pdcCooling/1000.0f, editTextPdcCooling);				
				formatAndSetValue(result.producedF1/100.0f, editTextProducedF1);
				formatAndSetValue(result.producedF2/100.0f, editTextProducedF2);
				formatAndSetValue(result.producedF3/100.0f, editTextProducedF3);
				
				formatAndSetValue(result.withdrawnF1/100.0f, editTextWithdrawF1);
				formatAndSetValue(result.withdrawnF2/100.0f, editTextWithdrawF2);
				formatAndSetValue(result.withdrawnF3/100.0f, editTextWithdrawF3);
				
				// Intaken not for UK
				if (energyManagementCountry == 0 || energyManagementCountry == 3)
				{
					formatAndSetValue(result.intakenF1/100.0f, editTextIntakeF1);
					formatAndSetValue(result.intakenF2/100.0f, editTextIntakeF2);
					formatAndSetValue(result.intakenF3/100.0f, editTextIntakeF3);
				}
				
				// Consumed for UK
				if (energyManagementCountry == 1)
				{					
					formatAndSetValue(result.getConsumedF1()/100.0f, editTextIntakeF1);
					formatAndSetValue(result.getConsumedF2()/100.0f, editTextIntakeF2);
					formatAndSetValue(result.getConsumedF3()/100.0f, editTextIntakeF3);
				}				
			}
			else
			{
	    		// This is the same builder as the opening prompt, with the message and both
	    		// buttons replaced, so yes now retries the read and no closes the activity.
	    		alertDialog.setMessage(getText(R.string.activity_reading_failed_retry));
	    		alertDialog.setCancelable(false);
			    alertDialog.setPositiveButton(getText(R.string.activity_dialog_yes), new DialogInterface.OnClickListener() {
	    			
		    		@Override
		    		public void onClick(DialogInterface dialog, int which) {		    			
		    			new ReadMetersTask().execute();		    			
		    		}
		    	});
			    
			    alertDialog.setNegativeButton(getText(R.string.activity_dialog_no), new DialogInterface.OnClickListener() {
			    	
		    		@Override
		    		public void onClick(DialogInterface dialog, int which) {		    			
		    			finish();		    			
		    		}
		    	});
			    
			    alertDialog.show();
			}
		}
	}
	
	/**
	 * onPreExecute builds data from the fields on the UI thread, doInBackground sends it, and
	 * onPostExecute either closes the screen or offers a retry.
	 */
	private class WriteMetersTask extends AsyncTask<Void, Void, Boolean> {	

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// data is assigned in onPreExecute, which AsyncTask runs before doInBackground.
				// The counters are sent first, then four ModBus registers; a failure partway
				// leaves the earlier writes applied and returns false.
				DeviceManager.getRemoteDevice().getCommandHelper().setEnergyCountersData(data);
				// The (int) cast truncates the scaled float. For example, "1.2345" becomes 1234.5
				// and is sent as 1234.
				DeviceManager.getRemoteDevice().getCommandHelper().setModBusValue(9025, (int) data.wehp, 2);
				DeviceManager.getRemoteDevice().getCommandHelper().setModBusValue(9038, (int) data.weehw, 2);
				DeviceManager.getRemoteDevice().getCommandHelper().setModBusValue(9027, (int) data.pdcHeating, 2);
				DeviceManager.getRemoteDevice().getCommandHelper().setModBusValue(9029, (int) data.pdcCooling, 2);
				return true;
			} catch (Exception e) {
				// The exception is swallowed, and false triggers the retry prompt.
				return false;
			}			
		}  
		/**
		 * Per-task snapshot of the form; each retry creates a new task and so re-reads the fields.
		 */
		private EnergyCountersData data;

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			// On success the activity closes.
			if (result) {
				finish();
			} else {	    		
	    		alertDialog.setMessage(getText(R.string.activity_writing_failed_retry));
	    		alertDialog.setCancelable(false);
			    alertDialog.setPositiveButton(getText(R.string.activity_dialog_yes), new DialogInterface.OnClickListener() {
	    			
		    		@Override
		    		public void onClick(DialogInterface dialog, int which) {	    			
		    			new WriteMetersTask().execute();		    			
		    		}
		    	});
			    
			    // A null listener just closes the dialog, leaving the user on the form with their
			    // values.
			    alertDialog.setNegativeButton(getText(R.string.activity_dialog_no), null);
			    
			    alertDialog.show();
			}
		}
		
		@Override
		protected void onPreExecute() {			
			
			super.onPreExecute();
			
			progressDialog = ProgressDialog.show(ActivityEnergyCounters.this, getText(R.string.activity_dialog_generic_title), getText(R.string.activity_dialog_wait), true);
			
			// Each field is parsed separately, and an empty or unparsable field becomes 0 instead
			// of aborting the write. For example, a blank withdrawn F3 is sent as 0.
			data = new EnergyCountersData();
			try {
				// Band counters are multiplied by 100, the inverse of the /100 used when reading,
				// so "123.45" becomes about 12345.0.
				data.producedF1 = Float.parseFloat(editTextProducedF1.getText().toString())*100;	
			} catch (Exception e) {
				data.producedF1 = 0.0f;
			}			
			
			try {
				data.producedF2 = Float.parseFloat(editTextProducedF2.getText().toString())*100;
			} catch (Exception e) {
				data.producedF2 = 0.0f;
			}
			
			try {
				data.producedF3 = Float.parseFloat(editTextProducedF3.getText().toString())*100;
			} catch (Exception e) {
				data.producedF3 = 0.0f;
			}
			
			try {
				data.withdrawnF1 = Float.parseFloat(editTextWithdrawF1.getText().toString())*100;
			} catch (Exception e) {
				data.withdrawnF1 = 0.0f;
			}
			
			try {
				data.withdrawnF2 = Float.parseFloat(editTextWithdrawF2.getText().toString())*100;
			} catch (Exception e) {
				data.withdrawnF2 = 0.0f;
			}
			
			try {
				data.withdrawnF3 = Float.parseFloat(editTextWithdrawF3.getText().toString())*100;
			} catch (Exception e) {
				data.withdrawnF3 = 0.0f;
			}
			
			try {
				// Presa, heat pump and pdc fields are multiplied by 1000, matching the /1000 used
				// on read.
				data.presaF1 = Float.parseFloat(editTextPresaF1.getText().toString())*1000;
			} catch (Exception e) {
				data.presaF1 = 0.0f;
			}
			
			try {
				data.presaF2 = Float.parseFloat(editTextPresaF2.getText().toString())*1000;
			} catch (Exception e) {
				data.presaF2 = 0.0f;
			}
			
			try {
				data.presaF3 = Float.parseFloat(editTextPresaF3.getText().toString())*1000;
			} catch (Exception e) {
				data.presaF3 = 0.0f;
			}			
			
			try {
				data.pdcHeating = Float.parseFloat(editTextPdcHeating.getText().toString())*1000;
			} catch (Exception e) {
				data.pdcHeating = 0.0f;
			}
			
			try {
				data.pdcCooling = Float.parseFloat(editTextPdcCooling.getText().toString())*1000;
			} catch (Exception e) {
				data.pdcCooling = 0.0f;
			}
			
			try {
				data.wehp = Float.parseFloat(editTextWeHP.getText().toString())*1000;
			} catch (Exception e) {
				data.wehp = 0.0f;
			}
			
			try {
				data.weehw = Float.parseFloat(editTextWeEHW.getText().toString())*1000;
			} catch (Exception e) {
				data.weehw = 0.0f;
			}
			
			// The country split matches the read: 0 and 3 send intaken counters, 1 sends the same
			// fields as consumed values, and any other country sets neither here.
			if (energyManagementCountry == 0 || energyManagementCountry == 3) // intaken not for UK
			{
				try {
					data.intakenF1 = Float.parseFloat(editTextIntakeF1.getText().toString())*100;
				} catch (Exception e) {
					data.intakenF1 = 0.0f;
				}				
				
				try {
					data.intakenF2 = Float.parseFloat(editTextIntakeF2.getText().toString())*100;
				} catch (Exception e) {
					data.intakenF2 = 0.0f;
				}
				
				try {
					data.intakenF3 = Float.parseFloat(editTextIntakeF3.getText().toString())*100;
				} catch (Exception e) {
					data.intakenF3 = 0.0f;
				}							
			}
			
			// For the UK the intake edit texts hold consumed values, matching how ReadMetersTask
			// filled them.
			if (energyManagementCountry == 1) // consumed F1, F2 and F3 for UK
			{			
				
				try {
					data.setConsumedF1(Float.parseFloat(editTextIntakeF1.getText().toString())*100);
				} catch (Exception e) {
					data.setConsumedF1(0.0f);
				}	
					
				try {
					data.setConsumedF2(Float.parseFloat(editTextIntakeF2.getText().toString())*100);
				} catch (Exception e) {
					data.setConsumedF2(0.0f);
				}	
				
				try {
					data.setConsumedF3(Float.parseFloat(editTextIntakeF3.getText().toString())*100);
				} catch (Exception e) {
					data.setConsumedF3(0.0f);
				}	
			}
		}
	}
}
