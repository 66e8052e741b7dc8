/*
 * Lets the user type a free-text request and send it to the help desk together with identifying
 * details. clickOk rejects an empty or whitespace-only message before starting SendRequestTast.
 * The task reads the registration data, app name and version, OS description, device id and the
 * active Wi-Fi product on the UI thread in onPreExecute. doInBackground then only performs the
 * SendMessageToHelpdesk call. A successful send marks user registration as complete and closes the
 * screen; a failure offers a retry.
 */
package com.raldedor.febos_hp.activities.helpdesk;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.raldedor.febos_hp.FebosHpApplication;
import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.activities.BaseActivity;
import com.raldedor.febos_hp.framework.environment.LocalSettings;
import com.raldedor.febos_hp.framework.utilities.SystemUtilities;
import com.raldedor.febos_hp.framework.webservices.maintenance.SendMessageToHelpdesk;
import com.raldedor.febos_hp.framework.wifi.WiFiConfigurationManager;
import com.raldedor.febos_hp.framework.wifi.WiFiSettings;

import java.lang.reflect.Field;
import java.util.Locale;

public class ActivitySendRequestToHelpDesk extends BaseActivity {

	private EditText editTextRequestMessage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_helpdesk_send_request);

		// Retrieve controls
		editTextRequestMessage = (EditText)findViewById(R.id.editTextRequestMessage);
	}

	/**
	 * The message is trimmed before checking, so input of only spaces or newlines shows the
	 * missing-field dialog and sends nothing.
	 */
	public void clickOk(View view) {
		
		// Check if required fields are setted
		if (editTextRequestMessage.getText().toString().trim().length() == 0) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(ActivitySendRequestToHelpDesk.this);
			alertDialog.setMessage(getText(R.string.activity_send_helpdesk_request_message_missing_field_emssage));
			alertDialog.setCancelable(true);
			alertDialog.setPositiveButton(getText(R.string.activity_dialog_ok), null);
			alertDialog.show();
			return;
		}

		// Send message to helpdesk -> try send
    	(new SendRequestTast()).execute();
	}

	public void clickCancel(View view) {
		finish();
	}
	
	/**
	 * Builds an OS description from the release string plus every VERSION_CODES constant whose
	 * value equals the running SDK level, e.g. "android : 7.0 : N : sdk=24" on API 24.
	 */
	private String getSOInfo() {

		StringBuilder builder = new StringBuilder();
		builder.append("android : ").append(Build.VERSION.RELEASE);

		Field[] fields = Build.VERSION_CODES.class.getFields();
		for (Field field : fields) {
			String fieldName = field.getName();
			int fieldValue = -1;

			try {
				// The constants are static, so the object argument is ignored; fields that are not
				// int throw and keep -1, which cannot match SDK_INT.
				fieldValue = field.getInt(new Object());
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}

			if (fieldValue == Build.VERSION.SDK_INT) {
				builder.append(" : ").append(fieldName).append(" : ");
				builder.append("sdk=").append(fieldValue);
			}
		}

		return builder.toString();
	}
	
	/**
	 * All inputs are copied into fields in onPreExecute because they come from views and settings
	 * that must be read on the UI thread; doInBackground uses only these copies.
	 */
	private class SendRequestTast extends AsyncTask<Void,Void, Boolean> {

		private ProgressDialog progressDialog;
		
		// User data
		private String userName;
		private String userEMail;
		private String userPhone;
		private String locale;
		private String userDeviceInfo;
		private String userDeviceId;

		// Application data
		private String appName;
		private String appVersion;
		
		// Product data
		private String productDeviceInfo;
		private String productDeviceId;
		
		// Message
		private String message;
		
		private AlertDialog.Builder alertDialog;	
	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(ActivitySendRequestToHelpDesk.this, getText(R.string.activity_dialog_generic_title), getText(R.string.activity_dialog_wait), true);

			// Get application information
			appVersion = "";
			// The version falls back to "?" when the package lookup fails, so the request is still
			// sent.
			appName = ActivitySendRequestToHelpDesk.this.getResources().getString(R.string.app_name);
			PackageInfo pinfo;
			try {
				pinfo = getBaseContext().getPackageManager().getPackageInfo(ActivitySendRequestToHelpDesk.this.getApplicationContext().getPackageName(), 0);
				appVersion = pinfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				appVersion = "?";
			}

			// Get connected device info
			WiFiSettings settings = WiFiConfigurationManager.getActiveWifiConfiguration();
			// Get LocalSettings info
			LocalSettings localSettings = FebosHpApplication.getInstance().getLocalSettings();
			userName = localSettings.getUserRegistrationName();
			userEMail = localSettings.getUserRegistrationMail();
			userPhone = localSettings.getUserRegistrationPhone();
			Locale local = Locale.getDefault();
			locale = local.getDisplayLanguage();
			
			// Get device information
			userDeviceInfo = getSOInfo();
			userDeviceId = SystemUtilities.getDeviceId(ActivitySendRequestToHelpDesk.this.getApplicationContext());

			// Product device
			productDeviceInfo = (settings != null) ? settings.getRemoteDeviceType() : "";
			// Without an active Wi-Fi configuration both product fields are sent as empty strings.
			productDeviceId = (settings != null) ? settings.getSerialCode() : "";
			
			// Get message
			message = editTextRequestMessage.getText().toString().replace("\n", " ");
			// Newlines become spaces before trimming, e.g. "Hi\nthere\n" becomes "Hi there".
			message = message.trim();
		}
	
		@Override
		protected Boolean doInBackground(Void... arg0) {
		
			// Try to send message
			try {
				// Any exception from the web service is turned into a false result, which leads to
				// the retry dialog.
				return (new SendMessageToHelpdesk(ActivitySendRequestToHelpDesk.this.getApplicationContext())).send(userName, userEMail, userPhone, locale, userDeviceInfo, userDeviceId, appName, appVersion, productDeviceInfo, productDeviceId, message);
			} catch (Exception e) {
			}
			
			// Nothing to do - fall thru
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
	    	progressDialog.dismiss();
	    	
	    	// A successful send sets the registration flag that ActivityHelpDesk checks before
	    	// allowing messages and debug uploads.
	    	if (result) {
				//IF "OK" THEN SET USER REGISTRATION COMPLETE = TRUE
				FebosHpApplication.getInstance().getLocalSettings().setUserRegistrationComplete(true);
	    		
				// Show ok message
				alertDialog = new AlertDialog.Builder(ActivitySendRequestToHelpDesk.this);
				alertDialog.setMessage(getText(R.string.activity_send_helpdesk_request_message_send_ok));
				alertDialog.setPositiveButton(getText(R.string.activity_dialog_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Close activity
						finish();
					}
				});
				alertDialog.setNegativeButton(null, null);
				alertDialog.show();

			} else {
	
				// Show ko message
				alertDialog = new AlertDialog.Builder(ActivitySendRequestToHelpDesk.this);
				alertDialog.setMessage(getText(R.string.activity_send_helpdesk_request_message_send_error));
				// The error dialog cannot be dismissed by back or an outside tap; yes starts a new
				// task because an executed AsyncTask cannot be run again, and no leaves the typed
				// message in place.
				alertDialog.setCancelable(false);
				alertDialog.setPositiveButton(getText(R.string.activity_dialog_yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Send message to helpdesk
				    	(new SendRequestTast()).execute();
					}
				});
				alertDialog.setNegativeButton(getText(R.string.activity_dialog_no), null);
				alertDialog.show();
			}
		}
	}
}
