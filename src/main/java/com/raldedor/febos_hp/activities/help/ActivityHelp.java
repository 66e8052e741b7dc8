/*
 * Shows a bundled HTML help page for a caller-supplied context, first bringing the local help
 * archive up to date when needed. onCreate compares the installed and available help versions from
 * HelpManager. It either runs UpdateHelpTask or goes straight to manageHelpIntent. The task
 * downloads and unzips a new archive into the help location on a background thread, then shows the
 * page, or closes the activity when the update was forced through the FORCE_UPDATE extra. The
 * static helpSource switch decides whether showHelp opens this activity at all.
 */
package com.raldedor.febos_hp.activities.help;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.activities.BaseActivity;
import com.raldedor.febos_hp.framework.help.HelpManager;
import com.raldedor.febos_hp.framework.utilities.DecompressFile;
import com.raldedor.febos_hp.framework.versioning.VersionSignature;
import com.raldedor.febos_hp.framework.webservices.updateservice.UpdateCheckResponse;
import com.raldedor.febos_hp.framework.webservices.updateservice.UpdateService;
import com.raldedor.febos_hp.framework.widget.StatusBar;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

public class ActivityHelp extends BaseActivity {

	/**
	 * Help provider
	 */
	public static final int USE_INTERNAL_HELP = 1;
	public static final int USE_EXTERNAL_HELP = 2;
	/**
	 * Process-wide switch read by showHelp; while it is USE_EXTERNAL_HELP, showHelp starts nothing
	 * and returns false.
	 */
	public static int helpSource = USE_INTERNAL_HELP;
	
	/**
	 * Help update check
	 */
	public enum HelpVersionCheck {
		NOT_INSTALLED,
		CANT_CHECK,
		UPDATED,
		NEED_UPDATE
	}
	/**
	 * Version strings from HelpManager; either may be null, meaning no installed help or no known
	 * update.
	 */
	private String installedHelpVersion;
	private String updatedHelpVersion;
	
	/**
	 * Controls
	 */
	private WebView webViewHelp;
	private ProgressDialog progressDialog;
	private AlertDialog.Builder alertDialog;
	
	/**
	 * Internal used
	 */
	private volatile boolean showAlert;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		((StatusBar)findViewById(R.id.statusBar)).setTitle(getString(R.string.activity_help_title));
		
		// Retrieve controls
		webViewHelp = (WebView)findViewById(R.id.webViewHelp);
		
		// Retrieve installed help version
		installedHelpVersion = HelpManager.getInstalledHelpVersion();
		
		// Retrieve update version
		updatedHelpVersion = HelpManager.getUpdatedHelpVersion();
		
		// Check for new updates
		boolean needUpdate = false;
		// No installed help always forces an update, while a missing update version leaves
		// needUpdate false; a parse failure inside VersionSignature is swallowed and also leaves
		// it false, so the page is shown as is.
		try {
			if (installedHelpVersion != null) {
				if (updatedHelpVersion != null) {
					needUpdate = new VersionSignature(updatedHelpVersion).IsGreaterThan(new VersionSignature(installedHelpVersion));
				}
			} else {
				needUpdate = true;
			}
		} catch (Exception e) {
		}
		
		// Retrieve intent data
		Intent intent = getIntent();
		
		// If forced update -> ignore versions checks
		if ((intent.getStringExtra("FORCE_UPDATE") != null) && (intent.getStringExtra("FORCE_UPDATE").equals("1"))) {
			(new UpdateHelpTask()).execute(new Boolean[] {Boolean.TRUE});
			// A forced update skips manageHelpIntent here; the task's onPostExecute then finishes
			// the activity instead of showing a page.
			return;
		}
		
		// Update or help
		if (needUpdate) {
			// Update
			(new UpdateHelpTask()).execute(new Boolean[] {Boolean.FALSE});
		} else {
			// Show help page
			manageHelpIntent();
		}
	}

	private void manageHelpIntent() {

		// Retrieve intent data
		Intent intent = getIntent();

		// Get help context
		String helpContext = intent.getStringExtra("HELP_CONTEXT");
	
		// Compose loading page
		String localizationPath = "";
		// getDisplayLanguage names the language in the default locale, so only an Italian locale
		// yields "italiano" and picks the "it" folder; any other language falls back to "en".
		Locale local = Locale.getDefault();
		String language = local.getDisplayLanguage();
		if (language.equals("italiano")) {
			localizationPath = "it";
		} else {
			localizationPath = "en";
		}
		
		// Create document path
		String documentPath = HelpManager.getHelpLocation() + "/" + localizationPath + "/" + helpContext + ".html";
		
		// Load content if exists
		File documentFile = new File(documentPath);
		// A missing page leaves the WebView empty rather than failing, e.g. context "setup" under
		// Italian resolves to <help location>/it/setup.html.
		if (documentFile.exists() == true) {
			// Load file content
			webViewHelp.loadUrl("file:///" + documentPath);
		}
	}
	
	public void clickCancel(View view) {
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Any failure while re-showing the pending alert closes the activity rather than leaving
		// it in a broken state.
		try {
			if (alertDialog != null) {
				if (showAlert == true) {
					alertDialog.show();
				}
			}
		} catch (Exception e) {
			finish();
		}
	}
		
	/**
	 * Entry point for other screens: passes helpContext as the HELP_CONTEXT extra that
	 * manageHelpIntent later turns into a file name.
	 */
	public static boolean showHelp(Context context, String helpContext) {
		if (helpSource == USE_INTERNAL_HELP) {
			Intent intent = new Intent(context, ActivityHelp.class);
			intent.putExtra("HELP_CONTEXT", helpContext);
			context.startActivity(intent);
			return true;
		} else {
			return false;
		}
	}
	
	private class UpdateHelpTask extends AsyncTask<Boolean,Void, Boolean> {
		
		/**
		 * Set from the execute argument in doInBackground and read in onPostExecute; AsyncTask
		 * makes the background write visible on the UI thread.
		 */
		private boolean forced = false;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showAlert = false;
			progressDialog = ProgressDialog.show(ActivityHelp.this, getText(R.string.activity_dialog_generic_title), getText(R.string.activity_dialog_wait), true);

		}
		@Override
		protected Boolean doInBackground(Boolean... params) {
			
			// Start update procedure
			try {
				
				// Set forced processing
				forced = params[0];
				
				// Create update data request
				Thread.currentThread().setName("UpdateHelpTask");
				// The installed version is sent as part of the identifier, with "0.0.0" when
				// nothing is installed, so the service always receives a version.
				String installedSoftwareId = "ELIOS4YOU_HELP." + (installedHelpVersion == null ? "0.0.0" : installedHelpVersion);
				
				// Check for updates
				UpdateService updateService = new UpdateService(ActivityHelp.this);
				UpdateCheckResponse response = updateService.updateAvailable(installedSoftwareId);
				
				// Update archive path
				String zipPath = HelpManager.getHelpLocation() + "/SOLARAPP_HELP.zip";
				
				// If update available download it
				if (response.isNeedUpdate() || forced) {

					// Remove current archive if exists
					File oldArchive = new File(zipPath);
					// The old archive is deleted first because the stream below opens in append
					// mode; without the delete, new bytes would be added after a previous
					// download.
					if (oldArchive.exists()) oldArchive.delete();
					
					// Download package
					byte[] data = updateService.downloadPackageToBytes(response.getNewVersionSignature());
					
					// Write package to file
					FileOutputStream outputStream = new FileOutputStream(new File(zipPath), true); 
					try {
						outputStream.write(data);
						outputStream.flush();
					} finally {
						outputStream.close();
					}
					
					// Unzip data into target
					File source = new File(zipPath);
					// Extracts into the help location itself, so the unpacked files take the place
					// of the previous help folders.
					DecompressFile decompressFile = new DecompressFile(source.getAbsolutePath(), HelpManager.getHelpLocation() + "/");
					
					// Unzip help archive
					decompressFile.unzip();

					
					// Signal ok
					return true;

				} else {
					
					// No update needed
					return false;
				}
			} catch (Exception e) {
			}
			
			// Nothing to do - fall thru
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			
			// Any exception in doInBackground still reaches here with forced already set, so a
			// forced run ends the activity even when the download failed.
			if (forced) {

				// Force activity finish
				finish();
				
			} else {
				
				// Show the help page, updated or not
				manageHelpIntent();
			}
		}
	}

}
