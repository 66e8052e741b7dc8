/*
 * Lets the user edit the installation setup for one billing scheme, stored in the static
 * SipEditingVariables.deviceConfigurationEdit object. onCreate fills the form from that object and
 * lets a spinner switch between two groups of production-tariff fields. clickOk validates three
 * fields with checkValues and then starts SaveDeviceConfiguration. Its onPreExecute copies the
 * form into the shared object, applying unit scaling, and doInBackground writes it with up to five
 * tries. Success updates the device manager's configuration, sets
 * ActivityAnalysis.updateViewRequest and closes the screen; failure offers a retry.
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
import android.widget.ScrollView;
import android.widget.Spinner;

import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.activities.BaseActivity;
import com.raldedor.febos_hp.activities.analysis.ActivityAnalysis;
import com.raldedor.febos_hp.framework.devices.ConfigurationException;
import com.raldedor.febos_hp.framework.remotedevice.DeviceManager;
import com.raldedor.febos_hp.framework.remotedevice.elios4you.Elios4youConfiguration;

public class ActivitySIPItaly extends BaseActivity {
    private Spinner spinnerTipoContoEnergetico;
    private EditText editTextPowerProduction;
    private EditText editTextPowerExchange;
    private EditText editTextTariffaUnicaProduzione;
    private EditText editTextTariffaOmnicomprensiva;
    private EditText editTextTariffaPremioAutoconsumo;
    private EditText editTextTariffaPrelievoF1;
    private EditText editTextTariffaPrelievoF23;
    private EditText editTextAuxHeaterCost;
    private EditText editTextAuxHeaterPerformance;
    private ScrollView scrollView;

    /**
     * An AsyncTask instance can be executed only once, so the retry path always constructs a new
     * task.
     */
    private class SaveDeviceConfiguration extends AsyncTask<Void, Void, Boolean> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // This screen always saves country code 0 and the fixed time zone "Europe/Rome",
            // whatever the device held before.
            SipEditingVariables.deviceConfigurationEdit.setCountry(0);
            SipEditingVariables.deviceConfigurationEdit.setTimeZoneId("Europe/Rome");
            SipEditingVariables.deviceConfigurationEdit.setLanguageId(Elios4youConfiguration
                    .getLanguageIdByAndroidLanguage());

            SipEditingVariables.deviceConfigurationEdit.setGenerationCapacity(Float.parseFloat(
                    editTextPowerProduction.getText().toString()));
            SipEditingVariables.deviceConfigurationEdit.setExchangePower(Float.parseFloat(
                    editTextPowerExchange.getText().toString()));

            SipEditingVariables.deviceConfigurationEdit.setWithdrawnTariffF1(Float.parseFloat(
                    editTextTariffaPrelievoF1.getText().toString()));
            SipEditingVariables.deviceConfigurationEdit.setWithdrawnTariffF23(Float.parseFloat(
                    editTextTariffaPrelievoF23.getText().toString()));

            // Spinner position 0 selects SINGLE billing, which takes one tariff from
            // editTextTariffaUnicaProduzione. Any other position selects DOUBLE, which takes the
            // first tariff from editTextTariffaOmnicomprensiva and the second from
            // editTextTariffaPremioAutoconsumo. In the SINGLE branch the stored second tariff is
            // left as it was, and the fields of the other group are not parsed.
            if (spinnerTipoContoEnergetico.getSelectedItemPosition() == 0) {
                SipEditingVariables.deviceConfigurationEdit.setProductionBillingType(Elios4youConfiguration.ProductionBillingType.SINGLE);
                SipEditingVariables.deviceConfigurationEdit.setProductionBillingFirstTariff( Float.parseFloat(
                        editTextTariffaUnicaProduzione.getText().toString()));
            } else {
                SipEditingVariables.deviceConfigurationEdit.setProductionBillingType(Elios4youConfiguration.ProductionBillingType.DOUBLE);
                SipEditingVariables.deviceConfigurationEdit.setProductionBillingFirstTariff( Float.parseFloat(
                        editTextTariffaOmnicomprensiva.getText().toString()));
                SipEditingVariables.deviceConfigurationEdit.setProductionBillingSecondTariff(
                        Float.parseFloat(editTextTariffaPremioAutoconsumo.getText().toString()));
            }

            // These time slot values are fixed constants, written unchanged on every save.
            SipEditingVariables.deviceConfigurationEdit.setTimeSlots1(37926);
            SipEditingVariables.deviceConfigurationEdit.setTimeSlots2(13230);
            SipEditingVariables.deviceConfigurationEdit.setTimeSlots3(0);
            SipEditingVariables.deviceConfigurationEdit.setTimeSlots4(0);

            // The form shows these values as fractions, but they are stored scaled. Cost is
            // multiplied by 1000, so 0.25 becomes 250. Efficiency is multiplied by 100, so 0.85
            // becomes 85. onCreate divides by the same factors.
            SipEditingVariables.deviceConfigurationEdit.setAuxHeaterCost( Float.parseFloat(
                    editTextAuxHeaterCost.getText().toString()) * 1000);
            SipEditingVariables.deviceConfigurationEdit.setAuxHeaterEfficency(Float.parseFloat(
                    editTextAuxHeaterPerformance.getText().toString()) * 100);

            // Shown after all parsing succeeded, so a NumberFormatException above never leaves
            // this dialog open.
            progressDialog = ProgressDialog.show(ActivitySIPItaly.this,
                    getText(R.string.activity_dialog_generic_title),
                    getText(R.string.activity_dialog_wait), true);
        }

        private static final long MAX_ATTEMPS = 4;

        /**
         * Same scheme as in doInBackground above: each try is followed by a 500 ms sleep, and
         * there are at most five tries.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            // executed in background thread
            boolean result = false;

            long attempts = 0;
            while (!result && attempts <= MAX_ATTEMPS) {
                try {
                    SipEditingVariables.deviceConfigurationEdit.write(true);
                    // Runs only after write(true) succeeds, so the device manager's copy matches
                    // what was written.
                    DeviceManager.getConfigurableDevice().getConfiguration()
                            .copyFrom(SipEditingVariables.deviceConfigurationEdit);
                    result = true;
                } catch (ConfigurationException e) {}

                ++attempts;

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
            // On failure a non-cancelable dialog asks whether to retry. On success the analysis
            // screen is flagged to refresh and this activity finishes.
            if (!result) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySIPItaly.this);
                builder.setCancelable(false);
                builder.setMessage(getText(R.string.activity_writing_failed_retry));
                builder.setPositiveButton(getText(R.string.activity_dialog_yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // A fresh task parses the form again in onPreExecute. Because
                                // checkValues is not repeated here, the range checks run only from
                                // clickOk.
                                new SaveDeviceConfiguration().execute();
                            }
                        });

                builder.setNegativeButton(getText(R.string.activity_dialog_no),
                        new DialogInterface.OnClickListener() {
                            // Choosing no just closes the dialog and leaves the form open for
                            // editing.
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

                builder.show();
            } else {
                ActivityAnalysis.updateViewRequest = true;
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sip_italy);

        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        scrollView = (ScrollView) findViewById(R.id.scrollView);

        // spinner di selezione del tipo di conto energia
        spinnerTipoContoEnergetico = (Spinner) findViewById(R.id.spinnerTipoContoEnergetico);
        // Shows linearLayoutContoI_IV for position 0 and linearLayoutContoV otherwise. Only the
        // fields that onPreExecute reads for the chosen billing type are visible.
        spinnerTipoContoEnergetico.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    findViewById(R.id.linearLayoutContoI_IV).setVisibility(View.VISIBLE);
                    findViewById(R.id.linearLayoutContoV).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.linearLayoutContoI_IV).setVisibility(View.GONE);
                    findViewById(R.id.linearLayoutContoV).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // SINGLE maps to position 0 and any other billing type to position 1. This mirrors the
        // mapping in onPreExecute, so saving without changes keeps the billing type.
        switch (SipEditingVariables.deviceConfigurationEdit.getProductionBillingType()) {
            case SINGLE:
                spinnerTipoContoEnergetico.setSelection(0);
                break;
            default:
                spinnerTipoContoEnergetico.setSelection(1);
                break;
        }

        editTextPowerProduction = (EditText) findViewById(R.id.editTextPowerProduction);
        editTextPowerProduction.setText(String.valueOf(SipEditingVariables.deviceConfigurationEdit
                .getGenerationCapacity()));

        editTextPowerExchange = (EditText) findViewById(R.id.editTextPowerExchange);
        editTextPowerExchange.setText(String.valueOf(SipEditingVariables.deviceConfigurationEdit
                .getExchangePower()));

        editTextTariffaUnicaProduzione = (EditText) findViewById(R.id.editTextTariffaUnicaProduzione);
        editTextTariffaUnicaProduzione.setText(String.valueOf(SipEditingVariables.deviceConfigurationEdit
                .getProductionBillingFirstTariff()));

        // Both first-tariff fields are prefilled from the same stored first tariff, because each
        // billing type saves its main tariff there.
        editTextTariffaOmnicomprensiva = (EditText) findViewById(R.id.editTextTariffaOmnicomprensiva);
        editTextTariffaOmnicomprensiva.setText(String.valueOf(SipEditingVariables.deviceConfigurationEdit
                .getProductionBillingFirstTariff()));

        editTextTariffaPremioAutoconsumo = (EditText) findViewById(R.id.editTextTariffaPremioAutoconsumo);
        // The second tariff is shown even when SINGLE is stored, since the SINGLE save path never
        // changes it.
        editTextTariffaPremioAutoconsumo.setText(String.valueOf(SipEditingVariables.deviceConfigurationEdit
                .getProductionBillingSecondTariff()));

        editTextTariffaPrelievoF1 = (EditText) findViewById(R.id.editTextTariffaPrelievoF1);
        editTextTariffaPrelievoF1.setText(String.valueOf(SipEditingVariables.deviceConfigurationEdit
                .getWithdrawnTariffF1()));

        editTextTariffaPrelievoF23 = (EditText) findViewById(R.id.editTextTariffaPrelievoF23);
        editTextTariffaPrelievoF23.setText(String.valueOf(SipEditingVariables.deviceConfigurationEdit
                .getWithdrawnTariffF23()));

        editTextAuxHeaterCost = (EditText) findViewById(R.id.editTextAuxHeaterCost);
        // Float division undoes the scaling applied in onPreExecute. For example, a stored 250 is
        // shown as "0.25", and below a stored 85 is shown as "0.85".
        editTextAuxHeaterCost.setText(String.valueOf(SipEditingVariables.deviceConfigurationEdit
                .getAuxHeaterCost() / 1000f));

        editTextAuxHeaterPerformance = (EditText) findViewById(R.id.editTextAuxHeaterPerformance);
        editTextAuxHeaterPerformance.setText(String.valueOf(SipEditingVariables.deviceConfigurationEdit
                .getAuxHeaterEfficency() / 100f));
    }

    public void clickOk(View v) {
        try {
            // Both checkValues and onPreExecute parse fields. A NumberFormatException from either
            // reaches the catch, and no task runs.
            if (checkValues()) {
                new SaveDeviceConfiguration().execute();
            }
        } catch (NumberFormatException e) {
            // Unlike the other messages, this one is a string literal, not a string resource.
            showAlert("Inserire un valore numerico valido");
        }
    }

    public void clickCancel(View v) {
        finish();
    }

    private void showAlert(String p_title) {
        // p_title is shown as the dialog message. The single OK button cancels the dialog, which
        // does nothing else.
        new AlertDialog.Builder(this).setMessage(p_title)
                .setPositiveButton(getResources().getString(R.string.activity_dialog_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).show();
    }

    /**
     * Checks run in this order and stop at the first failure: efficiency must satisfy 0 ≤ x < 1,
     * while cost and F1 tariff must satisfy 0.01 ≤ x < 1. For example, a cost of 1.00 is rejected
     * and 0.99 passes. F23 and the production tariffs are not range-checked here.
     */
    private boolean checkValues() {
        if (Float.parseFloat(editTextAuxHeaterPerformance.getText().toString()) >= 1.00f ||
                Float.parseFloat(editTextAuxHeaterPerformance.getText().toString()) < 0.00f) {
            // Selects the whole field text, so typing replaces the bad value. The scroll view then
            // scrolls to the field's bottom edge to bring it into view.
            editTextAuxHeaterPerformance.setSelection(0, editTextAuxHeaterPerformance.getText().toString().length());
            showAlert("Il valore deve essere compreso tra 0 e 0.99");
            editTextAuxHeaterPerformance.setSelection(0, editTextAuxHeaterPerformance.getText().toString().length());
            scrollView.scrollTo(0, editTextAuxHeaterPerformance.getBottom());
            return false;
        }

        if (Float.parseFloat(editTextAuxHeaterCost.getText().toString()) >= 1.00f ||
                Float.parseFloat(editTextAuxHeaterCost.getText().toString()) < 0.01f) {
            editTextAuxHeaterCost.setSelection(0, editTextAuxHeaterCost.getText().toString().length());
            showAlert("Il valore deve essere compreso tra 0.01 e 1.00");
            editTextAuxHeaterCost.setSelection(0, editTextAuxHeaterCost.getText().toString().length());
            scrollView.scrollTo(0, editTextAuxHeaterCost.getBottom());
            return false;
        }

        // The same selection and scrolling treatment is applied when the F1 tariff is out of
        // range.
        if (Float.parseFloat(editTextTariffaPrelievoF1.getText().toString()) >= 1.00f ||
                Float.parseFloat(editTextTariffaPrelievoF1.getText().toString()) < 0.01f) {
            editTextTariffaPrelievoF1.setSelection(0, editTextTariffaPrelievoF1.getText().toString().length());
            showAlert("Il valore deve essere compreso tra 0.01 e 1.00");
            editTextTariffaPrelievoF1.setSelection(0, editTextTariffaPrelievoF1.getText().toString().length());
            scrollView.scrollTo(0, editTextTariffaPrelievoF1.getBottom());
            return false;
        }

        // Reached only when all three fields parsed and were in range, which lets clickOk start
        // the save.
        return true;
    }
}
