package com.raldedor.febos_hp.activities.settings.installation;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.activities.BaseActivity;
import com.raldedor.febos_hp.data.DataBase;
import com.raldedor.febos_hp.framework.remotedevice.DeviceManager;

/**
 * After confirmation, clears the data stored on the remote device and then erases the local data.
 * The work runs on a separate thread and reports back through the handler.
 */
public class ActivityClearRemoteDatabase extends BaseActivity
{
// Variables
//==========================================================================        

	private static ProgressDialog progressDialog;
	/**
	 * Created in onCreate on the main thread, so handleMessage runs on the main thread and can
	 * show and dismiss dialogs.
	 */
	private static Handler handler;
	private static AlertDialog.Builder alertDialog;
	
	
	
// Activity life cycle
//==========================================================================        
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
		// Superclass
		super.onCreate(savedInstanceState);

		// Layout
		setContentView(R.layout.activity_settings_installation_clear_remote_database);
		
		// Initialize the handler
		handler = new DatabaseClearResponseHandler(this);
		
		// Initialize the alert dialog used to display messages
		alertDialog = new AlertDialog.Builder(this);
		// One builder serves the confirmation, success and error dialogs. Each use sets the
		// message and both buttons, replacing whatever the previous use left.
		alertDialog.setCancelable(false);
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		
		// Erase static references to object that could
		// cause memory leaks
		handler = null;
		progressDialog = null;
		alertDialog = null;
	}

	
// Handlers
//==========================================================================        
	
	private static class DatabaseClearResponseHandler extends Handler
	{
		/**
		 * The handler is a static class, so it reaches the activity through this field for
		 * strings, finish and new worker runnables.
		 */
		ActivityClearRemoteDatabase activity;
		public DatabaseClearResponseHandler(ActivityClearRemoteDatabase activity) {
			this.activity = activity;
		}
		
		@Override
		public void handleMessage(Message msg)
		{
			// Close the progress dialog
			progressDialog.dismiss();

			// Update according to the result of the task
			switch (ClearDatabaseAction.values()[msg.what])
			{
				case DATABASE_CLEAR_OK:

					// Show a success message box
					alertDialog.setMessage(activity.getText(R.string.activity_settings_installation_clear_remote_database_message_delete_ok));
					alertDialog.setPositiveButton(activity.getText(R.string.activity_dialog_ok), new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which){
								activity.finish();
							}
						});
					// Removes the "No" button left over from the confirmation or error dialog.
					alertDialog.setNegativeButton(null, null);
					alertDialog.show();
					break;

				case DATABASE_CLEAR_ERROR:

					// Show a failure message box and ask the user whether to
					// retry the operation.
					alertDialog.setMessage(activity.getText(R.string.activity_settings_installation_clear_remote_database_message_delete_error));
					alertDialog.setCancelable(false);
					alertDialog.setPositiveButton(activity.getText(R.string.activity_dialog_yes), new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which){
								progressDialog = ProgressDialog.show(activity, activity.getText(R.string.activity_dialog_generic_title), activity.getText(R.string.activity_settings_installation_clear_remote_database_message_deleting), true);
								// The runnable is an inner class, so it has to be created through
								// the activity instance.
								new Thread(null, activity.new ClearRemoteDatabaseRunnable(), "ClearRemoteDatabaseRunnable").start();
							}
						});
					// "No" only closes the dialog, and the screen stays open.
					alertDialog.setNegativeButton(activity.getText(R.string.activity_dialog_no), null);
					alertDialog.show();
					break;
			}
		}
	}
	
	
// Subclasses
//==========================================================================        
	
	private class ClearRemoteDatabaseRunnable implements Runnable
	{
		/**
		 * Runs on its own thread. The remote clear comes first, and a false result is turned into
		 * an exception so it takes the error path with local data left untouched. Local data is
		 * erased only while updating is stopped.
		 */
		@Override
		public void run() 
		{
			// Prepare the response to the message
			Message message = new Message();

			// Clear the remote database, then reset the local data.
			try
			{
				// If clear command returns false, the activity was unable to
				// clear the database memory.
				if(DeviceManager.getRemoteDevice().getCommandHelper().clearDatabase() == false)
					throw new Exception("Clear command failed");

				// First of all, stop the application from updating data from the remote
				// device.
				DeviceManager.getRemoteDevice().stopUpdating();

				// Now all current data must be erased
				DataBase.getInstance().eraseData();

				// Now restart updating
				DeviceManager.getRemoteDevice().startUpdating();

				// Success!
				message.what = ClearDatabaseAction.DATABASE_CLEAR_OK.getCode();
			}
			catch(Exception ex)
			{
				// Failure
				message.what = ClearDatabaseAction.DATABASE_CLEAR_ERROR.getCode();
			}

			// Send the message to the handler
			handler.sendMessage(message);
		}
	}

	
// Event handlers
//==========================================================================        

	public void clickOk(View v) 
	{
		// Ask for confirmation before erasing
		alertDialog.setMessage(getText(R.string.activity_settings_installation_clear_remote_database_message_confirmation));
		alertDialog.setPositiveButton(getText(R.string.activity_dialog_yes), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which){
				// The progress dialog is shown before the worker starts, so handleMessage always
				// has a dialog to dismiss.
				progressDialog = ProgressDialog.show(ActivityClearRemoteDatabase.this, getText(R.string.activity_dialog_generic_title), getText(R.string.activity_settings_installation_clear_remote_database_message_deleting), true);
				new Thread(null, new ClearRemoteDatabaseRunnable(), "ClearRemoteDatabaseRunnable").start();
			}
		});
		alertDialog.setNegativeButton(getText(R.string.activity_dialog_no), null);
		alertDialog.show();
	}

	public void clickCancel(View v) {
		finish();
	}	
}
