/*
 * Reads the remote device's clock when the screen opens, shows it beside the phone's clock, and on
 * OK writes the current UTC time to the device. A read task runs on create and a write task runs
 * on each OK tap. Both tasks make their device calls on a background thread and update the UI in
 * onPostExecute. They share one progress dialog field and one alert builder. Each result dialog
 * either offers a retry with a fresh task or ends the activity.
 */
package com.raldedor.febos_hp.activities.settings.installation;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.activities.BaseActivity;
import com.raldedor.febos_hp.framework.remotedevice.DeviceManager;
import com.raldedor.febos_hp.framework.remotedevice.elios4you.ClockInfo;
import com.raldedor.febos_hp.framework.wifi.WiFiConfigurationManager;
import com.raldedor.febos_hp.framework.wifi.WifiConnectionType;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ActivityClockSynchronization extends BaseActivity {

    //UI
    private TextView textViewDeviceClock;
    private TextView textViewAndroidClock;

    /**
     * Each task's onPreExecute assigns a new dialog here and its onPostExecute dismisses it, so
     * the field holds only the most recent one.
     */
    private ProgressDialog progressDialog;
    /**
     * A single builder is shared by every result dialog, and each use overwrites its message and
     * buttons. A dialog that wants no negative button must therefore clear it explicitly.
     */
    private AlertDialog.Builder alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_installation_clock_synchronization);

        textViewDeviceClock  = (TextView)findViewById(R.id.textViewDeviceClock);
        textViewAndroidClock = (TextView)findViewById(R.id.textViewAndroidClock);

        alertDialog = new AlertDialog.Builder(this);
        // Back cannot dismiss these dialogs, so the user has to choose one of their buttons.
        alertDialog.setCancelable(false);

        //Do job
        new ClockReadTask().execute();
    }

    //BUTTONS
    public void clickOk(View v)
    {
        // The write task fetches the clock again itself, so it does not rely on the values shown
        // by the read task.
        new ClockWriteTask().execute();
    }
    public void clickCancel(View v)
    {
        finish();
    }

    //AsyncTask
    private class ClockReadTask extends AsyncTask<Void, Void, ClockInfo>
    {
        public ClockReadTask()
        {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = ProgressDialog.show(ActivityClockSynchronization.this, getText(R.string.activity_dialog_generic_title), getText(R.string.activity_dialog_wait));
        }

        @Override
        protected ClockInfo doInBackground(Void... clockInfo)
        {
            try
            {
                // This blocking device call runs off the UI thread. Any exception becomes null,
                // which onPostExecute treats as a failed read.
                ClockInfo clockInfo_ = DeviceManager.getRemoteDevice().getCommandHelper().getClock();
                return clockInfo_;
            }
            catch (Exception ex)
            {
                return null;
            }
        }

        @Override
        protected void onPostExecute(ClockInfo clockInfo)
        {
            super.onPostExecute(clockInfo);

            progressDialog.dismiss();

            // On a failed read, Yes starts a fresh task, since one AsyncTask instance can execute
            // only once, and No closes the activity.
            if(clockInfo == null)
            {
                alertDialog.setMessage(getText(R.string.activity_reading_failed));
                alertDialog.setCancelable(false);
                alertDialog.setPositiveButton(getText(R.string.activity_dialog_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        new ClockReadTask().execute();
                    }
                });
                alertDialog.setNegativeButton(getText(R.string.activity_dialog_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                alertDialog.show();
                return;
            }

            // Both clocks use the same day/month/year 24-hour pattern. The phone time is taken
            // here, when the result arrives, not when the read was sent.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            textViewDeviceClock.setText(dateFormat.format(clockInfo.getLocalTime()));
            textViewAndroidClock.setText(dateFormat.format(new Date()));
        }
    }

    private class ClockWriteTask extends AsyncTask<Void, Void, ClockSyncResponse>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = ProgressDialog.show(ActivityClockSynchronization.this, getText(R.string.activity_dialog_generic_title), getText(R.string.activity_dialog_wait));
        }

        @Override
        protected ClockSyncResponse doInBackground(Void... cn)
        {
            try
            {
                // A write happens only over a direct Wi-Fi connection. Any other connection type
                // reports NOT_NEED without contacting the device.
                if(WiFiConfigurationManager.getActiveWifiConfiguration().getConnectionType() == WifiConnectionType.DIRECT)
                {
                    ClockInfo currentClock = DeviceManager.getRemoteDevice().getCommandHelper().getClock();
                    // The clock just read decides whether a write is needed. If it is not, nothing
                    // is sent.
                    if(!currentClock.needSynchronization())
                        return ClockSyncResponse.NOT_NEED;

                    String clockInfo = ClockInfo.GetCurrentUTCDateAsString();
                    // Each '.' and ':' in the UTC string becomes a space before sending, so a part
                    // such as 10:30:00 becomes 10 30 00.
                    clockInfo = clockInfo.replace(".", " ").replace(":", " ");
                    DeviceManager.getRemoteDevice().getCommandHelper().setClock(clockInfo);
                    return ClockSyncResponse.OK;
                }
                else
                    return ClockSyncResponse.NOT_NEED;
            }
            catch (Exception ex)
            {
                // An exception from the configuration lookup, the clock read or the clock write
                // all map to FAILED.
                return ClockSyncResponse.FAILED;
            }
        }

        @Override
        protected void onPostExecute(ClockSyncResponse response)
        {
            super.onPostExecute(response);

            progressDialog.dismiss();

            switch (response)
            {
                // Yes retries the whole check-and-write with a new task, and No closes the
                // activity.
                case FAILED: {
                    alertDialog.setMessage(getText(R.string.activity_writing_failed_retry));
                    alertDialog.setCancelable(false);
                    alertDialog.setPositiveButton(getText(R.string.activity_dialog_yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            new ClockWriteTask().execute();
                        }
                    });
                    alertDialog.setNegativeButton(getText(R.string.activity_dialog_no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    alertDialog.show();
                }
                break;

                case OK: {
                    alertDialog.setMessage(getText(R.string.activity_settings_installation_clock_sync_done));
                    alertDialog.setPositiveButton(getText(R.string.activity_dialog_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    // This clears the No button that an earlier failure dialog may have left on
                    // the shared builder.
                    alertDialog.setNegativeButton(null, null);
                    alertDialog.show();
                }
                break;

                case NOT_NEED: {
                    alertDialog.setMessage(getText(R.string.activity_settings_installation_clock_sync_no_need));
                    alertDialog.setPositiveButton(getText(R.string.activity_dialog_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    // This clears a leftover No button for the same reason as in the OK case.
                    alertDialog.setNegativeButton(null, null);
                    alertDialog.show();
                }
                break;
            }


        }
    }
}
