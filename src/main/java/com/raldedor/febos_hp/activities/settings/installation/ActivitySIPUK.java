/*
 * Edits the United Kingdom supply contract held in the shared
 * SipEditingVariables.deviceConfigurationEdit object and writes it to the device. onCreate fills
 * the fields from that object, and the spinner switches between a flat-tariff panel and an Economy
 * 7 panel. clickOk starts SaveDeviceConfiguration: its onPreExecute copies the fields back into
 * the edit object on the UI thread, its doInBackground writes with retries, and its onPostExecute
 * either closes the screen or offers another attempt. The edit object must already be set when the
 * screen opens, because every step reads it directly.
 */
package com.raldedor.febos_hp.activities.settings.installation;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.activities.BaseActivity;
import com.raldedor.febos_hp.activities.analysis.ActivityAnalysis;
import com.raldedor.febos_hp.data.analysis.TimeSlot;
import com.raldedor.febos_hp.framework.devices.ConfigurationException;
import com.raldedor.febos_hp.framework.remotedevice.DeviceManager;
import com.raldedor.febos_hp.framework.remotedevice.elios4you.Elios4youConfiguration;

/**
 * Contratto di fornitura per il Regno Unito.
 */
public class ActivitySIPUK extends BaseActivity {

    /**
     * Position 0 is the flat tariff and position 1 is the Economy 7 dual tariff. The selected
     * position, not the stored tariff type, decides which fields onPreExecute saves.
     */
    private Spinner spinnerSuppliersTariff;
    private EditText editTextPowerProduction;
    private EditText editTextPowerExchange;
    private EditText editConsumptionFlatTariff;
    private EditText editConsumptionPeakTariff;
    private EditText editConsumptionOffPeakTariff;
    private EditText editConsumptionOffPeakTimeSlot;
    private EditText editProductionTariff;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sip_uk);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        spinnerSuppliersTariff = (Spinner) findViewById(R.id.spinnerSuppliersTariff);
        spinnerSuppliersTariff.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Any position other than 0 shows the Economy 7 panel, so exactly one of the two
                // panels is visible at a time.
                if (i == 0) {
                    findViewById(R.id.linearLayoutSupplierFlatTariff).setVisibility(View.VISIBLE);
                    findViewById(R.id.linearLayoutSupplierEconomy7).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.linearLayoutSupplierFlatTariff).setVisibility(View.GONE);
                    findViewById(R.id.linearLayoutSupplierEconomy7).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // 0 = tariffa unica, 1 = tariffa doppia (Economy 7)
        switch (SipEditingVariables.deviceConfigurationEdit.getWithdrawnTariffType()) {
            // A stored type other than 0 or 1 matches no case, so the spinner keeps its initial
            // position.
            case 0:
                spinnerSuppliersTariff.setSelection(0);
                break;
            case 1:
                spinnerSuppliersTariff.setSelection(1);
                break;
        }

        editTextPowerProduction = (EditText) findViewById(R.id.editTextPowerProduction);
        editTextPowerProduction.setText(String.valueOf(SipEditingVariables.deviceConfigurationEdit.getGenerationCapacity()));

        editTextPowerExchange = (EditText) findViewById(R.id.editTextPowerExchange);
        editTextPowerExchange.setText(String.valueOf(SipEditingVariables.deviceConfigurationEdit.getExchangePower()));

        editConsumptionFlatTariff = (EditText) findViewById(R.id.editConsumptionFlatTariff);
        editConsumptionFlatTariff.setText(String.valueOf(SipEditingVariables.deviceConfigurationEdit.getWithdrawnTariffF1()));

        editConsumptionPeakTariff = (EditText) findViewById(R.id.editConsumptionPeakTariff);
        // The peak field starts from the same F1 value as the flat field, so both panels show the
        // same price until one of them is edited.
        editConsumptionPeakTariff.setText(String.valueOf(SipEditingVariables.deviceConfigurationEdit.getWithdrawnTariffF1()));

        editConsumptionOffPeakTariff = (EditText) findViewById(R.id.editConsumptionOffPeakTariff);
        editConsumptionOffPeakTariff.setText(String.valueOf(SipEditingVariables.deviceConfigurationEdit.getWithdrawnTariffF23()));

        editConsumptionOffPeakTimeSlot = (EditText) findViewById(R.id.editConsumptionOffPeakTimeSlot);
        // The off-peak window is rebuilt from the first two stored slot words, with the last two
        // arguments passed as zero.
        TimeSlot timeSlot = TimeSlot.createFromTimeSlots(
                SipEditingVariables.deviceConfigurationEdit.getTimeSlots1(),
                SipEditingVariables.deviceConfigurationEdit.getTimeSlots2(),
                0L, 0L);
        // When no window can be built from the stored words, the field is prefilled with the
        // default made by new TimeSlot(21, 0, 7, 0).
        if(timeSlot == null) {
            try {
                timeSlot = new TimeSlot(21, 0, 7, 0);
            } catch (Exception e) {
            }
        }
        editConsumptionOffPeakTimeSlot.setText(timeSlot.toString());

        editProductionTariff = (EditText) findViewById(R.id.editProductionTariff);
        editProductionTariff.setText(String.valueOf(SipEditingVariables.deviceConfigurationEdit.getProductionBillingFirstTariff()));
    }

    /**
     * execute runs onPreExecute synchronously on this thread. A NumberFormatException from
     * Float.parseFloat (a subclass of IllegalArgumentException), or the wrapped time-slot error,
     * therefore reaches this catch before any background work starts.
     */
    public void clickOk(View v) {
        try {
            new SaveDeviceConfiguration().execute();
        } catch (IllegalArgumentException e) {
            // A field could not be parsed: nothing is written and the screen stays open.
        }
    }

    public void clickCancel(View v) {
        finish();
    }
    /**
     * Runs one save cycle. The fields are read on the UI thread, the write happens in the
     * background, and the result is shown on the UI thread again. A new instance is needed for
     * every attempt, because an AsyncTask runs only once.
     */
    private class SaveDeviceConfiguration extends AsyncTask<Void, Void, Boolean> {

        /**
         * The loop tests i <= MAX_ATTEMPS, so up to five writes are tried, not four.
         */
        private static final long MAX_ATTEMPS = 4;

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Country, time zone and language are fixed for this screen. Only the language follows
            // the Android setting, through Elios4youConfiguration.
            SipEditingVariables.deviceConfigurationEdit.setCountry(1);
            SipEditingVariables.deviceConfigurationEdit.setTimeZoneId("Europe/London");
            SipEditingVariables.deviceConfigurationEdit.setLanguageId(Elios4youConfiguration.getLanguageIdByAndroidLanguage());
            SipEditingVariables.deviceConfigurationEdit.setGenerationCapacity(Float.parseFloat(editTextPowerProduction.getText().toString()));
            SipEditingVariables.deviceConfigurationEdit.setExchangePower(Float.parseFloat(editTextPowerExchange.getText().toString()));
            // Production billing is always single here, so only the first production tariff is
            // taken from the form.
            SipEditingVariables.deviceConfigurationEdit.setProductionBillingType(Elios4youConfiguration.ProductionBillingType.SINGLE);
            SipEditingVariables.deviceConfigurationEdit.setProductionBillingFirstTariff(Float.parseFloat(editProductionTariff.getText().toString()));
            // The flat tariff writes the same price into F1 and F23 and stores fixed slot words,
            // so both bands bill at one rate.
            if (spinnerSuppliersTariff.getSelectedItemPosition() == 0) {
                SipEditingVariables.deviceConfigurationEdit.setWithdrawnTariffType(0);
                SipEditingVariables.deviceConfigurationEdit.setWithdrawnTariffF1(Float.parseFloat(editConsumptionFlatTariff.getText().toString()));
                SipEditingVariables.deviceConfigurationEdit.setWithdrawnTariffF23(Float.parseFloat(editConsumptionFlatTariff.getText().toString()));
                // 37926 = 1001010000100110
                SipEditingVariables.deviceConfigurationEdit.setTimeSlots1(37926L);
                // 13230 = 0011001110101110
                SipEditingVariables.deviceConfigurationEdit.setTimeSlots2(13230L);
                SipEditingVariables.deviceConfigurationEdit.setTimeSlots3(0L);
                SipEditingVariables.deviceConfigurationEdit.setTimeSlots4(0L);
            } else {
                SipEditingVariables.deviceConfigurationEdit.setWithdrawnTariffType(1);
                SipEditingVariables.deviceConfigurationEdit.setWithdrawnTariffF1(Float.parseFloat(editConsumptionPeakTariff.getText().toString()));
                SipEditingVariables.deviceConfigurationEdit.setWithdrawnTariffF23(Float.parseFloat(editConsumptionOffPeakTariff.getText().toString()));
                // 61488 = 1111000000110000
                try {
                    // A failure in parse, getPierazzolisForm or Integer.parseInt is rethrown as
                    // IllegalArgumentException, so clickOk catches it like a bad number.
                    TimeSlot timeSlot = TimeSlot.parse(editConsumptionOffPeakTimeSlot.getText().toString());
                    String[] parts = timeSlot.getPierazzolisForm(false);
                    // With two parts, the parts fill words 1 and 2 and 61488 goes into word 3.
                    // Otherwise only parts[0] is used and 61488 moves to word 2. In both cases the
                    // constant follows the last word taken from the window, and the remaining
                    // words are zero.
                    if(parts.length == 2) {
                        SipEditingVariables.deviceConfigurationEdit.setTimeSlots1(Integer.parseInt(parts[0]));
                        SipEditingVariables.deviceConfigurationEdit.setTimeSlots2(Integer.parseInt(parts[1]));
                        SipEditingVariables.deviceConfigurationEdit.setTimeSlots3(61488L);
                        SipEditingVariables.deviceConfigurationEdit.setTimeSlots4(0L);
                    } else {
                        SipEditingVariables.deviceConfigurationEdit.setTimeSlots1(Integer.parseInt(parts[0]));
                        SipEditingVariables.deviceConfigurationEdit.setTimeSlots2(61488L);
                        SipEditingVariables.deviceConfigurationEdit.setTimeSlots3(0L);
                        SipEditingVariables.deviceConfigurationEdit.setTimeSlots4(0L);
                    }
                } catch (Exception e) {
                    throw new IllegalArgumentException(e);
                }
            }

            // The dialog is shown only after all parsing has succeeded, so a rejected form never
            // leaves a progress dialog open with no task to dismiss it.
            progressDialog = ProgressDialog.show(ActivitySIPUK.this, ActivitySIPUK.this.getText(R.string.activity_dialog_generic_title),
                    ActivitySIPUK.this.getText(R.string.activity_dialog_wait),
                    true);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean operationCompleted = false;
            // Example: when every write throws ConfigurationException, i runs from 0 to 4. That
            // gives five writes with a 500 ms pause after each, about 2.5 s in total, before false
            // is returned.
            for (int i = 0; operationCompleted == false && i <= MAX_ATTEMPS; i++) {
                try {
                    // copyFrom runs only when write returned without an exception, so the device's
                    // in-memory configuration is updated only after a successful write.
                    SipEditingVariables.deviceConfigurationEdit.write(true);
                    DeviceManager.getConfigurableDevice().getConfiguration().copyFrom(SipEditingVariables.deviceConfigurationEdit);
                    operationCompleted = true;
                } catch (ConfigurationException e) {
                }
                // The pause also runs after a success, delaying onPostExecute by 500 ms. An
                // interrupt ends the loop, and the result so far is kept.
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    break;
                }
            }

            return operationCompleted;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            progressDialog.dismiss();

            // On failure, Yes starts a fresh task whose onPreExecute reads the fields again. No
            // only closes the dialog, leaving the screen open with the entered values.
            if (!success) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySIPUK.this);
                builder.setCancelable(false);
                builder.setMessage(getText(R.string.activity_writing_failed_retry));
                builder.setPositiveButton(getText(R.string.activity_dialog_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        new SaveDeviceConfiguration().execute();
                    }
                });
                builder.setNegativeButton(getText(R.string.activity_dialog_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
                builder.show();
            } else {
                // Only a successful write sets the static ActivityAnalysis.updateViewRequest flag,
                // before the screen closes.
                ActivityAnalysis.updateViewRequest = true;
                finish();
            }
        }
    }
}
