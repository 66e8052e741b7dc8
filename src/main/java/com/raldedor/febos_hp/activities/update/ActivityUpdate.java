package com.raldedor.febos_hp.activities.update;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raldedor.febos_hp.FebosHpApplication;
import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.activities.BaseActivity;
import com.raldedor.febos_hp.framework.webservices.updateservice.UpdateService;
import com.raldedor.febos_hp.framework.webservices.updateservice.UpdateServiceResult;

/**
 * Updates the application from the update web service: checks for a newer package of this app,
 * downloads it and hands it to Android's installer. The extra AUTO_EXECUTE=APP_INTERNET_UPDATE
 * starts the check at once; otherwise the user starts it.
 */
public class ActivityUpdate extends BaseActivity {

	private TextView textViewUpdateStatus;
	private ProgressBar progressBarUpdate;
	private View buttonStartUpdate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update);
		setStatusBarTitle(getString(R.string.activity_main_menu_update_title));

		textViewUpdateStatus = (TextView) findViewById(R.id.textViewUpdateStatus);
		progressBarUpdate = (ProgressBar) findViewById(R.id.progressBarUpdate);
		buttonStartUpdate = findViewById(R.id.buttonStartUpdate);

		if ("APP_INTERNET_UPDATE".equals(getIntent().getStringExtra("AUTO_EXECUTE")))
			clickStartUpdate(buttonStartUpdate);
	}

	public void clickStartUpdate(View view) {
		new ApplicationUpdateTask().execute();
	}

	public void clickCancel(View view) {
		finish();
	}

	/**
	 * The running package is "<package name with '_' for '.'>.<versionName>", as the update
	 * notifier asks for it.
	 */
	private class ApplicationUpdateTask extends AsyncTask<Void, Void, UpdateServiceResult> {

		@Override
		protected void onPreExecute() {
			buttonStartUpdate.setEnabled(false);
			progressBarUpdate.setVisibility(View.VISIBLE);
			textViewUpdateStatus.setText(R.string.activity_update_checking);
		}

		@Override
		protected UpdateServiceResult doInBackground(Void... params) {
			try {
				String packageName = getPackageName();
				String versionName = getPackageManager().getPackageInfo(packageName, 0).versionName;
				return new UpdateService(ActivityUpdate.this).performApplicationUpdate(
						packageName.replace(".", "_") + "." + versionName,
						FebosHpApplication.getApplicationStorageFolder());
			} catch (Exception e) {
				return UpdateServiceResult.FAIL;
			}
		}

		@Override
		protected void onPostExecute(UpdateServiceResult result) {
			progressBarUpdate.setVisibility(View.GONE);
			buttonStartUpdate.setEnabled(true);
			switch (result) {
				case OK:
					textViewUpdateStatus.setText(R.string.activity_update_downloaded);
					break;
				case UPDATE_NOT_NEED:
					textViewUpdateStatus.setText(R.string.activity_update_not_needed);
					break;
				default:
					textViewUpdateStatus.setText(R.string.activity_update_failed);
					break;
			}
		}
	}
}
