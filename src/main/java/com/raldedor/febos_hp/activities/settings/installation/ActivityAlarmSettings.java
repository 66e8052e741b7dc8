package com.raldedor.febos_hp.activities.settings.installation;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;

import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.activities.BaseActivity;
import com.raldedor.febos_hp.framework.remotedevice.DeviceManager;
import com.raldedor.febos_hp.framework.remotedevice.elios4you.Elios4youCommandHelper;
import com.raldedor.febos_hp.framework.remotedevice.elios4you.Elios4youConfiguration;

import java.net.ConnectException;

/**
 * Screen for the name of alarm 1. The name shown comes from the device configuration. OK stores
 * the edited name there and writes the configuration.
 */
public class ActivityAlarmSettings extends BaseActivity
{
// Variables
//==================================================================================================

	private EditText editTextAlarm1Text;

	/**
	 * Kept in fields so onPause and onDestroy can cancel whichever load or save is running,
	 * including retries.
	 */
	private static LoadDeviceConfigurationTask loadDeviceConfigurationTask;
	private static SaveDeviceConfigurationTask saveDeviceConfigurationTask;
	
	
// Activity life cycle
//==================================================================================================

	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
		// Superclass
		super.onCreate(savedInstanceState);

		// Layout
		setContentView(R.layout.activity_settings_installation_alarms);
		
		// Keep the soft keyboard hidden when the activity opens
		this.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// Controls
		editTextAlarm1Text = (EditText)findViewById(R.id.editTextAlarm1Text);

		// Load device configuration
		loadDeviceConfigurationTask = new LoadDeviceConfigurationTask();
		loadDeviceConfigurationTask.execute();
	}

	
// Subclasses
//==================================================================================================
	
	private class LoadDeviceConfigurationTask extends AsyncTask<Void, Void, Boolean>
	{
	// Variables
	//==================================================================================================        
		private static final long MAX_ATTEMPS = 4;

		private ProgressDialog progressDialog;
		private String alarm1;
		private String alarm2;
		
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();

			// Progress dialog
			progressDialog = ProgressDialog.show(ActivityAlarmSettings.this, getText(R.string.activity_dialog_generic_title), getText(R.string.activity_dialog_wait), true);
		}
		
		@Override
		protected Boolean doInBackground(Void... arg) 
		{
			// Feedback
			boolean feedback = false;

			// Try to read the alarm names until reading succeeds or the max
			// number of attemps is reached.
			long attemps = 0;
			// Counts from 0 while at most MAX_ATTEMPS, so up to 5 rounds are tried. Each
			// ConnectException adds a 500 ms pause. Other exceptions are not caught here and leave
			// the task.
			while(!feedback && attemps <= MAX_ATTEMPS)
			{
				try
				{
					// Read the alarm names
					alarm1 = Elios4youCommandHelper.formatAlarmText(DeviceManager.getRemoteDevice().getCommandHelper().getParameter("ALR1"));
					// These values are replaced below, but a ConnectException from either read
					// still retries the whole round before the configuration is used.
					alarm2 = Elios4youCommandHelper.formatAlarmText(DeviceManager.getRemoteDevice().getCommandHelper().getParameter("ALR2"));
					
					// The names from the device configuration replace the
					// values read above.
					Elios4youConfiguration deviceConfiguration = (Elios4youConfiguration)DeviceManager.getConfigurableDevice().getConfiguration();
					alarm1 = deviceConfiguration.getAlarm1Name();
					alarm2 = deviceConfiguration.getAlarm2Name();
					
					// Done!
					feedback = true;
				}
				catch(ConnectException ex)
				{
					try
					{
						// Increment the attemps counter
						attemps++;
						
						// Give some time the remote device to get ready again
						Thread.sleep(500);
					}
					catch(InterruptedException e){
						// An interrupt, such as the one sent by cancel(true) from onPause or
						// onDestroy, stops the retries and reports failure.
						break;
					}
				}
			}
			
			// Done!
			return feedback;
		}

		@Override
		protected void onPostExecute(Boolean result) 
		{
			super.onPostExecute(result);

			// Close the progress dialog
			progressDialog.dismiss();
			
			// If task was cancelled do not continue
			if(isCancelled())
			{
				finish();
				return;
			}
			
			// If reading failed, display a dialog so that the user can decide
			// whether to retry or not.
			if(!result)
			{
				// Create and show modal dialog
				AlertDialog.Builder builder = new AlertDialog.Builder(ActivityAlarmSettings.this);            
				// Not cancelable, so the user has to retry or leave the screen.
				builder.setCancelable(false);
				builder.setMessage(getText(R.string.activity_reading_failed_retry));
				builder.setPositiveButton(getText(R.string.activity_dialog_yes), new OnClickListener(){					
					@Override
					public void onClick(DialogInterface dialog, int which){
						// Stored in the field so that onPause and onDestroy can also cancel the
						// new task.
						loadDeviceConfigurationTask = new LoadDeviceConfigurationTask();
						loadDeviceConfigurationTask.execute();
					}
				});
				builder.setNegativeButton(getText(R.string.activity_dialog_no), new OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which){
						finish();
					}
				});
				builder.show();
			}
			else
			{
				// Initialize controls
				editTextAlarm1Text.setText(alarm1);
			}
		}

		@Override
		protected void onCancelled() 
		{
			super.onCancelled();

			// Close the progress dialog and leave, as onPostExecute is not called after cancel
			progressDialog.dismiss();
			finish();
		}
	}
	
	private class SaveDeviceConfigurationTask extends AsyncTask<Void, Void, Boolean>
	{
	// Variables
	//==================================================================================================        
		private static final long MAX_ATTEMPS = 4;
		private ProgressDialog progressDialog;
		
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();

			// Progress dialog
			progressDialog = ProgressDialog.show(ActivityAlarmSettings.this, getText(R.string.activity_dialog_generic_title), getText(R.string.activity_dialog_wait), true);
		}
		
		@Override
		protected Boolean doInBackground(Void... arg) 
		{
			// Feedback
			boolean feedback = false;
			
			// Try to write the device configuration until write is successful.
			// Stop if the number of attemps grows too much.
			long attemps = 0;
			while(!feedback && attemps <= MAX_ATTEMPS)
			{
				try
				{
					// Write the device configuration
					Elios4youConfiguration elios4youConfiguration = (Elios4youConfiguration)DeviceManager.getConfigurableDevice().getConfiguration();
					elios4youConfiguration.setAlarm1Name(editTextAlarm1Text.getText().toString());
					elios4youConfiguration.write(true);
					
					// Done!
					feedback = true;
				}
				catch(Exception ex)
				{
					// Any exception from the fetch, the cast or the write counts as a failed round
					// and is followed by a 500 ms pause, for up to 5 rounds in total.
					try
					{
						// Increment the attemps counter
						attemps++;

						// Give some time the remote device to get ready again
						Thread.sleep(500);
					}
					catch(InterruptedException e){
						break;
					}
				}
			}
			
			// Done!
			return feedback;
		}

		@Override
		protected void onPostExecute(Boolean result) 
		{
			super.onPostExecute(result);

			// Close the progress dialog
			progressDialog.dismiss();
			
			// If task was cancelled do not continue
			if(isCancelled())
			{
				finish();
				return;
			}
			
			// If writing failed, display a dialog so that the user can decide
			// whether to retry or not.
			if(!result)
			{
				// Create and show modal dialog
				AlertDialog.Builder builder = new AlertDialog.Builder(ActivityAlarmSettings.this);            
				builder.setCancelable(false);
				builder.setMessage(getText(R.string.activity_writing_failed_retry));
				builder.setPositiveButton(getText(R.string.activity_dialog_yes), new OnClickListener(){					
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						saveDeviceConfigurationTask = new SaveDeviceConfigurationTask();
						saveDeviceConfigurationTask.execute();
					}
				});
				// "No" only closes the dialog. The screen stays open with the edited text, so OK
				// can be pressed again.
				builder.setNegativeButton(getText(R.string.activity_dialog_no), new OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which){
					}
				});
				builder.show();
			}
			else
			{
				// Return to the previous activity
				finish();
			}
		}

		@Override
		protected void onCancelled() 
		{
			super.onCancelled();

			// Close the progress dialog and leave, as onPostExecute is not called after cancel
			progressDialog.dismiss();
			finish();
		}
	}
	
	
// Event handlers
//==================================================================================================        
	
	public void clickOk(View v) 
	{
		// Write the configuration
		saveDeviceConfigurationTask = new SaveDeviceConfigurationTask();
		saveDeviceConfigurationTask.execute();
	}

	public void clickCancel(View v) {
		finish();
	}	
	
	
// Other methods
//==================================================================================================        
	
	@Override
	protected void onPause() 
	{
		// cancel(true) interrupts the worker thread, so a pending 500 ms pause ends with
		// InterruptedException and the loop stops. Leaving the screen, even briefly, therefore
		// aborts a running load or save.
		super.onPause();
		
		// Destroy the async task
		if(saveDeviceConfigurationTask != null)
			saveDeviceConfigurationTask.cancel(true);
		if(loadDeviceConfigurationTask != null)
			loadDeviceConfigurationTask.cancel(true);
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		
		// Destroy the async task
		if(saveDeviceConfigurationTask != null)
			saveDeviceConfigurationTask.cancel(true);
		// Repeated here for tasks still running. Cancelling a task that has already finished has
		// no effect.
		if(loadDeviceConfigurationTask != null)
			loadDeviceConfigurationTask.cancel(true);
	}
}
