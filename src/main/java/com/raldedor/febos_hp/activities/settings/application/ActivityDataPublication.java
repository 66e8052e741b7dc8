package com.raldedor.febos_hp.activities.settings.application;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.activities.BaseActivity;
import com.raldedor.febos_hp.framework.remotedevice.DeviceManager;

import java.net.ConnectException;

/**
 * Screen for the device's "url" and "PATH" parameters. Both are read when the screen opens, and OK
 * writes them back. The screen closes once the write succeeds.
 */
public class ActivityDataPublication extends BaseActivity
{
// Variables
//==========================================================================        

	private EditText editTextAddress;
	private EditText editTextPath;


// Activity life cycle
//==========================================================================        
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
		// Superclass
		super.onCreate(savedInstanceState);
		
		// Layout
		setContentView(R.layout.activity_data_publication);

		// Controls
		editTextAddress = (EditText)findViewById(R.id.editTextAddress);
		editTextPath = (EditText)findViewById(R.id.editTextPath);
		
		// Start reading parameters
		new ReadParameters().execute();		
	}
	
	
// Subclasses
//==========================================================================        

	private class ReadParameters extends AsyncTask<Void, Void, String[]>
	{
	// Variables
	//==========================================================================        
		private static final long MAX_ATTEMPS = 4;
		private ProgressDialog progressDialog;
		
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();

			// Progress dialog
			progressDialog = ProgressDialog.show(ActivityDataPublication.this, getResources().getText(R.string.activity_dialog_generic_title), getResources().getText(R.string.activity_dialog_wait), true);
		}
		
		@Override
		protected String[] doInBackground(Void... params) 
		{
			// Feedback array
			String[] feedback = new String[2];

			// Try to read feedback until both values are read or the max
			// number of attemps is reached.
			long attemps = 0;
			// attemps counts failed rounds from 0, and the loop runs while it is at most
			// MAX_ATTEMPS, so up to 5 rounds are tried. Each failed round sleeps 500 ms, so five
			// failures add 2.5 s before the task gives up.
			while((feedback[0] == null || feedback[1] == null) && attemps <= MAX_ATTEMPS)
			{
				try
				{
					// Read the feedback
					feedback[0] = DeviceManager.getRemoteDevice().getCommandHelper().getParameter("url");
					// Both values are read again in every round, so a value obtained in an earlier
					// round can be replaced by null.
					feedback[1] = DeviceManager.getRemoteDevice().getCommandHelper().getParameter("PATH");

					// The reading may fail when the device disconnects
					if(feedback[0] == null || feedback[1] == null)
					{
						// Increment the attemps counter
						attemps++;
						
						// Give some time the remote device to get ready again
						Thread.sleep(500);
					}
					else
						// Good reading
						break;
				}
				catch(InterruptedException ex){
					// An interrupt ends the retries at once. The result is then null unless both
					// values had already been read.
					break;
				}
				catch(ConnectException ex){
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
			
			// Done
			return feedback[0] == null || feedback[1] == null ? null : feedback;
		}

		@Override
		protected void onPostExecute(String[] result) 
		{
			super.onPostExecute(result);

			// Close the progress dialog
			progressDialog.dismiss();
			
			// If reading failed, display a dialog so that the user can decide
			// whether to retry or not.
			if(result == null)
			{
				// Create and show modal dialog
				AlertDialog.Builder builder = new AlertDialog.Builder(ActivityDataPublication.this);            
				// Not cancelable, so the user has to choose between retrying and leaving the
				// screen.
				builder.setCancelable(false);
				builder.setMessage(getText(R.string.activity_reading_failed_retry));
				builder.setPositiveButton(getText(R.string.activity_dialog_yes), new OnClickListener(){					
					@Override
					public void onClick(DialogInterface dialog, int which){
						// An AsyncTask instance can run only once, so a retry needs a new task.
						new ReadParameters().execute();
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
				// Show parameter value
				editTextAddress.setText(result[0]);
				editTextPath.setText(result[1]);
			}
		}
		// End onPostExecute
	}

	private class WriteParameters extends AsyncTask<Void, Void, Boolean>
	{
	// Variables
	//==========================================================================        
		private static final long MAX_ATTEMPS = 4;
		private ProgressDialog progressDialog;
		private String address;
		private String path;
		
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();

			// Read the new values from the activity fields
			address = editTextAddress.getText().toString();
			path = editTextPath.getText().toString();
			
			// Progress dialog
			progressDialog = ProgressDialog.show(ActivityDataPublication.this, getResources().getText(R.string.activity_dialog_generic_title), getResources().getText(R.string.activity_dialog_wait), true);
		}
		
		@Override
		protected Boolean doInBackground(Void... params) 
		{
			// Feedback
			boolean feedback = false;

			// Try to write the parameters until write is successful. Stop if
			// the number of attemps grows too much.
			long attemps = 0;
			// Up to 5 rounds, as in ReadParameters, but here a failed round retries without any
			// pause.
			while(!feedback && attemps <= MAX_ATTEMPS)
			{
				try
				{
					// Write the parameters
					DeviceManager.getRemoteDevice().getCommandHelper().setParameter("url", address);
					DeviceManager.getRemoteDevice().getCommandHelper().setParameter("PATH", path);
					// Set before the pause, so an interrupted sleep is caught below but the write
					// still counts as done and the loop ends.
					feedback = true;
					
					// Give some time the remote device to get ready again
					Thread.sleep(500);
				}
				catch(Exception ex){
					// Increment the attemps counter
					attemps++;
				}
			}
			
			// Done
			return feedback;
		}

		@Override
		protected void onPostExecute(Boolean result) 
		{
			super.onPostExecute(result);

			// Close the progress dialog
			progressDialog.dismiss();
			
			// If writing failed, display a dialog so that the user can decide
			// whether to retry or not.
			if(!result)
			{
				// Create and show modal dialog
				AlertDialog.Builder builder = new AlertDialog.Builder(ActivityDataPublication.this);            
				builder.setCancelable(false);
				builder.setMessage(getText(R.string.activity_writing_failed_retry));
				builder.setPositiveButton(getText(R.string.activity_dialog_yes), new OnClickListener(){					
					@Override
					public void onClick(DialogInterface dialog, int which){
						// The new task reads the fields again, so any edits made since the last
						// attempt are what gets written.
						new WriteParameters().execute();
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
				// Close the activity
				finish();
			}
		}
		// End onPostExecute
	}
	
	
// Event handlers
//==========================================================================        
	
	public void clickOk(View v) 
	{
		new WriteParameters().execute();
	}

	public void clickCancel(View v)
	{
		finish();
	}
}
