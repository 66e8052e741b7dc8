/*
 * Opens the Wi-Fi wizard by starting a fresh edit configuration. It copies the device check PIN
 * and relay connection mode from the active configuration and lets two radio buttons set the
 * connection type to direct or indirect. While the screen opens, a background task turns Wi-Fi on
 * if needed and shuts down any running remote device, behind a blocking progress dialog. A help
 * link opens an external setup guide in a browser, and the wizard then continues to
 * ActivityWiFiWizardE4UResetButton.
 */
package com.raldedor.febos_hp.activities.wizard;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.framework.remotedevice.DeviceManager;
import com.raldedor.febos_hp.network.connectivity.E4UConnectivityManager;
import com.raldedor.febos_hp.framework.wifi.WiFiConfigurationManager;
import com.raldedor.febos_hp.framework.wifi.WifiConnectionType;
import com.raldedor.febos_hp.wizard.WizardActivity;

public class ActivityWiFiWizardSelectConnectionType extends WizardActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard_wifi_select_connection_type);

        wizardConfiguration.setNextActivityClass(ActivityWiFiWizardE4UResetButton.class);

        // The edit configuration is started anew before the values below are written into it.
        WiFiConfigurationManager.getWifiConfigurationEdit().create();
        WiFiConfigurationManager.getWifiConfigurationEdit().setDeviceCheckPin(WiFiConfigurationManager.getActiveWifiConfiguration().getDeviceCheckPin());
        WiFiConfigurationManager.getWifiConfigurationEdit().setRelayConnectionMode(WiFiConfigurationManager.getActiveWifiConfiguration().getRelayConnectionMode());
        // The stored type stays direct until the indirect button is clicked.
        WiFiConfigurationManager.getWifiConfigurationEdit().setConnectionType(WifiConnectionType.DIRECT);

        RadioButton radioDirect = findViewById(R.id.radioDirect);
        radioDirect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WiFiConfigurationManager.getWifiConfigurationEdit().setConnectionType(WifiConnectionType.DIRECT);
            }
        });

        RadioButton radioIndirect = findViewById(R.id.radioIndirect);
        radioIndirect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WiFiConfigurationManager.getWifiConfigurationEdit().setConnectionType(WifiConnectionType.INDIRECT);
            }
        });


        (new PrepareForWizardAsyncTask()).execute();
        TextView helpLink = findViewById(R.id.helpLink);
        helpLink.setPaintFlags(helpLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Only ACTION_DOWN opens the browser, and returning true consumes every touch on the link,
        // so no click handling follows.
        helpLink.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    String url = "https://manual.example/setup-guide";
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
                return true;
            }
        });

    }




    /**
     * Tell to the WifiManager to enable Wi-Fi, in case it is disabled.
     * Tell to the DeviceManager to stop any possible running communication thread of a old remote device, freeing resources.
     */
    private class PrepareForWizardAsyncTask extends AsyncTask<Void, Void, Void> {

        private WifiManager wifiManager;
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            // Non-cancelable, indeterminate dialog shown on the UI thread before the background
            // work starts.
            dialog = ProgressDialog.show(ActivityWiFiWizardSelectConnectionType.this,
                    getResources().getString(R.string.activity_dialog_generic_title),
                    getResources().getString(R.string.wifi_wizard_dialog_preparing_message),
                    true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);

                // Failures while enabling Wi-Fi are swallowed so that the remote-device shutdown
                // below still runs.
                if (!wifiManager.isWifiEnabled())
                    wifiManager.setWifiEnabled(true);

            } catch (Exception e) {
            }

            try {
                // Auto-reconnect is turned off before the remote device stops updating and is
                // stopped; an exception in any of these calls skips the calls after it.
                E4UConnectivityManager.getInstance().setAutoReconnectRemoteDevice(false);
                DeviceManager.getRemoteDevice().stopUpdating();
                DeviceManager.stopRemoteDevice();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void avoid) {
            super.onPostExecute(avoid);
            // Runs on the UI thread after both steps, whatever they threw.
            dialog.dismiss();
        }
    }
}
