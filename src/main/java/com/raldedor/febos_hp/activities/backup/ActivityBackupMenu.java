/*
 * Preference screen whose "backup" and "restore" entries open ActivityBackup and ActivityRestore.
 * When local settings say user registration is not complete, a non-cancelable dialog appears at
 * once. "Yes" opens ActivityUserRegistration and "No" only leaves. Either answer closes this menu,
 * so the registration flag is checked again on the next entry.
 */
package com.raldedor.febos_hp.activities.backup;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.view.View;

import com.raldedor.febos_hp.FebosHpApplication;
import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.activities.BasePreferenceActivity;

public class ActivityBackupMenu extends BasePreferenceActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences_backup);
		this.setContentView(R.layout.activity_settings_main);

		setStatusBarTitle((String)getText(R.string.cloud_backup_title));

		findPreference("backup").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				Intent intent=new Intent(getBaseContext(), ActivityBackup.class);
				startActivity(intent);
				// Returning false reports the click as not handled, so the preference's default
				// click handling still runs after the activity is started.
				return false;
			}
		});
		
		findPreference("restore").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				Intent intent=new Intent(getBaseContext(), ActivityRestore.class);
				startActivity(intent);
				return false;
			}
		});

		// Checked on every onCreate; ActivityUserRegistration sets this flag only after a
		// successful send.
		if(FebosHpApplication.getInstance().getLocalSettings().getUserRegistrationComplete()==false)
		{
			AlertDialog.Builder alertDialog=new AlertDialog.Builder(this);
			alertDialog.setCancelable(false);
			alertDialog.setMessage(this.getText(R.string.activity_helpdesk_incomplete_user_registration_message));
			alertDialog.setPositiveButton(this.getText(R.string.activity_dialog_yes), new android.content.DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					Intent i1=new Intent(ActivityBackupMenu.this.getBaseContext(), ActivityUserRegistration.class);
					startActivity(i1);
					// Closing the menu means the user re-enters it after registering, which
					// re-runs the check above.
					ActivityBackupMenu.this.finish();
				}
			});
			alertDialog.setNegativeButton(this.getText(R.string.activity_dialog_no), new android.content.DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					ActivityBackupMenu.this.finish();
				}
			});
			alertDialog.show();
		}
	}
	
	public void clickBack(View v)
	{
		finish();
	}
}
