/*
 * Lets the user turn on a withdrawn-power alarm and choose its threshold, which is kept in the
 * application's local settings rather than on the device. onCreate wires the controls and then
 * starts ReadDeviceConfiguration. That task fetches the device configuration so the exchange power
 * can bound the seek bar and fill the instructions. clickOk later checks the chosen threshold
 * against that same exchange power. Each seek bar step is 0.1 of a threshold unit and is labelled
 * as 100 Watt, so the threshold and the exchange power are handled in thousands of watts.
 */
package com.raldedor.febos_hp.activities.settings.installation;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.raldedor.febos_hp.FebosHpApplication;
import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.activities.BaseActivity;
import com.raldedor.febos_hp.framework.devices.IConfigurable;
import com.raldedor.febos_hp.framework.remotedevice.DeviceManager;
import com.raldedor.febos_hp.framework.remotedevice.elios4you.Elios4youConfiguration;

public class ActivityWithdrawnAlarm extends BaseActivity {

    // Contiene le conf lette/scritte.
    private Elios4youConfiguration deviceConfiguration;

    private TextView textViewThreshold;
    private SeekBar seekBarThreshold;
    private TextView textViewInstructions;
    private CheckBox checkBoxEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A blank configuration is created first, so the field is not null while the background
        // read is still running.
        deviceConfiguration = new Elios4youConfiguration();

        setContentView(R.layout.activity_settings_installation_withdrawn_alarm);

        textViewThreshold = (TextView) findViewById(R.id.textViewThreshold);
        seekBarThreshold = (SeekBar) findViewById(R.id.seekBarThreshold);
        seekBarThreshold.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Example: progress 15 shows "1500 Watt", and clickOk saves it as 1.5.
                textViewThreshold.setText(String.valueOf(i * 100) + " Watt");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        textViewInstructions = (TextView) findViewById(R.id.textViewInstructions);

        checkBoxEnabled = (CheckBox) findViewById(R.id.checkBoxEnabled);
        checkBoxEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Unchecking only disables the seek bar. Its progress is kept, but clickOk ignores
                // it.
                seekBarThreshold.setEnabled(b);
            }
        });

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The read starts only after every view is bound, because its onPostExecute writes into
        // them.
        new ReadDeviceConfiguration().execute();
    }

    public void clickOk(View v) {
        boolean success = true;
        try {
            // Turning the alarm off leaves the stored threshold unchanged.
            if (checkBoxEnabled.isChecked() == false) {
                FebosHpApplication.getInstance().getLocalSettings().setWithdrawnAlarmEnabled(false);
            } else {
                // Example: with an exchange power of 3.0 the bar maximum is 30. Progress 0 gives 0
                // and is rejected; progress 30 gives 3.0 and is accepted.
                float threshold = (float) seekBarThreshold.getProgress() / (float) 10;
                if (threshold > 0 &&
                        threshold <= deviceConfiguration.getExchangePower()) {
                    // Errors from the settings writes are swallowed here, so success stays true
                    // and the screen still closes.
                    try {
                        FebosHpApplication.getInstance().getLocalSettings().setWithdrawnAlarmEnabled(true);
                        FebosHpApplication.getInstance().getLocalSettings().setWithdrawnAlarmThreshold(threshold);
                    } catch (Exception e) {
                    }
                } else {
                    success = false;
                }
            }
        } catch (Exception e) {
            success = false;
        }

        // The message replaces %1 with the exchange power, so the user sees the upper limit. The
        // screen stays open for another choice.
        if (success == false) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(true);
            builder.setMessage(
                    ((String) getText(R.string.activity_settings_installation_withdrawn_alarm_wrong)).
                            replace("%1", String.valueOf(deviceConfiguration.getExchangePower())));
            builder.setPositiveButton(getText(R.string.activity_dialog_ok), null);
            builder.show();
        } else {
            finish();
        }
    }

    public void clickCancel(View v) {
        finish();
    }

    private class ReadDeviceConfiguration extends AsyncTask<Void, Void, Boolean> {

        private ProgressDialog progressDialog;
        /**
         * The device is fetched on the UI thread in onPreExecute; only getConfiguration runs in
         * the background.
         */
        private IConfigurable device;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = ProgressDialog.show(ActivityWithdrawnAlarm.this, getText(R.string.activity_dialog_generic_title),
                    getText(R.string.activity_dialog_wait),
                    true);
            device = DeviceManager.getConfigurableDevice();
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            progressDialog.dismiss();

            // If the user declines a retry, No closes the activity, because without the exchange
            // power nothing can bound the threshold.
            if (success == false) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityWithdrawnAlarm.this);
                builder.setCancelable(false);
                builder.setMessage(getText(R.string.activity_reading_failed_retry));
                builder.setPositiveButton(getText(R.string.activity_dialog_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        new ReadDeviceConfiguration().execute();
                    }
                });
                builder.setNegativeButton(getText(R.string.activity_dialog_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                });
                builder.show();
            } else {
                String message = ActivityWithdrawnAlarm.this.getString(R.string.activity_settings_installation_withdrawn_alarm_instructions).
                        replace("%1", String.valueOf(deviceConfiguration.getExchangePower()));
                textViewInstructions.setText(message);
                checkBoxEnabled.setChecked(FebosHpApplication.getInstance().getLocalSettings().isWithdrawnAlarmEnabled());
                // setMax must come before setProgress, because SeekBar clamps progress to the
                // current maximum. Example: exchange power 6.0 gives a maximum of 60, then a
                // stored threshold of 2.5 gives progress 25.
                seekBarThreshold.setMax((int) (deviceConfiguration.getExchangePower() * 10));
                seekBarThreshold.setProgress((int) (FebosHpApplication.getInstance().getLocalSettings().getWithdrawnAlarmThreshold() * 10));
                // setChecked calls the listener only when the state actually changes, so the seek
                // bar's enabled state is set here explicitly.
                seekBarThreshold.setEnabled(checkBoxEnabled.isChecked());
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Success depends on isUpdated of the returned configuration, not merely on an object
            // being returned.
            deviceConfiguration = (Elios4youConfiguration) device.getConfiguration();

            return deviceConfiguration.isUpdated();
        }
    }
}
