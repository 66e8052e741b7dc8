/*
 * Help-desk menu screen built from preference entries: registering user data, sending a message to
 * the help desk, and uploading diagnostic data. The message and debug-data entries first check the
 * locally stored registration flag. When registration is incomplete they offer to open the
 * registration screen instead. SendReportDataTask gathers logs, system and device dumps, the
 * compressed database and the shared preferences into one RawUploadSession on a background thread.
 * It uploads them, notifies the server of the session, and reports success or offers a retry in a
 * dialog.
 */
package com.raldedor.febos_hp.activities.helpdesk;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.view.View;

import com.raldedor.febos_hp.FebosHpApplication;
import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.activities.BasePreferenceActivity;
import com.raldedor.febos_hp.activities.diagnostic.FirmwareDiagnosticData;
import com.raldedor.febos_hp.framework.remotedevice.DeviceManager;
import com.raldedor.febos_hp.framework.remotedevice.elios4you.DeviceInfo;
import com.raldedor.febos_hp.framework.remotedevice.elios4you.HardwareInfo;
import com.raldedor.febos_hp.framework.utilities.CompressFile;
import com.raldedor.febos_hp.framework.utilities.LogBridge;
import com.raldedor.febos_hp.framework.utilities.SystemUtilities;
import com.raldedor.febos_hp.framework.webservices.maintenance.RawUploadSession;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class ActivityHelpDesk extends BasePreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.helpdesk);
		
        // Set main layout
		setContentView(R.layout.activity_settings_main);
		
		// Set local title
		setStatusBarTitle((String)getText(R.string.activity_helpdesk_title));
		
        // Each listener returns false, so the click is not marked as consumed and the default
        // preference handling still runs.
        Preference preferenceRegisterUserData = findPreference("register_user_data");
        preferenceRegisterUserData.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
        	
        	public boolean onPreferenceClick(Preference preference) {
				startActivity(new Intent(getBaseContext(), ActivityUserRegistration.class));
        		return false;
        	}
        });

        Preference preferenceSendMessageToHelpDesk = findPreference("send_message_to_helpdesk");
        preferenceSendMessageToHelpDesk.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
        	
        	public boolean onPreferenceClick(Preference preference) {
        		// Sending a message requires a completed registration; answering yes opens the
        		// registration screen, answering no just closes the dialog.
        		if(!FebosHpApplication.getInstance().getLocalSettings().getUserRegistrationComplete()) {
                	AlertDialog.Builder alertDialog = new AlertDialog.Builder(ActivityHelpDesk.this);
        			alertDialog.setMessage(getText(R.string.activity_helpdesk_incomplete_user_registration_message));
        			
        			alertDialog.setPositiveButton(getText(R.string.activity_dialog_yes), new DialogInterface.OnClickListener() {
        				public void onClick(DialogInterface dialog, int which) {
	        				startActivity(new Intent(getBaseContext(), ActivityUserRegistration.class));
        				}
        			});

        			alertDialog.setNegativeButton(getText(R.string.activity_dialog_no), null);

        			alertDialog.show();
        		}
        		else {
        			Intent intent = new Intent(getBaseContext(), ActivitySendRequestToHelpDesk.class);
        			startActivity(intent);
        		}
        		return false;
        	}
        });

        Preference preferenceSendDebugData = findPreference("send_debug_data");
        preferenceSendDebugData.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
        	
        	public boolean onPreferenceClick(Preference preference) {
				// Same registration gate as for messages, but here the early return stops the
				// upload task from starting.
				if (!FebosHpApplication.getInstance().getLocalSettings().getUserRegistrationComplete()) {
                	AlertDialog.Builder alertDialog = new AlertDialog.Builder(ActivityHelpDesk.this);
        			alertDialog.setMessage(getText(R.string.activity_helpdesk_incomplete_user_registration_message));

        			alertDialog.setPositiveButton(getText(R.string.activity_dialog_yes), new DialogInterface.OnClickListener() {
        				public void onClick(DialogInterface dialog, int which) {
	        				startActivity(new Intent(getBaseContext(), ActivityUserRegistration.class));
        				}
        			});

        			alertDialog.setNegativeButton(getText(R.string.activity_dialog_no), null);

        			alertDialog.show();

        			return false;
				}
        		// A new task instance is created for every click because an AsyncTask can be
        		// executed only once.
        		new SendReportDataTask().execute();
        		return false;
        	}
        });
	}

	public void clickBack(View view) {
		finish();
	}
	
	/**
	 * Collects every diagnostic source into one upload session; each source is wrapped in its own
	 * try so a failure in one, e.g. no connected device, still lets the others be sent.
	 */
	private class SendReportDataTask extends AsyncTask<Void, Void, Boolean> {

		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(ActivityHelpDesk.this, getText(R.string.activity_dialog_generic_title), getString(R.string.activity_settings_application_message_sending_debug_data));
		}
		
		protected Boolean doInBackground(Void... params) {
			
			// Create new upload session
			RawUploadSession rawUploadSession = new RawUploadSession();
			try {
				
				// Application LOGS
				File dir = new File(LogBridge.getDirectory());
				// Only files in the log directory whose names start with "log" are attached;
				// listFiles returns null when the directory cannot be read, which the null check
				// below covers.
				File[] files = dir.listFiles(new FileFilter() {
					@Override
					public boolean accept(File file) {
						if (file.getName().startsWith("log")) return true;
						return false;
					}
				});
				if (files != null) for (File file : files) {
					rawUploadSession.addFileLocation(file.getAbsolutePath());
				}
				
				// System information
				try {
					// The system information file is written first and only then registered, so a
					// failure to create it skips attaching it.
					SystemUtilities.createSystemInformationFile(FebosHpApplication.getApplicationStorageFolder() + "/sys_info.dat");
					rawUploadSession.addFileLocation(FebosHpApplication.getApplicationStorageFolder() + "/sys_info.dat");
				} catch (Exception ex) {}
				
				// Device configuration
				try {
					// The raw device log separates entries with semicolons; replacing each ";"
					// with a newline stores one entry per line in device_wifi.dat.
					String wifiConfiguration = DeviceManager.getRemoteDevice().getCommandHelper().getRawDeviceLog();
					writeToFile(FebosHpApplication.getApplicationStorageFolder() + "/device_wifi.dat", wifiConfiguration.replace(";", "\n"));
					rawUploadSession.addFileLocation(FebosHpApplication.getApplicationStorageFolder() + "/device_wifi.dat");
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				try {
					// Stores the configurable device's configuration text as device_par.dat.
					String parameters = DeviceManager.getConfigurableDevice().getConfiguration().toString();
					writeToFile(FebosHpApplication.getApplicationStorageFolder() + "/device_par.dat", parameters);
					rawUploadSession.addFileLocation(FebosHpApplication.getApplicationStorageFolder() + "/device_par.dat");
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				try {
					// Device and hardware info are combined into a FirmwareDiagnosticData whose
					// text goes to device_dia.dat.
					DeviceInfo deviceInfo = DeviceManager.getRemoteDevice().getCommandHelper().getDeviceInfo();
					HardwareInfo hardwareInfo = DeviceManager.getRemoteDevice().getCommandHelper().getHardwareInfo();
					FirmwareDiagnosticData diagnosticData = new FirmwareDiagnosticData(deviceInfo, hardwareInfo);
					writeToFile(FebosHpApplication.getApplicationStorageFolder() + "/device_dia.dat", diagnosticData.toString());
					rawUploadSession.addFileLocation(FebosHpApplication.getApplicationStorageFolder() + "/device_dia.dat");
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				// Database content
				String localDatabaseCompressed = FebosHpApplication.getApplicationStorageFolder() + "/database.z";
				try {
					// The database file is compressed into database.z before attaching; if
					// compression fails, the database is left out of the upload.
					CompressFile.compressFile(getApplicationContext().getDatabasePath("Elios4You").toString(), localDatabaseCompressed);
					rawUploadSession.addFileLocation(localDatabaseCompressed);
				} catch (Exception ex) {
				}

				// Application shared preferences
				try {
					// The default shared preferences XML is reached relative to the files
					// directory, one level up under shared_prefs.
					rawUploadSession.addFileLocation(getFilesDir() + "/../shared_prefs/" + getPackageName() + "_preferences.xml");
				} catch (Exception ex) {
				}

				// Send session data to server
				int sendResult = rawUploadSession.send(getApplicationContext());
					
				// Notify IdSession to server
				rawUploadSession.notifySessionUpload(getApplicationContext());
					
				// Remove local database
				try {
					// Only the compressed database copy is removed after sending; the .dat files
					// stay in the storage folder. The task result is true only when send returned
					// a non-zero value, and any exception outside the inner blocks gives false.
					new File(localDatabaseCompressed).delete();
				} catch (Exception ex) {
				}
					
				// Process result
				return sendResult != 0;
			} catch (Exception e) {
			}
			
			// Process ko
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// Dismissing is guarded because the progress dialog may no longer be attached, for
			// example after the activity was closed.
			try {
				progressDialog.dismiss();
			} catch (Exception ex) {
			}
			
			// Create message dialog
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(ActivityHelpDesk.this);
			alertDialog.setCancelable(true);
			alertDialog.setTitle(getText(R.string.activity_dialog_generic_title));

			// Check result
			if (result) {
				// Show ok message
				alertDialog.setMessage(getString(R.string.activity_settings_application_message_sending_debug_data_ok));
				alertDialog.setPositiveButton(getText(R.string.activity_dialog_ok), null);
				alertDialog.setNegativeButton(null, null);
			} else {
				// Show ko message
				alertDialog.setMessage(getString(R.string.activity_settings_application_message_sending_debug_data_error));
				// On failure, answering yes starts a fresh SendReportDataTask, which collects and
				// uploads all the files again from the start.
				alertDialog.setPositiveButton(getText(R.string.activity_dialog_yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						new SendReportDataTask().execute();
					}
				});
				alertDialog.setNegativeButton(getText(R.string.activity_dialog_no), null);
			}
			alertDialog.show();
		}

		/**
		 * Write failures are swallowed, so callers still register the path even when nothing was
		 * written.
		 */
		private void writeToFile(String path, String content) {
			try {
				FileOutputStream fileOutputStream = new FileOutputStream(path);
				try {
					OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
					outputStreamWriter.write(content);
					outputStreamWriter.close();
				} finally {
					fileOutputStream.close();
				}
			} catch (IOException ignored) {
			}
		}
	}
}
