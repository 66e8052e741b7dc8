/*
 * Registration form prefilled with the name, mail and phone kept in local settings. clickOk trims
 * the inputs and rejects an empty name or mail. It then saves all three values and requires the
 * privacy checkbox before starting SendUserRegistrationDataTask. The task reads the values back
 * from local settings, joins them into one key=value string and sends it with
 * UserRegistrationService. Success sets the registration-complete flag that ActivityBackupMenu
 * checks. Failure offers a retry. The result dialog is shown only if the progress dialog was still
 * up, which onDestroy prevents by dismissing it.
 */
package com.raldedor.febos_hp.activities.backup;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.raldedor.febos_hp.FebosHpApplication;
import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.activities.BaseActivity;
import com.raldedor.febos_hp.framework.webservices.maintenance.UserRegistrationService;

import java.util.Locale;

public class ActivityUserRegistration extends BaseActivity
{
	private EditText editTextUserName;
	private EditText editTextUserEMail;
	private EditText editTextUserPhoneNumber;

	/**
	 * Trimmed values from the latest clickOk.
	 */
	private String userName;
	private String userMail;
	private String userPhone;

	private CheckBox checkBoxPrivacyPolicyAccepted;

	private Button btPolicy;

	/**
	 * Shared by every dialog this screen builds; each path replaces it with a new builder.
	 */
	private AlertDialog.Builder alertDialog;

	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_helpdesk_register_user_data);

		checkBoxPrivacyPolicyAccepted=((CheckBox)findViewById(R.id.checkBoxPrivacyPolicyAccepted));

		editTextUserName=((EditText)findViewById(R.id.editTextUserName));
		editTextUserName.setText(FebosHpApplication.getInstance().getLocalSettings().getUserRegistrationName());

		editTextUserEMail=((EditText)findViewById(R.id.editTextUserEMail));
		editTextUserEMail.setText(FebosHpApplication.getInstance().getLocalSettings().getUserRegistrationMail());

		editTextUserPhoneNumber=(EditText)findViewById(R.id.editTextUserPhoneNumber);
		editTextUserPhoneNumber.setText(FebosHpApplication.getInstance().getLocalSettings().getUserRegistrationPhone());

		btPolicy=(Button)findViewById(R.id.btPolicy);
		btPolicy.setBackgroundColor(Color.BLUE);
	}

	@Override
	protected void onDestroy()
	{
		// A send still running when the screen closes (or turns) shows no dialog on it afterwards.
		if(progressDialog!=null)
			progressDialog.dismiss();
		super.onDestroy();
	}

	public void clickOk(View v)
	{
		// Trimming makes a field of only spaces count as empty: "  " becomes "" with length 0.
		userName=editTextUserName.getText().toString().trim();
		userMail=editTextUserEMail.getText().toString().trim();
		userPhone=editTextUserPhoneNumber.getText().toString().trim();
		
		if((userName.length()==0) || (userMail.length()==0))
		{
			alertDialog=new AlertDialog.Builder(this);
			alertDialog.setMessage(getText(R.string.activity_settings_user_registration_missing_field));
			alertDialog.setCancelable(true);
			alertDialog.setPositiveButton(this.getText(R.string.activity_dialog_ok), null);
			alertDialog.show();
			return;
		}
		
		// Saved before the policy check, so the entries persist even when the checkbox stops the
		// send.
		FebosHpApplication.getInstance().getLocalSettings().setUserRegistrationName(userName);
		FebosHpApplication.getInstance().getLocalSettings().setUserRegistrationMail(userMail);
		FebosHpApplication.getInstance().getLocalSettings().setUserRegistrationPhone(userPhone);

		if(checkBoxPrivacyPolicyAccepted.isChecked()==false)
		{
			alertDialog=new AlertDialog.Builder(this);
			alertDialog.setMessage(getText(R.string.activity_settings_user_registration_need_policy_confirmation));
			alertDialog.setCancelable(true);
			alertDialog.setPositiveButton(this.getText(R.string.activity_dialog_ok), null);
			alertDialog.show();
			return;
		}

		// The task uses the values just written to local settings, not the edit fields.
		new ActivityUserRegistration.SendUserRegistrationDataTask().execute();
	}

	public void viewPolicy(View v)
	{
		String url="";
		String locale=Locale.getDefault().getLanguage();

		// Only the language code "it" selects the first policy page; every other language gets the
		// second.
		if(locale.equals("it"))
		{
			url="https://www.vendor.example/privacy/";
		}
		else
		{
			url="https://www.vendor.example/en/privacy/";
		}

		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public void clickCancel(View v)
	{
		ActivityUserRegistration.this.finish();
	}

	private class SendUserRegistrationDataTask extends AsyncTask<Void, Void, Boolean>
	{
		@Override
		protected void onPreExecute()
		{
			progressDialog=ProgressDialog.show(ActivityUserRegistration.this, ActivityUserRegistration.this.getText(R.string.activity_dialog_generic_title),  ActivityUserRegistration.this.getText(R.string.activity_settings_user_registration_sending_message), true);
		}

		@Override
		protected Boolean doInBackground(Void... v)
		{
			String data;

			try
			{
				// Values are joined unchanged; with name "N", mail "M" and an empty phone the
				// string is "USER_NAME=N;USER_MAIL=M;USER_PHONE=".
				data="USER_NAME="+FebosHpApplication.getInstance().getLocalSettings().getUserRegistrationName();
				data+=";USER_MAIL="+FebosHpApplication.getInstance().getLocalSettings().getUserRegistrationMail();
				data+=";USER_PHONE="+FebosHpApplication.getInstance().getLocalSettings().getUserRegistrationPhone();

				if(new UserRegistrationService(getApplicationContext()).send(data))
				{
					return true;
				}
			}
			catch(Exception e)
			{
			}

			// Reached when the service returns false or anything throws.
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			// Taken before dismissing, since onDestroy's dismiss makes isShowing false and that
			// suppresses the result dialog below.
			boolean screenOpen=progressDialog.isShowing();
			progressDialog.dismiss();
			alertDialog=new AlertDialog.Builder(ActivityUserRegistration.this);

			if(result==true)
			{
				// Set whether or not the screen is still open to show the dialog.
				FebosHpApplication.getInstance().getLocalSettings().setUserRegistrationComplete(true);
				alertDialog.setMessage(getText(R.string.activity_settings_user_registration_send_ok));
				alertDialog.setPositiveButton(ActivityUserRegistration.this.getText(R.string.activity_dialog_ok), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface arg0, int arg1)
					{
						ActivityUserRegistration.this.finish();
					}
				});
				
				alertDialog.setNegativeButton(null, null);
				if(screenOpen)
					alertDialog.show();
			}
			else
			{
				alertDialog.setMessage(getText(R.string.activity_settings_user_registration_send_error));
				// The failure dialog must be answered: "Yes" starts a new send, "No" closes only
				// the dialog and leaves the form open.
				alertDialog.setCancelable(false);
				alertDialog.setPositiveButton(ActivityUserRegistration.this.getText(R.string.activity_dialog_yes), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface arg0, int arg1)
					{
						new ActivityUserRegistration.SendUserRegistrationDataTask().execute();
					}
				});
				
				alertDialog.setNegativeButton(ActivityUserRegistration.this.getText(R.string.activity_dialog_no), null);
				if(screenOpen)
					alertDialog.show();
			}
		}
	}
}
