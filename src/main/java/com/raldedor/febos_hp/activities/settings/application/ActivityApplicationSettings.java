/*
 * Builds the application settings screen from a preferences resource and attaches handlers to its
 * entries: USB logging, log and help viewers, full reset, CSV export, cloud backup, database
 * restore, data publication and the two cloud connection screens. Several entries refuse to act
 * while demo mode is on, showing a notice through one AlertDialog.Builder that the handlers reuse
 * and overwrite. A full reset first shows a progress dialog and records the chosen action. It then
 * starts a half-second timer whose onFinish performs the erase and runs ExitApplicationTask.
 * Longer jobs such as CSV export run as AsyncTasks that block the screen with their own progress
 * dialogs.
 */
package com.raldedor.febos_hp.activities.settings.application;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.View;

import com.raldedor.febos_hp.FebosHpApplication;
import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.activities.ActivitiesManager;
import com.raldedor.febos_hp.activities.BasePreferenceActivity;
import com.raldedor.febos_hp.activities.analysis.ActivityAnalysis;
import com.raldedor.febos_hp.activities.backup.ActivityBackupMenu;
import com.raldedor.febos_hp.activities.fourcloud.application.Activity4CloudConfiguration;
import com.raldedor.febos_hp.activities.help.ActivityHelp;
import com.raldedor.febos_hp.activities.log.ActivityLog;
import com.raldedor.febos_hp.activities.startup.ActivityStartupCheck;
import com.raldedor.febos_hp.data.DataBase;
import com.raldedor.febos_hp.framework.remotedevice.DeviceManager;
import com.raldedor.febos_hp.framework.utilities.LogBridge;
import com.raldedor.febos_hp.framework.wifi.WiFiConfigurationManager;

import java.io.File;

public class ActivityApplicationSettings extends BasePreferenceActivity {

    /**
     * Shared by all handlers; onDestroy dismisses whatever progressDialog still holds.
     */
    private ProgressDialog progressDialog = null;
    /**
     * One builder is reused by every handler, and each use overwrites the message and, in most
     * handlers, both buttons, so that settings from an earlier dialog don't carry over.
     */
    private AlertDialog.Builder alertDialog = null;

    /**
     * Fires once, 500 ms after start, on the UI thread; its onFinish reads action to choose the
     * work.
     */
    private CountDownTimer timerDoAction;
    /**
     * Names the job the timer will run; an empty or unknown value makes onFinish do nothing.
     */
    private String action = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_application);

        setContentView(R.layout.activity_settings_main);
        setStatusBarTitle((String) getText(R.string.activity_main_menu_app_configuration_title));

        alertDialog = new AlertDialog.Builder(this);

        // The half-second delay lets the progress dialog shown just before start() appear before
        // eraseAll or clearDb keep the UI thread busy.
        timerDoAction = new CountDownTimer(500, 500) {

            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {

                // A full reset erases first and then closes the application through
                // ExitApplicationTask; clearing only the database leaves the app running.
                if (action.equals("app_reset_all")) {
                    eraseAll();
                    new ExitApplicationTask().execute();
                } else if (action.equals("app_reset_db")) {
                    clearDb();
                }
            }
        };

        CheckBoxPreference usbLogActive = ((CheckBoxPreference) findPreference("usbLogActive"));
        usbLogActive.setChecked(LogBridge.isUsbLogEnabled());
        // The new value is passed to LogBridge and also kept in local settings; returning true
        // lets the checkbox accept the change.
        usbLogActive.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object changeValue) {

                Boolean value = (Boolean) changeValue;
                LogBridge.setUsbLogEnabled(value);
                FebosHpApplication.getInstance().getLocalSettings().setUsbLogActive(value);

                return true;
            }
        });

        findPreference("viewLog").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {

                Intent viewLogIntent = new Intent(getBaseContext(),
                        ActivityLog.class);
                startActivity(viewLogIntent);
                return false;
            }
        });

        findPreference("update_help").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {

                Intent updateHelpIntent = new Intent(ActivityApplicationSettings.this,
                        ActivityHelp.class);
                updateHelpIntent.putExtra("FORCE_UPDATE", "1");
                startActivity(updateHelpIntent);
                return false;
            }
        });

        findPreference("app_reset_all").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {

                // Demo mode blocks the reset. setNegativeButton(null, null) removes a Cancel
                // button left on the shared builder by an earlier dialog.
                if (FebosHpApplication.getInstance().getLocalSettings().getDemoModeEnabled()) {
                    alertDialog.setMessage(getText(R.string.activity_settings_application_demo_mode_active));
                    alertDialog.setPositiveButton(getText(R.string.activity_dialog_ok), null);
                    alertDialog.setNegativeButton(null, null);
                    alertDialog.show();
                    return true;
                }

                // confirmation

                alertDialog.setMessage(getText(R.string.activity_settings_application_data_and_reset_message_confirmation));
                // Back and outside taps cannot dismiss the confirmation, so the user must choose
                // OK or Cancel.
                alertDialog.setCancelable(false);

                alertDialog.setPositiveButton(getText(R.string.activity_dialog_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // ok, user want to delete db and reset all

                        action = "app_reset_all";
                        // The progress dialog is kept in the field so that onDestroy can dismiss
                        // it if the activity ends during the reset; the timer then runs the erase.
                        progressDialog = ProgressDialog.show(ActivityApplicationSettings.this, getText(R.string.activity_dialog_generic_title),
                                getText(R.string.activity_settings_application_data_and_reset_message_deleting), true);
                        timerDoAction.start();
                    }
                });
                alertDialog.setNegativeButton(getText(R.string.activity_dialog_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // cancel the dialog
                    }
                });
                alertDialog.show();
                return false;
            }
        });

        findPreference("export_data").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {

                if (FebosHpApplication.getInstance().getLocalSettings().getDemoModeEnabled()) {
                    alertDialog.setMessage(getText(R.string.activity_settings_application_demo_mode_active));
                    alertDialog.setPositiveButton(getText(R.string.activity_dialog_ok), null);
                    alertDialog.setNegativeButton(null, null);
                    alertDialog.show();
                    return false;
                }

                // The folder from local settings may be null or empty; CsvDataExportTask then
                // falls back to a fixed storage path.
                new CsvDataExportTask().execute(FebosHpApplication.getInstance().getLocalSettings().getDataExportFolder());
                return true;
            }
        });

        // The backup menu opens without the demo-mode check used by the neighbouring entries.
        findPreference("cloud_backup").setOnPreferenceClickListener(preference -> {
            Intent updateHelpIntent = new Intent(getBaseContext(),
                    ActivityBackupMenu.class);
            startActivity(updateHelpIntent);
            return false;
        });

        Preference restorePreference = findPreference("restore_db");
        // The restore entry is looked up and given a handler only when the loaded preferences
        // contain it.
        if (restorePreference != null) {
            restorePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    // The remote device is disconnected and stops updating before the database
                    // copy, then restarted. On an exception the device is started again and the
                    // error is shown to the user.
                    try {
                        DeviceManager.getRemoteDevice().disconnect();
                        DeviceManager.getRemoteDevice().stopUpdating();

                        DataBase.getInstance().copyDatabase(getApplicationContext());

                        DeviceManager.startRemoteDevice();
                        DeviceManager.getRemoteDevice().startUpdating();
                    } catch (Exception e) {
                        e.printStackTrace();
                        try {
                            DeviceManager.startRemoteDevice();
                            DeviceManager.getRemoteDevice().startUpdating();
                        } catch (Exception restartException) {
                            restartException.printStackTrace();
                        }
                        alertDialog.setMessage(e.toString());
                        alertDialog.setPositiveButton(getText(R.string.activity_dialog_ok), null);
                        alertDialog.setNegativeButton(null, null);
                        alertDialog.show();
                        return false;
                    }
                    return true;
                }
            });
        }

        Preference dataPublication = findPreference("data_publication");
        dataPublication.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {

                if (FebosHpApplication.getInstance().getLocalSettings().getDemoModeEnabled()) {
                    alertDialog.setMessage(getResources().getText(R.string.activity_settings_application_demo_mode_active));
                    alertDialog.setPositiveButton(getResources().getText(R.string.activity_dialog_ok), null);
                    alertDialog.setNegativeButton(null, null);
                    alertDialog.show();
                    return true;
                }

                Intent dataPublicationIntent = new Intent(getBaseContext(),
                        ActivityDataPublication.class);
                startActivity(dataPublicationIntent);
                return false;
            }
        });

        // 4 cloud preferences

        Preference preferences4CloudMobileModeActive = (Preference) findPreference("4_cloud_mobile_mode");
        preferences4CloudMobileModeActive.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {

                if (FebosHpApplication.getInstance().getLocalSettings().getDemoModeEnabled()) {
                    alertDialog.setMessage(getText(R.string.activity_settings_application_demo_mode_active));
                    alertDialog.show();
                    return false;
                }

                Intent intent4cloudConfiguration = new Intent(getBaseContext(),
                        Activity4CloudConfiguration.class);
                startActivity(intent4cloudConfiguration);
                return false;
            }
        });

        Preference preferences4CloudMobileSetSecurityPin = (Preference) findPreference("4_cloud_mobile_set_security_pin");
        preferences4CloudMobileSetSecurityPin.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {

                // Unlike the cloud configuration entry above, the PIN screen opens even in demo
                // mode; the intent is built with the application instance as its context.
                Intent intentPin = new Intent(FebosHpApplication.getInstance(),
                        Activity4CloudPin.class);
                startActivity(intentPin);
                return false;
            }
        });
    }

    public void clickBack(View view) {

        finish();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Dismisses a reset progress dialog that is still showing so it does not outlive this
        // activity's window. Dialogs held by the AsyncTasks live in their own fields and are not
        // touched here.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void clearDb() {

        // Data collection is paused while the database is erased and resumed afterwards, then the
        // reset progress dialog is closed. progressDialog must already be set, as the reset
        // handler does before starting the timer.
        DeviceManager.getRemoteDevice().stopUpdating();

        DataBase.getInstance().eraseData();

        DeviceManager.getRemoteDevice().startUpdating();

        progressDialog.dismiss();
    }

    private void eraseAll() {

        // Steps run in this order: the device link is dropped and local settings are cleared. Then
        // both Wi-Fi configurations are recreated and saved, the active one with no remote device
        // address. Only after that is the database emptied through clearDb.
        DeviceManager.getRemoteDevice().disconnect();

        FebosHpApplication.getInstance().getLocalSettings().clear();

        WiFiConfigurationManager.getActiveWifiConfiguration().create();
        WiFiConfigurationManager.getActiveWifiConfiguration().setRemoteDeviceAddress(null);
        WiFiConfigurationManager.getActiveWifiConfiguration().save(getApplicationContext());

        WiFiConfigurationManager.getWifiConfigurationEdit().create();
        WiFiConfigurationManager.getWifiConfigurationEdit().save(getApplicationContext());

        clearDb();

        progressDialog.dismiss();
    }

    /**
     * Its own progressDialog field hides the activity's field, so onDestroy does not dismiss this
     * dialog; onPostExecute dismisses it before finishing.
     */
    private class ExitApplicationTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            // Sets the exitApplicationOnDestroy flag inherited from BasePreferenceActivity before
            // the exit work starts.
            exitApplicationOnDestroy = true;

            progressDialog = ProgressDialog.show(ActivityApplicationSettings.this,
                    getText(R.string.activity_dialog_generic_title), getText(R.string.activity_dialog_exit_application),
                    true);
        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);

            progressDialog.dismiss();
            finish();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Disposes the application and asks ActivitiesManager to finish activities, passing
            // this one, off the UI thread. The 1.5 s sleep keeps the exit dialog up before
            // onPostExecute closes this screen.
            FebosHpApplication.getInstance().dispose();
            ActivitiesManager.getInstance().finishActivities(ActivityApplicationSettings.this);

            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
            }

            return null;
        }
    }

    /**
     * Switches demo mode to params[0] in the background, then restarts the remote device and
     * clears its data collectors. Afterwards, if demo mode is now off, the device configuration is
     * invalidated and ActivityStartupCheck picks the screen to show. In both cases the analysis
     * view is flagged for an update.
     */
    private class DemoModeTask extends AsyncTask<Boolean, Void, Void> {

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            progressDialog = ProgressDialog.show(ActivityApplicationSettings.this, getText(R.string.activity_dialog_generic_title),
                    getText(R.string.activity_dialog_wait), true);
        }

        @Override
        protected void onPostExecute(Void unused) {

            super.onPostExecute(unused);

            if (FebosHpApplication.getInstance().getLocalSettings().getDemoModeEnabled() == false) {

                DeviceManager.getDeviceConfiguration().invalidate();

                ActivityStartupCheck.activateCorrectActivity(ActivityApplicationSettings.this);
            }

            ActivityAnalysis.updateViewRequest = true;

            progressDialog.dismiss();
            finish();
        }

        @Override
        protected Void doInBackground(Boolean... params) {

            FebosHpApplication.getInstance().getLocalSettings().setDemoModeEnabled(params[0]);

            // A failure while restarting or clearing collectors is only printed, so onPostExecute
            // still runs and closes the screen.
            DeviceManager.stopRemoteDevice();
            try {

                DeviceManager.startRemoteDevice();
                DeviceManager.getRemoteDevice().clearDataCollectors();

            } catch (Exception e) {

                e.printStackTrace();
            }

            return null;
        }
    }

    private class CsvDataExportTask extends AsyncTask<String, Void, String> {

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            progressDialog = ProgressDialog.show(ActivityApplicationSettings.this, getText(R.string.activity_dialog_generic_title),
                    getText(R.string.activity_dialog_wait), true);
        }

        @Override
        protected void onPostExecute(String msg) {

            super.onPostExecute(msg);

            progressDialog.dismiss();

            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(ActivityApplicationSettings.this);
            alertBuilder.setMessage(msg);
            alertBuilder.setPositiveButton(getText(R.string.activity_dialog_ok), null);
            alertBuilder.show();
        }

        @Override
        protected String doInBackground(String... params) {

            File sdCardFolder = null;
            String errorMessage = null;

            String folderPath = params[0];
            try {
                // A null or empty setting uses /mnt/extsd when it exists, otherwise /mnt/sdcard;
                // any other value is used as given.
                if (folderPath == null || folderPath.isEmpty()) {

                    sdCardFolder = new File("/mnt/extsd");
                    if (!sdCardFolder.exists()) {
                        sdCardFolder = new File("/mnt/sdcard");
                    }

                } else {
                    sdCardFolder = new File(folderPath); // custom
                }

                // The file is always energy_data.csv inside the chosen folder; for example,
                // "/storage/exports" gives "/storage/exports/energy_data.csv".
                String exportFileName = sdCardFolder.getAbsolutePath() + "/energy_data.csv";
                DataBase.getInstance().exportData(exportFileName, getApplicationContext());
                // The placeholder %1$ in the success text is replaced literally with the file
                // path, without String.format.
                return ((String) getText(R.string.activity_settings_application_data_export_result_ok)).replace("%1$", exportFileName);

            } catch (Exception e) {

                // Any exception during export becomes the failure text plus the exception message,
                // which onPostExecute shows in a dialog just like the success text.
                errorMessage = getText(R.string.activity_settings_application_data_export_result_ko) + ": " + e.getMessage();
            }

            return errorMessage;
        }
    }
}
