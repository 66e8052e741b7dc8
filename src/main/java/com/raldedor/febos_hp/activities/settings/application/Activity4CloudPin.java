/*
 * Lets the user view and change a five-digit PIN for the relay connection. On creation a
 * background task reads the PIN text stored in the active Wi-Fi configuration and fills the text
 * field when it is valid. The OK button starts a second task that checks the typed value and sends
 * it to the remote device as the "PIN" parameter, retrying on connection errors. Once the device
 * has accepted it, the task stores the PIN and restarts the remote device. Both tasks rely on
 * isValidPin, which turns any text into either an accepted PIN or 0, and both block the screen
 * with a progress dialog while they work.
 */
package com.raldedor.febos_hp.activities.settings.application;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.activities.BaseActivity;
import com.raldedor.febos_hp.framework.remotedevice.DeviceManager;
import com.raldedor.febos_hp.framework.remotedevice.connectivity.RelayConnectionMode;
import com.raldedor.febos_hp.framework.wifi.WiFiConfigurationManager;

import java.net.ConnectException;

public class Activity4CloudPin extends BaseActivity {

    /**
     * Filled by the read task from the stored PIN and read back by the write task in its
     * onPreExecute, so the write task sends whatever the field holds when OK is pressed.
     */
    private EditText editTextRelayConnectionPin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_4_cloud_security_pin);
        editTextRelayConnectionPin = (EditText) findViewById(R.id.editTextRelayConnectionPin);
        // Keeps the soft keyboard closed when the screen opens, while the read task fills the
        // field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // The stored PIN is loaded right after the layout is set, because the read task's
        // onPostExecute writes into editTextRelayConnectionPin.
        new ReadRelayConfiguration().execute();
    }

    public void clickOk(View view) {

        // An AsyncTask instance runs only once, so each OK press builds a new task; input
        // validation happens in its onPreExecute on the UI thread.
        new WriteRelayConfiguration().execute();
    }

    private class ReadRelayConfiguration extends AsyncTask<Void, Void, RelayConnectionConfiguration> {

        /**
         * Attempts are counted from 0 and compared with <=, so up to five passes (0 through 4) are
         * allowed.
         */
        private static final long MAX_ATTEMPS = 4;
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            progressDialog = ProgressDialog.show(Activity4CloudPin.this, getText(R.string.activity_dialog_generic_title),
                    getText(R.string.activity_dialog_wait), true);
        }

        @Override
        protected void onPostExecute(RelayConnectionConfiguration relayConnectionConfiguration) {

            super.onPostExecute(relayConnectionConfiguration);
            progressDialog.dismiss();

            // Null means no configuration came back, and the choice offered depends on the relay
            // mode. If relaying may be used, the user can switch it to ALWAYS_OFF, which saves the
            // setting and restarts the remote device before closing. If relaying is already off,
            // the user can retry the read or leave.
            if (relayConnectionConfiguration == null) {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(Activity4CloudPin.this);
                alertBuilder.setCancelable(false);

                if (WiFiConfigurationManager.getActiveWifiConfiguration().getRelayConnectionMode() != RelayConnectionMode.ALWAYS_OFF) {
                    alertBuilder.setMessage(getText(R.string.activity_settings_realy_configuration_reading_failed_disable_force_relay));
                    alertBuilder.setPositiveButton(getText(R.string.activity_dialog_yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // The new mode is saved before the device is stopped and started
                            // again; any failure of the restart is swallowed and the screen still
                            // closes.
                            WiFiConfigurationManager.getActiveWifiConfiguration().setRelayConnectionMode(RelayConnectionMode.ALWAYS_OFF);
                            WiFiConfigurationManager.getActiveWifiConfiguration().save(getApplicationContext());
                            DeviceManager.stopRemoteDevice();
                            try {
                                DeviceManager.startRemoteDevice();
                            } catch (Exception e) {
                            }
                            finish();
                        }
                    });
                    alertBuilder.setNegativeButton(getText(R.string.activity_dialog_no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            finish();
                        }
                    });
                } else {
                    alertBuilder.setMessage(getText(R.string.activity_reading_failed_retry));
                    alertBuilder.setPositiveButton(getText(R.string.activity_dialog_yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // A finished AsyncTask cannot be executed again, so a retry needs a
                            // fresh instance.
                            new ReadRelayConfiguration().execute();
                        }
                    });
                    alertBuilder.setNegativeButton(getText(R.string.activity_dialog_no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            finish();
                        }
                    });
                }
                alertBuilder.show();
            } else {
                // isValidPin returns 0 for missing or malformed text, so in that case the field
                // keeps what the layout put there.
                if (relayConnectionConfiguration.checkPin != 0) {
                    editTextRelayConnectionPin.setText(String.valueOf(relayConnectionConfiguration.checkPin));
                }
            }
        }

        @Override
        protected RelayConnectionConfiguration doInBackground(Void... params) {

            RelayConnectionConfiguration relayConnectionConfiguration = null;

            long attempts = 0;
            // Each pass builds a configuration from the PIN text in the active Wi-Fi configuration
            // and then waits 500 ms. Because the object is assigned before the wait, the loop
            // condition ends the loop after that pass. An interrupted sleep breaks out and returns
            // the configuration built so far.
            while (relayConnectionConfiguration == null && attempts <= MAX_ATTEMPS) {
                relayConnectionConfiguration = new RelayConnectionConfiguration();
                String checkPin = WiFiConfigurationManager.getActiveWifiConfiguration().getDeviceCheckPin();
                relayConnectionConfiguration.checkPin = isValidPin(checkPin);
                attempts++;
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    break;
                }
            }
            return relayConnectionConfiguration;
        }
    }

    /**
     * Result holder for the read task; checkPin is 0 when the stored text is not a valid PIN.
     */
    private class RelayConnectionConfiguration {

        public int checkPin;
    }

    private class WriteRelayConfiguration extends AsyncTask<Void, Void, Boolean> {

        private static final long MAX_ATTEMPS = 4;
        /**
         * Set in onPreExecute from the validated text; the same value is sent to the device and,
         * after success, saved to the Wi-Fi configuration.
         */
        private int checkPin = 0;
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            String validPin = editTextRelayConnectionPin.getText().toString();

            // Invalid input shows a message and cancels the task before any progress dialog
            // exists, so the later stages must not touch progressDialog.
            if (isValidPin(validPin) == 0) {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(Activity4CloudPin.this);
                alertBuilder.setMessage(getText(R.string.activity_4_cloud_connection_pin_wront));
                alertBuilder.setPositiveButton(getText(R.string.activity_dialog_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alertBuilder.show();
                cancel(true);
                return;
            } else {
                checkPin = isValidPin(validPin);
            }

            progressDialog = ProgressDialog.show(Activity4CloudPin.this, getText(R.string.activity_dialog_generic_title),
                    getText(R.string.activity_dialog_wait), true);
        }

        @Override
        protected void onPostExecute(Boolean saved) {

            super.onPostExecute(saved);
            // A task cancelled in onPreExecute never created progressDialog, so dismissing it here
            // would hit a null field.
            if (isCancelled()) {
                return;
            }

            progressDialog.dismiss();
            // Declining the prompt keeps the screen open with the typed PIN so the user can press
            // OK again; nothing is stored in that case.
            if (saved == false) {

                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(Activity4CloudPin.this);
                alertBuilder.setCancelable(false);
                alertBuilder.setMessage(getText(R.string.activity_settings_realy_configuration_writing_failed_continue));
                alertBuilder.setPositiveButton(getText(R.string.activity_dialog_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        finish();
                    }
                });
                alertBuilder.setNegativeButton(getText(R.string.activity_dialog_no), null);
                alertBuilder.show();
                return;
            }

            // The pin is stored and the remote device restarted only when the device accepted
            // it; on failure the activity closes only if the user answers yes.
            WiFiConfigurationManager.getActiveWifiConfiguration().setDeviceCheckPin(String.valueOf(checkPin));
            WiFiConfigurationManager.getActiveWifiConfiguration().save(getApplicationContext());

            DeviceManager.stopRemoteDevice();
            try {
                DeviceManager.startRemoteDevice();
            } catch (Exception e) {
            }

            if (saved) {
                finish();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // Returns false at once if onPreExecute rejected the PIN.
            if (isCancelled()) {
                return false;
            }

            long attempts = 0;
            boolean ok = false;

            // Up to five tries (attempts 0 to 4), each followed by a 500 ms pause even after
            // success, so the worst case waits about 2.5 s plus the command time. Only
            // ConnectException counts as a failed try; any other exception from setParameter is
            // not caught here.
            while (!ok && attempts <= MAX_ATTEMPS) {
                ok = false;
                try {
                    DeviceManager.getRemoteDevice().getCommandHelper().setParameter("PIN",
                            String.valueOf(checkPin));
                    ok = true;
                } catch (ConnectException e) {
                    ok = false;
                }
                attempts++;
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    break;
                }
            }
            return ok ? true : false;
        }
    }

    /**
     * Accepts only numbers from 10000 to 99999 and returns 0 for everything else, including text
     * that does not parse (Integer.parseInt also throws NumberFormatException for null). For
     * example, "12345" gives 12345, and "012345" also gives 12345 because the leading zero is
     * dropped. "01234" parses to 1234 and gives 0, and "abc" gives 0.
     */
    private int isValidPin(String checkPin) {

        int pin = 0;
        try {
            pin = Integer.parseInt(checkPin);
            if (pin > 9999 && pin < 100000) {
                return pin;
            } else {
                return 0;
            }
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Closes the screen without sending or saving anything.
     */
    public void clickCancel(View view) {

        finish();
    }
}
