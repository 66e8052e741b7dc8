/*
 * onCreate reads the AUTO_EXECUTE extra and may start one of two AsyncTasks at once. The start
 * button also starts the application check. Both tasks disable the start button and show the
 * progress bar in onPreExecute, do their network or device work in doInBackground, and re-enable
 * the button in onPostExecute, where they show a status text. Exceptions never leave
 * doInBackground: each task turns them into a failure value of its result enum. The firmware task
 * also acts as the transfer progress listener, routing sent and total counts through
 * publishProgress to the bar.
 */
package com.raldedor.febos_hp.activities.update;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raldedor.febos_hp.FebosHpApplication;
import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.activities.BaseActivity;
import com.raldedor.febos_hp.framework.remotedevice.DeviceManager;
import com.raldedor.febos_hp.framework.remotedevice.elios4you.CommandHelper;
import com.raldedor.febos_hp.framework.remotedevice.elios4you.DeviceInfo;
import com.raldedor.febos_hp.framework.remotedevice.elios4you.Firmware;
import com.raldedor.febos_hp.framework.remotedevice.elios4you.FirmwareAssetUpdateResult;
import com.raldedor.febos_hp.framework.remotedevice.elios4you.FirmwareFile;
import com.raldedor.febos_hp.framework.remotedevice.elios4you.FirmwareModule;
import com.raldedor.febos_hp.framework.remotedevice.elios4you.FirmwareUpdateResponse;
import com.raldedor.febos_hp.framework.remotedevice.elios4you.HardwareInfo;
import com.raldedor.febos_hp.framework.versioning.VersionSignature;
import com.raldedor.febos_hp.framework.webservices.updateservice.UpdateService;
import com.raldedor.febos_hp.framework.webservices.updateservice.UpdateServiceResult;

import java.util.HashMap;

/**
 * Updates the application from the update web service: checks for a newer package of this app,
 * downloads it and hands it to Android's installer. The extra AUTO_EXECUTE=APP_INTERNET_UPDATE
 * starts the check at once; otherwise the user starts it. AUTO_EXECUTE=FIRMWARE_INCAPSULATED_UPDATE
 * instead sends the device the firmware that the app carries in its assets, for each module older
 * than it.
 */
public class ActivityUpdate extends BaseActivity {

	/**
	 * Assigned in onCreate before any task starts, and touched by the tasks only in their
	 * UI-thread callbacks.
	 */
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

		// The literal is compared first, so a missing extra (null) matches neither branch and
		// nothing starts.
		if ("APP_INTERNET_UPDATE".equals(getIntent().getStringExtra("AUTO_EXECUTE")))
			clickStartUpdate(buttonStartUpdate);
		else if ("FIRMWARE_INCAPSULATED_UPDATE".equals(getIntent().getStringExtra("AUTO_EXECUTE")))
			new FirmwareUpdateTask().execute();
	}

	/**
	 * Also called directly from onCreate; the view argument is not used.
	 */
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
			// Keeps the button from starting a second task while this one runs.
			buttonStartUpdate.setEnabled(false);
			progressBarUpdate.setVisibility(View.VISIBLE);
			textViewUpdateStatus.setText(R.string.activity_update_checking);
		}

		@Override
		protected UpdateServiceResult doInBackground(Void... params) {
			try {
				String packageName = getPackageName();
				String versionName = getPackageManager().getPackageInfo(packageName, 0).versionName;
				// String.replace here is literal, not regex, so "a.b.c" at version "1.2" becomes
				// "a_b_c.1.2".
				return new UpdateService(ActivityUpdate.this).performApplicationUpdate(
						packageName.replace(".", "_") + "." + versionName,
						FebosHpApplication.getApplicationStorageFolder());
			} catch (Exception e) {
				// This covers a package-info lookup failure as well as any service error, and is
				// shown as the failed text.
				return UpdateServiceResult.FAIL;
			}
		}

		@Override
		protected void onPostExecute(UpdateServiceResult result) {
			progressBarUpdate.setVisibility(View.GONE);
			buttonStartUpdate.setEnabled(true);
			// Every result other than OK and UPDATE_NOT_NEED falls to the failed message.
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

	/**
	 * Compares the device's module versions with the firmware files of the assets for its
	 * hardware, and sends each newer file to its module.
	 */
	private class FirmwareUpdateTask extends AsyncTask<Void, Integer, FirmwareAssetUpdateResult>
			implements CommandHelper.OnFileTransferProgressListener {

		@Override
		protected void onPreExecute() {
			buttonStartUpdate.setEnabled(false);
			// Determinate mode is needed for the setMax and setProgress calls in onProgressUpdate
			// to show.
			progressBarUpdate.setIndeterminate(false);
			progressBarUpdate.setVisibility(View.VISIBLE);
			textViewUpdateStatus.setText(R.string.activity_update_firmware_sending);
		}

		@Override
		public void onProgress(int sent, int total) {
			// Forwards to onProgressUpdate, which AsyncTask runs on the UI thread.
			publishProgress(sent, total);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// values[0] is sent and values[1] is total, as published by onProgress. Sent 512 of
			// 2048 fills a quarter of the bar.
			progressBarUpdate.setMax(values[1]);
			progressBarUpdate.setProgress(values[0]);
		}

		@Override
		protected FirmwareAssetUpdateResult doInBackground(Void... params) {
			try {
				CommandHelper commandHelper = DeviceManager.getRemoteDevice().getCommandHelper();
				DeviceInfo deviceInfo = commandHelper.getDeviceInfo();
				HardwareInfo hardwareInfo = commandHelper.getHardwareInfo();
				// The map is keyed by module name, TOP and BOTTOM.
				HashMap<String, FirmwareFile> files = Firmware.getFirmwareUpdateAssetFiles(ActivityUpdate.this, "e4u",
						hardwareInfo.getHardwareMark(), new String[]{FirmwareModule.TOP.name(), FirmwareModule.BOTTOM.name()});
				// A null map is reported as unknown hardware, before any module is compared.
				if (files == null)
					return FirmwareAssetUpdateResult.UNKNOWN_HARDWARE;

				// Stays NOT_NEEDED unless at least one module is sent successfully.
				FirmwareAssetUpdateResult result = FirmwareAssetUpdateResult.NOT_NEEDED;
				for (FirmwareModule module : FirmwareModule.values()) {
					FirmwareFile file = files.get(module.name());
					// TOP is compared with the top module version; every other module uses the
					// bottom one.
					VersionSignature installed = module == FirmwareModule.TOP ? deviceInfo.getTopModuleVersionSignature()
							: deviceInfo.getBottomModuleFirmwareVersionSignature();
					// A module whose installed version is equal to or newer than the file's is
					// skipped.
					if (!installed.IsLessThan(file.getVersionSignature()))
						continue;
					byte[] content;
					try {
						content = file.getContent(ActivityUpdate.this);
					} catch (Exception e) {
						// A content read failure ends the whole loop, and modules already sent
						// stay updated.
						return FirmwareAssetUpdateResult.FILE_NOT_FOUND;
					}
					// The first non-OK response stops the loop, so later modules are not
					// attempted.
					if (commandHelper.updateFirmware(module, content, this) != FirmwareUpdateResponse.OK)
						return FirmwareAssetUpdateResult.GENERIC_FAILURE;
					result = FirmwareAssetUpdateResult.SUCCESS;
				}
				return result;
			} catch (Exception e) {
				// Also catches failures of the device info and hardware queries made before the
				// loop.
				return FirmwareAssetUpdateResult.GENERIC_FAILURE;
			}
		}

		@Override
		protected void onPostExecute(FirmwareAssetUpdateResult result) {
			progressBarUpdate.setVisibility(View.GONE);
			buttonStartUpdate.setEnabled(true);
			switch (result) {
				case SUCCESS:
					textViewUpdateStatus.setText(R.string.activity_update_firmware_done);
					break;
				case NOT_NEEDED:
					textViewUpdateStatus.setText(R.string.activity_update_firmware_not_needed);
					break;
				default:
					textViewUpdateStatus.setText(R.string.activity_update_firmware_failed);
					break;
			}
		}
	}
}
