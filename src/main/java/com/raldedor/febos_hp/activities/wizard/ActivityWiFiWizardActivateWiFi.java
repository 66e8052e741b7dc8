/*
 * Shows the name of the WiFi network the phone is connected to while the user joins the device
 * network, and sets the next wizard step to id verification. On creation it asks for fine location
 * permission if it is missing, puts a fixed text on the clipboard and builds a two-second
 * CountDownTimer. While the screen is resumed the timer keeps rescheduling itself, and each time
 * it finishes it reads the SSID into a text view. onResume enables and starts the polling, and
 * onPause disables and cancels it.
 */
package com.raldedor.febos_hp.activities.wizard;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.TextView;

import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.wizard.WizardActivity;

public class ActivityWiFiWizardActivateWiFi extends WizardActivity {

    /**
     * Request code for the fine location request; recent Android versions reveal the connected
     * SSID through WifiManager only when location access is granted.
     */
    private static final int LOCATION = 101;
    private TextView currentWiFi;

    private CountDownTimer timerCheck;
    /**
     * Cleared in onPause so that a timer finish that is already queued does not restart the
     * polling after the screen has gone.
     */
    private boolean timerEnabled = true;

    private WifiManager wifiManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wizard_wifi_select_device_wifi);

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                    LOCATION);
        }

        currentWiFi = (TextView) findViewById(R.id.currentWiFi);
        wizardConfiguration.setNextActivityClass(ActivityWiFiWizardE4UWiFiIdVerify.class);

        setClipboard("DEVICE_WIFI_PASSWORD");

        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Interval equals total duration, so onTick has no work and onFinish fires after about
        // 2000 ms; onFinish restarting the timer turns it into a repeating two-second poll.
        timerCheck = new CountDownTimer(2000, 2000) {
            @Override
            public void onTick(long l) {

                // Nothing

            }

            @Override
            public void onFinish() {

                if (timerEnabled) {

                    checkForWiFi();
                    // The cancel drops any countdown that checkForWiFi has just started, so only
                    // one countdown runs after start.
                    timerCheck.cancel();
                    timerCheck.start();
                }
            }
        };

    }

    /**
     * True when at least one location provider is enabled; any exception while querying is printed
     * and the result stays false.
     */
    public static boolean isLocationEnabled(Context context) {
        boolean isLocationEnabled = false;
        try {
            LocationManager locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

            //Get location provider status
            isLocationEnabled = locationManager.getProviders(true).size() != 0;

        } catch (Exception t) {
            t.printStackTrace();
        }
        return isLocationEnabled;
    }

    /**
     * The SSID comes straight from the current connection info and may be wrapped in double
     * quotes, which is why checkForWiFi strips them.
     */
    private String getCurrentSSID() {
        String ssid = null;

        WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        ssid = connectionInfo.getSSID();
        return ssid;
    }

    private void checkForWiFi() {

        try {

            currentWiFi.setText(getCurrentSSID());

            // The match ignores quotes and case, so a reported "\"E4U-ABC\"" becomes "e4u-abc" and
            // matches; on no match the timer is started again, and exceptions from a null SSID are
            // only printed.
            if (!getCurrentSSID().toLowerCase().replace("\"", "").startsWith("e4u-")) {
                timerCheck.start();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onResume() {

        super.onResume();

        timerEnabled = true;
        timerCheck.start();
    }

    @Override
    protected void onPause() {
        super.onPause();

        timerEnabled = false;
        timerCheck.cancel();
    }

    /**
     * Replaces the primary clip with plain text under the label "Copied Text".
     */
    private void setClipboard(String text) {

        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        android.content.ClipData clip = android.content.ClipData.newPlainText("Copied Text", text);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Public, with a single View parameter, which is the signature Android needs for click
     * handlers named in a layout.
     */
    public void AndroidWiFi(View view) {
        // Open WiFi Settings

        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }
}
