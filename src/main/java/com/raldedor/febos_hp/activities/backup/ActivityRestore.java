/*
 * Downloads the backup stored under the registered mail and a typed password, and imports it into
 * the local database. The password field is prefilled with the password saved by the last
 * successful backup. On OK the WSCheck task pauses remote-device updating and asks
 * ExistsBackupFile about the fixed file name. A service result of 6 becomes NOT_FOUND. A result of
 * 5 downloads the bytes, writes them to cache/database.z and hands that file to
 * DataBase.importFromZipFile. Any other result throws, leaving a null result that brings up the
 * retry prompt. Updating resumes in the finally block.
 */
package com.raldedor.febos_hp.activities.backup;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.raldedor.febos_hp.FebosHpApplication;
import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.activities.BaseActivity;
import com.raldedor.febos_hp.data.DataBase;
import com.raldedor.febos_hp.framework.remotedevice.DeviceManager;
import com.raldedor.febos_hp.framework.utilities.LogBridge;
import com.raldedor.febos_hp.framework.webservices.maintenance.ExistsBackupFile;
import com.raldedor.febos_hp.framework.webservices.maintenance.GetBackupFile;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ActivityRestore extends BaseActivity
{
	ProgressDialog progressDialog;

	EditText etPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_cloud_backup_restore);

		((TextView)findViewById(R.id.tvMail)).setText(FebosHpApplication.getInstance().getLocalSettings().getUserRegistrationMail());
		etPassword=((EditText)findViewById(R.id.etPassword));
		// Prefilled from the value ActivityBackup saves after a status-0 upload.
		etPassword.setText(FebosHpApplication.getInstance().getLocalSettings().getLastBackupPassword());
	}

	public void clickOk(View v)
	{
		new WSCheck().execute();
	}

	public void clickCancel(View v)
	{
		finish();
	}

	private class WSCheck extends AsyncTask<Void, Void, Integer>
	{
		/**
		 * Task-local result codes, separate from the numbers ExistsBackupFile returns.
		 */
		static final int OK=0;
		static final int NOT_FOUND=1;

		@Override
		protected void onPreExecute()
		{
			progressDialog=ProgressDialog.show(ActivityRestore.this, ActivityRestore.this.getText(R.string.activity_dialog_generic_title),  ActivityRestore.this.getText(R.string.activity_dialog_message_wait), true);
		}

		@Override
		protected Integer doInBackground(Void... v)
		{
			Integer ret=null;
			String mail;
			byte[] bytes;
			int existsResult;
			BufferedOutputStream bufferedOutputStream=null;
			File of;

			try
			{
				DeviceManager.getRemoteDevice().stopUpdating();

				mail=FebosHpApplication.getInstance().getLocalSettings().getUserRegistrationMail();
				// Read on each run, so a retry uses whatever the field holds at that moment.
				String pwd=etPassword.getEditableText().toString();

				// Must match the name ActivityBackup uploads under.
				String name="android_database_"+String.valueOf(1)+".z";

				existsResult=(new ExistsBackupFile(ActivityRestore.this.getApplicationContext())).existsBackupFile(mail, pwd, name);

				if(existsResult==6)
				{				
					ret=NOT_FOUND;
				}
				else if(existsResult==5)
				{
					bytes=(new GetBackupFile(ActivityRestore.this.getApplicationContext())).getBackupFile(mail, pwd, name);

					of=new File(ActivityRestore.this.getApplicationContext().getCacheDir()+"/database.z");

					bufferedOutputStream=new BufferedOutputStream(new FileOutputStream(of));
					bufferedOutputStream.write(bytes);
					// The finally block closes the stream again when it was opened, which covers a
					// write that throws before this line.
					bufferedOutputStream.close();

					// Import runs only after the downloaded bytes are fully written and the stream
					// closed.
					DataBase.getInstance().importFromZipFile(ActivityRestore.this.getApplicationContext(), of);
					
					ret=OK;
				}
				else
				{
					// Turns every unexpected service result into the same path as a thrown error:
					// ret stays null.
					throw new Exception();
				}
			}
			catch(Exception e)
			{
				LogBridge.d("RESTORE", e.getMessage());
			}
			finally
			{
				try
				{
					if(bufferedOutputStream!=null)
					{
						bufferedOutputStream.close();
					}
				}
				catch(IOException ioe)
				{
				}
				
				DeviceManager.getRemoteDevice().startUpdating();
			}

			return ret;
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			progressDialog.dismiss();
			// Null, or any value other than the two codes, falls to the retry dialog.
			if((result!=null) && ((result.intValue()==OK) || (result.intValue()==NOT_FOUND)))
			{
				switch(result.intValue())
				{
				case OK:
					final AlertDialog.Builder alertDialog=new AlertDialog.Builder(ActivityRestore.this);
					alertDialog.setCancelable(false);
					alertDialog.setMessage(ActivityRestore.this.getText(R.string.activity_operation_done));
					alertDialog.setPositiveButton(ActivityRestore.this.getText(R.string.activity_dialog_ok), new android.content.DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							ActivityRestore.this.finish();
						}
					});
					alertDialog.show();
					break;
				case NOT_FOUND:
					AlertDialog.Builder alertDialog2=new AlertDialog.Builder(ActivityRestore.this);
					alertDialog2.setCancelable(false);
					alertDialog2.setMessage(ActivityRestore.this.getText(R.string.cloud_backup_file_not_found));
					alertDialog2.setPositiveButton(ActivityRestore.this.getText(R.string.activity_dialog_ok), new android.content.DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// Only the dialog closes, so the screen stays open for a different
							// password.
							dialog.dismiss();
						}
					});
					alertDialog2.show();
					break;
				}
			}
			else
			{
				final AlertDialog.Builder alertDialog=new AlertDialog.Builder(ActivityRestore.this);
				alertDialog.setCancelable(false);
				alertDialog.setMessage(ActivityRestore.this.getText(R.string.activity_operation_failed_retry));
				alertDialog.setPositiveButton(ActivityRestore.this.getText(R.string.activity_dialog_yes), new android.content.DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Reruns the whole check-and-download sequence.
						new WSCheck().execute();
					}
				});
				alertDialog.setNegativeButton(ActivityRestore.this.getText(R.string.activity_dialog_no), new android.content.DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						ActivityRestore.this.finish();
					}
				});
				alertDialog.show();
			}
		}
	}
}
