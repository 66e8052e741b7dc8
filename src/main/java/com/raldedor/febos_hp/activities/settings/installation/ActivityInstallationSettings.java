/*
 * Shows the installation preference list and opens a separate screen when one of six preference
 * keys is tapped; each click listener starts its activity and returns false. clickBack closes the
 * screen. The inner EnableDisableModbusSlaveTask sends a slave state of 1 or 0 through the
 * device's command helper on a background thread. It shows a wait dialog meanwhile and offers a
 * retry prompt after a failure.
 */
package com.raldedor.febos_hp.activities.settings.installation;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.view.View;

import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.activities.BasePreferenceActivity;
import com.raldedor.febos_hp.framework.remotedevice.DeviceManager;

public class ActivityInstallationSettings extends BasePreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences are loaded before the findPreference calls below. Each key looked up
        // there must exist in this resource, because findPreference returns null for an unknown
        // key and the listener call would then fail.
        addPreferencesFromResource(R.xml.preferences_installation);
        setContentView(R.layout.activity_settings_main);
        setStatusBarTitle((String) getText(R.string.activity_main_menu_implant_configuration_title));

        findPreference("energy_parameters").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                startActivity(new Intent(ActivityInstallationSettings.this, ActivitySIPCountrySelection.class));
                // Returning false reports the click as not handled by this listener.
                return false;
            }
        });

        findPreference("energy_counters_preference").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                startActivity(new Intent(getBaseContext(), ActivityEnergyCounters.class));
                return false;
            }
        });

        findPreference("data_erase_db").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                startActivity(new Intent(getBaseContext(), ActivityClearRemoteDatabase.class));
                return false;
            }
        });

        findPreference("clock_sync").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                startActivity(new Intent(getBaseContext(), ActivityClockSynchronization.class));
                return false;
            }
        });

        findPreference("alarms").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                startActivity(new Intent(getBaseContext(), ActivityAlarmSettings.class));
                return false;
            }
        });

        findPreference("withdrawn_alarm").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                startActivity(new Intent(getBaseContext(), ActivityWithdrawnAlarm.class));
                return false;
            }
        });
    }

    /**
     * Matches the public void method(View) form used for onClick handlers declared in a layout,
     * and only ends the activity.
     */
    public void clickBack(View view) {
        finish();
    }

    /**
     * Runs one write of the Modbus slave state. The Boolean parameter picks 1 for true or 0 for
     * false, and the Boolean result says whether the call finished without an exception.
     */
    private class EnableDisableModbusSlaveTask extends AsyncTask<Boolean, Void, Boolean> {

        private ProgressDialog progressDialog;
        /**
         * Filled in doInBackground so that the retry button can start a new task with the same
         * value.
         */
        private boolean param;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the UI thread before the background work, with an indeterminate indicator.
            // onPostExecute dismisses it whether the write worked or not.
            progressDialog = ProgressDialog.show(ActivityInstallationSettings.this, getText(R.string.activity_dialog_generic_title), getText(R.string.activity_dialog_wait), true);
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {

            param = params[0]; // Need to save the parameter to allow retry

            // Any exception from the device call, of any type, becomes a false result instead of
            // being passed on.
            try {
                if (params[0] == true) {
                    DeviceManager.getRemoteDevice().getCommandHelper().setModBusSlaveState(1);
                } else {
                    DeviceManager.getRemoteDevice().getCommandHelper().setModBusSlaveState(0);
                }
            } catch (Exception e) {
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progressDialog.dismiss();

            // On failure a non-cancelable dialog offers a retry. Yes starts a fresh task, because
            // an AsyncTask instance can run only once. No has no listener and just closes the
            // dialog.
            if (result == false) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityInstallationSettings.this);
                builder.setCancelable(false);
                builder.setMessage(getText(R.string.activity_writing_failed_retry));
                builder.setPositiveButton(getText(R.string.activity_dialog_yes), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new EnableDisableModbusSlaveTask().execute(param);
                    }
                });
                builder.setNegativeButton(getText(R.string.activity_dialog_no), null);
                builder.show();
            }
        }
    }
}
