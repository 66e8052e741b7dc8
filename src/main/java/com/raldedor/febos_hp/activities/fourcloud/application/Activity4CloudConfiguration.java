/*
 * Lets the user pick the relay connection mode of the active WiFi configuration: always off,
 * automatic or always on. onCreate binds the three radio buttons and starts
 * ReadRelayConfiguration, which reads the stored mode on a background thread and checks the
 * matching button in onPostExecute. clickOk starts WriteRelayConfiguration, which stores the
 * checked mode, makes sure the device has a PIN of at least 10000, saves the configuration and
 * restarts the remote device. Both tasks show a progress dialog while they run, and the radio
 * buttons must be bound before either task reaches them.
 */
package com.raldedor.febos_hp.activities.fourcloud.application;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;

import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.activities.BaseActivity;
import com.raldedor.febos_hp.activities.wizard.ActivityWiFiWizardIndirectSendAndVerify;
import com.raldedor.febos_hp.framework.remotedevice.DeviceManager;
import com.raldedor.febos_hp.framework.remotedevice.connectivity.RelayConnectionMode;
import com.raldedor.febos_hp.framework.utilities.LogBridge;
import com.raldedor.febos_hp.framework.wifi.WiFiConfigurationManager;
import com.raldedor.febos_hp.framework.wifi.WifiConnectionType;

import java.net.ConnectException;

public class Activity4CloudConfiguration extends BaseActivity {
    /**
     * Used for logging.
     */
    private static final String TAG = "Activity4CloudConfiguration";
    /**
     * The views of this activity; the background tasks read and set them.
     */
    private RadioButton radioButton4CloudConnectionAlwaysOff;
    private RadioButton radioButton4CloudConnectionAuto;
    private RadioButton radioButton4CloudConnectionAlwaysOn;

    public Activity4CloudConfiguration() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_4_cloud_configuration);
        this.setStatusBarTitle(this.getText(R.string.activity_4_cloud_connection_title));
        // The buttons are looked up after setContentView because findViewById searches the
        // inflated layout; they must be assigned before the read task started below reaches
        // onPostExecute, which checks and disables them.
        radioButton4CloudConnectionAlwaysOff = (RadioButton)this.findViewById(R.id.radioButton4CloudConnectionAlwaysOff);
        radioButton4CloudConnectionAuto = (RadioButton)this.findViewById(R.id.radioButton4CloudConnectionAuto);
        radioButton4CloudConnectionAlwaysOn = (RadioButton)this.findViewById(R.id.radioButton4CloudConnectionAlwaysOn);
        Activity4CloudConfiguration.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        (new Activity4CloudConfiguration.ReadRelayConfiguration()).execute(new Void[0]);
    }

    /**
     * A fresh task is created on each click because an AsyncTask instance can be executed only
     * once; pressing OK again after a failed restart runs the whole write sequence again.
     */
    public void clickOk(View view) {
        (new Activity4CloudConfiguration.WriteRelayConfiguration()).execute(new Void[0]);
    }

    /**
     * Closes the screen without touching the stored configuration or the device.
     */
    public void clickCancel(View view) {
        Activity4CloudConfiguration.this.finish();
    }

    /**
     * Carries the mode read in the background to onPostExecute, where a null holder selects the
     * failure dialogs instead of checking a button.
     */
    private class RelayConnectionConfiguration {
        public RelayConnectionMode relayConnectionMode;

        private RelayConnectionConfiguration() {
        }
    }

    /**
     * Writes the selected mode and PIN, saves and restarts the device; the Boolean result is true
     * unless startRemoteDevice throws.
     */
    private class WriteRelayConfiguration extends AsyncTask<Void, Void, Boolean> {
        private ProgressDialog progressDialog;

        private WriteRelayConfiguration() {
        }

        @Override protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(Activity4CloudConfiguration.this, Activity4CloudConfiguration.this.getText(R.string.activity_dialog_generic_title), Activity4CloudConfiguration.this.getText(R.string.activity_dialog_wait), true);
        }

        /**
         * The activity closes only when the device restarted; otherwise it stays open so OK can be
         * pressed again.
         */
        @Override protected void onPostExecute(Boolean results) {
            super.onPostExecute(results);
            progressDialog.dismiss();
            if(results) {
                Activity4CloudConfiguration.this.finish();
            }
        }

        @Override protected Boolean doInBackground(Void... arguments) {
            Boolean bSuccess = true;
            // The three checks are independent and each overwrites the stored mode, so the last
            // checked button in this order wins; if none is checked, the stored mode is left as it
            // was.
            if(radioButton4CloudConnectionAlwaysOn.isChecked()) {
                WiFiConfigurationManager.getActiveWifiConfiguration().setRelayConnectionMode(RelayConnectionMode.ALWAYS_ON);
            }

            if(radioButton4CloudConnectionAlwaysOff.isChecked()) {
                WiFiConfigurationManager.getActiveWifiConfiguration().setRelayConnectionMode(RelayConnectionMode.ALWAYS_OFF);
            }

            if(radioButton4CloudConnectionAuto.isChecked()) {
                WiFiConfigurationManager.getActiveWifiConfiguration().setRelayConnectionMode(RelayConnectionMode.AUTO);
            }

            try {
                // The PIN is read from the device and kept if its numeric value is at least 10000;
                // a value below that, such as 42, is replaced by a random one from
                // getRandomInteger(10000, 99999).
                String pin = null;
                try {
                    pin = DeviceManager.getRemoteDevice().getCommandHelper().getParameter("PIN");
                    if (Long.valueOf(pin) < 10000) {
                        pin = String.valueOf(ActivityWiFiWizardIndirectSendAndVerify.getRandomInteger(10000, 99999));
                    }
                } catch (Exception e) {
                    // Any failure while reading or parsing, for instance a non-numeric PIN making
                    // Long.valueOf throw NumberFormatException, also yields a random PIN, which is
                    // written to the device at once.
                    pin = String.valueOf(ActivityWiFiWizardIndirectSendAndVerify.getRandomInteger(10000, 99999));
                    DeviceManager.getRemoteDevice().getCommandHelper().setParameter("PIN", pin);
                }

                // Written again in every path so the device and the saved configuration hold the
                // same value; a ConnectException from either write skips setDeviceCheckPin and is
                // only logged.
                DeviceManager.getRemoteDevice().getCommandHelper().setParameter("PIN", pin);
                WiFiConfigurationManager.getActiveWifiConfiguration().setDeviceCheckPin(pin);
            } catch (ConnectException e) {
                LogBridge.d(TAG, e.getMessage());
            }

            // Saving happens even when the PIN could not be written, so the chosen mode is
            // persisted while setDeviceCheckPin may have been skipped.
            WiFiConfigurationManager.getActiveWifiConfiguration().save(Activity4CloudConfiguration.this.getApplicationContext());

            // The device is restarted after saving so that it runs with the saved configuration.
            // A start failure is logged and the task reports failure.
            DeviceManager.stopRemoteDevice();
            try {
                DeviceManager.startRemoteDevice();
            } catch (Exception e) {
                LogBridge.d(TAG, e.getMessage());
                bSuccess = false;
            }
            return bSuccess;
        }
    }

    /**
     * Reads the stored relay mode from the active configuration without contacting the device,
     * pausing 500 ms per pass, and returns it wrapped in a RelayConnectionConfiguration.
     */
    private class ReadRelayConfiguration extends AsyncTask<Void, Void, Activity4CloudConfiguration.RelayConnectionConfiguration> {
        private static final long MAX_ATTEMPS = 4L;
        private ProgressDialog progressDialog;

        private ReadRelayConfiguration() {
        }

        @Override protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(Activity4CloudConfiguration.this, Activity4CloudConfiguration.this.getText(R.string.activity_dialog_generic_title), Activity4CloudConfiguration.this.getText(R.string.activity_dialog_wait), true);
        }

        @Override protected Activity4CloudConfiguration.RelayConnectionConfiguration doInBackground(Void... arguments) {
            long counter = 0L;
            Activity4CloudConfiguration.RelayConnectionConfiguration relayConnectionConfiguration = null;
            // The condition allows passes with counter 0 through 4, but the holder is non-null
            // after the first pass, so the loop reads once, sleeps once and exits; an interrupt
            // during the sleep breaks out with the holder already filled.
            while (relayConnectionConfiguration == null && counter <= 4L) {
                relayConnectionConfiguration = new Activity4CloudConfiguration.RelayConnectionConfiguration();
                relayConnectionConfiguration.relayConnectionMode = WiFiConfigurationManager.getActiveWifiConfiguration().getRelayConnectionMode();
                ++counter;
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                    break;
                }
            }
            return relayConnectionConfiguration;
        }

        @Override protected void onPostExecute(Activity4CloudConfiguration.RelayConnectionConfiguration results) {
            super.onPostExecute(results);
            progressDialog.dismiss();
            // Failure path: the dialog cannot be cancelled, so the user must answer, and its
            // choices depend on whether the stored mode is still something other than always off.
            if(results == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Activity4CloudConfiguration.this);
                builder.setCancelable(false);
                // With relay enabled, Yes switches the stored mode to always off and restarts the
                // device, closing the screen only if the restart succeeds; No just closes the
                // screen.
                if(WiFiConfigurationManager.getActiveWifiConfiguration().getRelayConnectionMode() != RelayConnectionMode.ALWAYS_OFF) {
                    builder.setMessage(Activity4CloudConfiguration.this.getText(R.string.activity_settings_realy_configuration_reading_failed_disable_force_relay));
                    builder.setPositiveButton(Activity4CloudConfiguration.this.getText(R.string.activity_dialog_yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Same save-and-restart sequence as WriteRelayConfiguration; on a
                            // start failure the activity stays open.
                            WiFiConfigurationManager.getActiveWifiConfiguration().setRelayConnectionMode(RelayConnectionMode.ALWAYS_OFF);
                            WiFiConfigurationManager.getActiveWifiConfiguration().save(Activity4CloudConfiguration.this.getApplicationContext());
                            DeviceManager.stopRemoteDevice();
                            try {
                                DeviceManager.startRemoteDevice();
                            } catch (Exception e) {
                                LogBridge.d(TAG, e.getMessage());
                                return;
                            }

                            Activity4CloudConfiguration.this.finish();
                        }
                    });
                    builder.setNegativeButton(Activity4CloudConfiguration.this.getText(R.string.activity_dialog_no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Activity4CloudConfiguration.this.finish();
                        }
                    });
                } else {
                    // With relay already off, Yes starts a new read task, a new instance since a
                    // finished task cannot be re-executed, and No closes the screen.
                    builder.setMessage(Activity4CloudConfiguration.this.getText(R.string.activity_reading_failed_retry));
                    builder.setPositiveButton(Activity4CloudConfiguration.this.getText(R.string.activity_dialog_yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            (new Activity4CloudConfiguration.ReadRelayConfiguration()).execute(new Void[0]);
                        }
                    });
                    builder.setNegativeButton(Activity4CloudConfiguration.this.getText(R.string.activity_dialog_no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Activity4CloudConfiguration.this.finish();
                        }
                    });
                }

                builder.show();
            } else {
                // Checks the button that matches the stored mode; a mode not listed here leaves
                // every button as the layout set it.
                switch(results.relayConnectionMode) {
                    case ALWAYS_OFF:
                        radioButton4CloudConnectionAlwaysOff.setChecked(true);
                        break;
                    case ALWAYS_ON:
                        radioButton4CloudConnectionAlwaysOn.setChecked(true);
                        break;
                    case AUTO:
                        radioButton4CloudConnectionAuto.setChecked(true);
                }
            }

            // Runs after both the success and the failure branch, so the failure dialog and this
            // one can appear together: for any connection type other than INDIRECT only always off
            // may be chosen, so it is forced on, the other two buttons and the OK view are
            // disabled, and a cancellable dialog explains why.
            if(WiFiConfigurationManager.getActiveWifiConfiguration().getConnectionType() != WifiConnectionType.INDIRECT) {
                radioButton4CloudConnectionAlwaysOn.setChecked(false);
                radioButton4CloudConnectionAlwaysOn.setEnabled(false);
                radioButton4CloudConnectionAuto.setChecked(false);
                radioButton4CloudConnectionAuto.setEnabled(false);
                radioButton4CloudConnectionAlwaysOff.setChecked(true);
                radioButton4CloudConnectionAlwaysOff.setEnabled(true);
                Activity4CloudConfiguration.this.findViewById(R.id.textViewButtonOk).setEnabled(false);
                AlertDialog.Builder builder = new AlertDialog.Builder(Activity4CloudConfiguration.this);
                builder.setCancelable(true);
                builder.setMessage(Activity4CloudConfiguration.this.getText(R.string.activity_4_cloud_connection_mode_summary));
                builder.setPositiveButton(Activity4CloudConfiguration.this.getText(R.string.activity_dialog_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                builder.show();
            }
        }
    }
}
