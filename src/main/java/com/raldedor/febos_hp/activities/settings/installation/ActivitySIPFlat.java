/*
 * Lets the user edit a flat-rate installation setup held in the static
 * SipEditingVariables.deviceConfigurationEdit object. onCreate fills the form from that object.
 * clickOk starts SaveDeviceConfiguration, whose onPreExecute copies the form back into the same
 * object on the UI thread, and whose doInBackground then writes it to the device. After a
 * successful write, the device manager's configuration is updated from the edited object,
 * ActivityAnalysis.updateViewRequest is raised and the screen closes. After a failed write, the
 * user is asked whether to try again.
 */
package com.raldedor.febos_hp.activities.settings.installation;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.activities.BaseActivity;
import com.raldedor.febos_hp.activities.analysis.ActivityAnalysis;
import com.raldedor.febos_hp.framework.devices.ConfigurationException;
import com.raldedor.febos_hp.framework.remotedevice.DeviceManager;
import com.raldedor.febos_hp.framework.remotedevice.elios4you.Elios4youConfiguration;

public class ActivitySIPFlat extends BaseActivity {
    private EditText editTextPowerProduction;
    private EditText editTextPowerExchange;
    private EditText editConsumptionTariff;
    private EditText editProductionTariff;
    private Spinner spinnerCurrency;
    private Spinner spinnerTimeZone;

    /**
     * An AsyncTask instance can be executed only once, so retrying always builds a new
     * SaveDeviceConfiguration instead of re-running this one.
     */
    private class SaveDeviceConfiguration extends AsyncTask<Void, Void, Boolean> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The country code is a fixed value for this screen. The time zone comes from the
            // spinner's text and the language from the Android locale, through
            // Elios4youConfiguration.
            SipEditingVariables.deviceConfigurationEdit.setCountry(3);
            SipEditingVariables.deviceConfigurationEdit.setTimeZoneId(spinnerTimeZone.getSelectedItem().toString());
            SipEditingVariables.deviceConfigurationEdit.setLanguageId(Elios4youConfiguration
                    .getLanguageIdByAndroidLanguage());

            // Float.parseFloat throws NumberFormatException on empty or non-numeric text.
            // execute() runs onPreExecute synchronously on the calling thread, so that exception
            // reaches clickOk's catch and doInBackground is never started.
            SipEditingVariables.deviceConfigurationEdit.setGenerationCapacity(Float.parseFloat(
                    editTextPowerProduction.getText().toString()));
            SipEditingVariables.deviceConfigurationEdit.setExchangePower(Float.parseFloat(
                    editTextPowerExchange.getText().toString()));

            SipEditingVariables.deviceConfigurationEdit.setProductionBillingType(Elios4youConfiguration.ProductionBillingType.SINGLE);
            SipEditingVariables.deviceConfigurationEdit.setProductionBillingFirstTariff(
                    Float.parseFloat(editProductionTariff.getText().toString()));

            // With one flat rate, the single consumption field fills both the F1 and the F23
            // tariff. For example, entering 0.22 stores 0.22 in each.
            SipEditingVariables.deviceConfigurationEdit.setWithdrawnTariffType(0);
            SipEditingVariables.deviceConfigurationEdit.setWithdrawnTariffF1(Float.parseFloat(
                    editConsumptionTariff.getText().toString()));
            SipEditingVariables.deviceConfigurationEdit.setWithdrawnTariffF23(
                        Float.parseFloat(editConsumptionTariff.getText().toString()));

            // These time slot values are fixed constants, written unchanged on every save.
            SipEditingVariables.deviceConfigurationEdit.setTimeSlots1(37926);
            SipEditingVariables.deviceConfigurationEdit.setTimeSlots2(13230);
            SipEditingVariables.deviceConfigurationEdit.setTimeSlots3(0);
            SipEditingVariables.deviceConfigurationEdit.setTimeSlots4(0);
            // The currency is stored as the spinner position, and onCreate passes getCurrency()
            // back to setSelection. Both sides therefore rely on the spinner entries keeping their
            // order.
            SipEditingVariables.deviceConfigurationEdit.setCurrency(spinnerCurrency.getSelectedItemPosition());

            // This indeterminate dialog stays up while doInBackground runs and is dismissed in
            // onPostExecute.
            progressDialog = ProgressDialog.show(ActivitySIPFlat.this,
                    getText(R.string.activity_dialog_generic_title),
                    getText(R.string.activity_dialog_wait), true);
        }

        /**
         * attempts runs from 0 to 4 inclusive, which allows up to five write tries.
         */
        private static final long MAX_ATTEMPS = 4;

        @Override
        protected Boolean doInBackground(Void... params) {
            // executed in background thread
            boolean result = false;

            long attempts = 0;
            // Trace: after each failure attempts grows by one. The fifth failure leaves attempts
            // at 5, which is greater than 4, so the loop ends with false. A success sets result,
            // and the loop exits after that pass's sleep.
            while (!result && attempts <= MAX_ATTEMPS) {
                try {
                    SipEditingVariables.deviceConfigurationEdit.write(true);
                    // copyFrom is reached only when write(true) returns without a
                    // ConfigurationException. The device manager's configuration is therefore
                    // updated only after a successful write.
                    DeviceManager.getConfigurableDevice().getConfiguration()
                            .copyFrom(SipEditingVariables.deviceConfigurationEdit);
                    result = true;
                } catch (ConfigurationException e) {}

                ++attempts;

                // An interrupt stops the retries and returns whatever result was reached so far.
                try { Thread.sleep(500); }
                catch (InterruptedException e) { break; }
            }

            return result;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            // executed in UI thread
            super.onPostExecute(result);

            progressDialog.dismiss();
            if (!result) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySIPFlat.this);
                // The dialog is not cancelable, so the user must choose yes or no.
                builder.setCancelable(false);
                builder.setMessage(getText(R.string.activity_writing_failed_retry));
                builder.setPositiveButton(getText(R.string.activity_dialog_yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The new task's onPreExecute parses the form again and writes
                                // what it currently holds.
                                new SaveDeviceConfiguration().execute();
                            }
                        });

                builder.setNegativeButton(getText(R.string.activity_dialog_no),
                        new DialogInterface.OnClickListener() {
                            // Choosing no only closes the dialog. The activity stays open with the
                            // form intact, so the user can press OK again or cancel.
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

                builder.show();
            } else {
                // Raised only after a successful write, so ActivityAnalysis can tell that the
                // stored configuration changed.
                ActivityAnalysis.updateViewRequest = true;
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sip_flat);

        // Keeps the soft keyboard hidden when the screen opens, even though it contains text
        // fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        editTextPowerProduction = (EditText) findViewById(R.id.editTextPowerProduction);
        // Float values are shown through String.valueOf, so a stored 3 appears as "3.0".
        editTextPowerProduction.setText(String.valueOf(SipEditingVariables.deviceConfigurationEdit
                .getGenerationCapacity()));

        editTextPowerExchange = (EditText) findViewById(R.id.editTextPowerExchange);
        editTextPowerExchange.setText(String.valueOf(SipEditingVariables.deviceConfigurationEdit
                .getExchangePower()));

        editConsumptionTariff = (EditText) findViewById(R.id.editConsumptionTariff);
        editConsumptionTariff.setText(String.valueOf(SipEditingVariables.deviceConfigurationEdit
                .getWithdrawnTariffF1()));

        editProductionTariff = (EditText) findViewById(R.id.editProductionTariff);
        editProductionTariff.setText(String.valueOf(SipEditingVariables.deviceConfigurationEdit
                .getProductionBillingFirstTariff()));

        spinnerCurrency = (Spinner) findViewById(R.id.spinnerCurrency);
        spinnerCurrency.setSelection(SipEditingVariables.deviceConfigurationEdit.getCurrency());

        spinnerTimeZone = (Spinner) findViewById(R.id.spinnerTimeZone);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, Elios4youConfiguration.timeZones);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerTimeZone.setAdapter(adapter);

        // set selected timezone
        int timezoneIdx = 0;
        // This is a linear search for the stored time zone id. If no entry matches, timezoneIdx
        // stays 0, so the first listed zone is shown and is saved on OK unless the user changes
        // it.
        for (int idx = 0; idx < Elios4youConfiguration.timeZones.length; ++idx) {
            if (SipEditingVariables.deviceConfigurationEdit.getTimeZoneId().equals(Elios4youConfiguration
                    .timeZones[idx])) {
                timezoneIdx = idx;
                break;
            }
        }

        spinnerTimeZone.setSelection(timezoneIdx);
    }

    public void clickOk(View v) {
        // Any NumberFormatException raised while the form is parsed in onPreExecute lands here and
        // shows a toast instead of starting the write.
        try {
            new SaveDeviceConfiguration().execute();
        } catch (NumberFormatException e) {
            Toast.makeText(this, getText(R.string.activity_invalid_edit_data), Toast.LENGTH_LONG).show();
        }
    }

    public void clickCancel(View v) {
        finish();
    }
}
