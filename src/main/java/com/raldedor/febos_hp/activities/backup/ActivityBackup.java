/*
 * Builds a random five-digit password, shows it next to the registered mail, and on OK compresses
 * the local database and uploads it under that password. The WSCheck task shows a wait dialog,
 * then on a background thread pauses remote-device updating, compresses the database named
 * "Elios4You" into the cache, reads it into memory and passes it to BackupFile. Updating resumes
 * in a finally block. The result then drives either a done dialog that closes the screen or a
 * retry prompt. The password is stored in local settings only after a successful upload, and
 * ActivityRestore reads it from there.
 */
package com.raldedor.febos_hp.activities.backup;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.raldedor.febos_hp.FebosHpApplication;
import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.activities.BaseActivity;
import com.raldedor.febos_hp.framework.remotedevice.DeviceManager;
import com.raldedor.febos_hp.framework.utilities.CompressFile;
import com.raldedor.febos_hp.framework.webservices.maintenance.BackupFile;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.security.SecureRandom;

public class ActivityBackup extends BaseActivity
{
	ProgressDialog progressDialog;
	/**
	 * Set once in onCreate and reused by every retry; nextInt(90000) gives 0..89999, so adding
	 * 10000 yields 10000..99999, e.g. 0 becomes "10000".
	 */
	String pwd=null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_cloud_backup_backup);

		// five-digit password protecting the uploaded backup
		pwd=String.valueOf(new SecureRandom().nextInt(90000)+10000);
		
		((TextView)findViewById(R.id.tvMail)).setText(FebosHpApplication.getInstance().getLocalSettings().getUserRegistrationMail());
		((TextView)findViewById(R.id.tvPassword)).setText(pwd);
	}

	public void clickOk(View v)
	{
		// A fresh task per click, since an AsyncTask instance can be executed only once.
		new WSCheck().execute();
	}

	public void clickCancel(View v)
	{
		finish();
	}

	private class WSCheck extends AsyncTask<Void, Void, Integer>
	{
		@Override
		protected void onPreExecute()
		{
			progressDialog=ProgressDialog.show(ActivityBackup.this, ActivityBackup.this.getText(R.string.activity_dialog_generic_title),  ActivityBackup.this.getText(R.string.activity_dialog_message_wait), true);
		}

		@Override
		protected Integer doInBackground(Void... v)
		{
			// Stays null when any step throws, and onPostExecute treats null like a nonzero
			// status.
			Integer ret=null;
			String mail;
			int status;
			String path;

			try
			{
				// Remote updating stays paused while the database is compressed and uploaded; the
				// finally block restarts it even if stopUpdating or a later step throws.
				DeviceManager.getRemoteDevice().stopUpdating();

				mail=FebosHpApplication.getInstance().getLocalSettings().getUserRegistrationMail();

				path=ActivityBackup.this.getApplicationContext().getCacheDir()+"/database.z";

				CompressFile.compressFile(ActivityBackup.this.getApplicationContext().getDatabasePath("Elios4You").toString(),
						path);

				File f=new File(path);

				// The whole compressed file is held in one array sized from the file length.
				int size=(int)f.length();
				byte[] bytes=new byte[size];
				BufferedInputStream buf=new BufferedInputStream(new FileInputStream(f));
				try {
					buf.read(bytes, 0, bytes.length);
				} finally {
					buf.close();
				}

				// The file name is fixed at "android_database_1.z", the same name ActivityRestore
				// requests.
				status=(new BackupFile(ActivityBackup.this.getApplicationContext())).backupFile(
						mail, pwd, bytes, "android_database_"+String.valueOf(1)+".z");

				// Stored only when backupFile returns without throwing and reports status 0,
				// so the restore screen can prefill it.
				if(status==0)
				{
					FebosHpApplication.getInstance().getLocalSettings().setLastBackupPassword(pwd);
				}

				// Any status is returned as is; only 0 counts as success.
				ret=status;
			}
			catch(Exception e)
			{
			}
			finally
			{
				DeviceManager.getRemoteDevice().startUpdating();
			}

			return ret;
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			// progressDialog was set by onPreExecute of this same task.
			progressDialog.dismiss();
			if((result!=null) && (result.intValue()==0))
			{
				final AlertDialog.Builder alertDialog=new AlertDialog.Builder(ActivityBackup.this);
				alertDialog.setCancelable(false);
				alertDialog.setMessage(ActivityBackup.this.getText(R.string.activity_operation_done));
				alertDialog.setPositiveButton(ActivityBackup.this.getText(R.string.activity_dialog_ok), new android.content.DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						ActivityBackup.this.finish();
					}
				});
				alertDialog.show();
			}
			else
			{
				final AlertDialog.Builder alertDialog=new AlertDialog.Builder(ActivityBackup.this);
				alertDialog.setCancelable(false);
				alertDialog.setMessage(ActivityBackup.this.getText(R.string.activity_operation_failed_retry));
				alertDialog.setPositiveButton(ActivityBackup.this.getText(R.string.activity_dialog_yes), new android.content.DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Retrying uploads again with the same password shown on screen.
						new WSCheck().execute();
					}
				});
				alertDialog.setNegativeButton(ActivityBackup.this.getText(R.string.activity_dialog_no), new android.content.DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						ActivityBackup.this.finish();
					}
				});
				alertDialog.show();
			}
		}
	}
}
