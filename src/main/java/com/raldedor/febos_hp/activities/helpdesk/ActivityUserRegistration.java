/*
 * Collects a user's name, e-mail and phone, saves them in the application's local settings, and
 * sends them on a background thread together with the serial code of the active Wi-Fi
 * configuration. clickOk checks the fields and the privacy check box, saves the values, shows a
 * progress dialog and starts SendUserRegistrationDataRunnable. The runnable reads the values back
 * from local settings, so they must be saved before the thread starts. The result goes as a
 * Message to SendUserDataResponseHandler on the UI thread, which dismisses the dialog and either
 * marks registration complete or offers a retry. The views, progress dialog and handler are static
 * fields shared by the runnable and the handler.
 */
package com.raldedor.febos_hp.activities.helpdesk;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.raldedor.febos_hp.FebosHpApplication;
import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.activities.BaseActivity;
import com.raldedor.febos_hp.framework.webservices.maintenance.UserRegistration;
import com.raldedor.febos_hp.framework.wifi.WiFiConfigurationManager;

//----------------------------------------------------------------------------------------------------------------------
public class ActivityUserRegistration extends BaseActivity {

    //----------------------------------------------------------------------------------------------------------------------
    // Static Fields
    //----------------------------------------------------------------------------------------------------------------------
    private static EditText editTextUserName;
    private static EditText editTextUserEMail;
    private static EditText editTextUserPhoneNumber;
    private static CheckBox checkBoxPrivacyPolicyAccepted;
    /**
     * Set by clickOk and by the retry button, and dismissed by the handler. onDestroy sets it to
     * null so that the handler's null check skips the dismiss once the activity is gone.
     */
    private static ProgressDialog progressDialog;

    /**
     * Bound to the UI thread in onCreate. The background runnable sends its result here, and the
     * result is dropped once onDestroy has set this field to null.
     */
    private static Handler handlerSendUserRegistrationData;

    //----------------------------------------------------------------------------------------------------------------------
    // Constructor
    //----------------------------------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helpdesk_register_user_data);
        // The shared layout's privacy policy button (viewPolicy) serves the backup registration only
        findViewById(R.id.btPolicy).setVisibility(View.GONE);

        // Creato l'handler necessario per la comunicazione fra i thread per l'invio dei dati e l'interfaccia utente
        handlerSendUserRegistrationData = new SendUserDataResponseHandler(this);

        // Recupera i controlli necessari per la visualizzazione ed inserimento dei dati utente
        checkBoxPrivacyPolicyAccepted = (CheckBox) findViewById(R.id.checkBoxPrivacyPolicyAccepted);
        editTextUserName = (EditText) findViewById(R.id.editTextUserName);
        // Pre-fills the fields from local settings. clickOk writes those settings on every attempt
        // that passes the name and e-mail check, so the form shows the last values entered.
        editTextUserName.setText(FebosHpApplication.getInstance().getLocalSettings().getUserRegistrationName());
        editTextUserEMail = (EditText) findViewById(R.id.editTextUserEMail);
        editTextUserEMail.setText(FebosHpApplication.getInstance().getLocalSettings().getUserRegistrationMail());
        editTextUserPhoneNumber = (EditText) findViewById(R.id.editTextUserPhoneNumber);
        editTextUserPhoneNumber.setText(FebosHpApplication.getInstance().getLocalSettings().getUserRegistrationPhone());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        handlerSendUserRegistrationData = null;
        progressDialog = null;
    }

    //----------------------------------------------------------------------------------------------------------------------
    // Events Handlers
    //----------------------------------------------------------------------------------------------------------------------
    public void clickOk(View v) {
        // Values are trimmed, so input made only of spaces counts as empty in the check below.
        String userName = editTextUserName.getText().toString().trim();
        String userEMail = editTextUserEMail.getText().toString().trim();
        String userPhoneNumber = editTextUserPhoneNumber.getText().toString().trim();

        // Controlla che sia stato inserito il nome e la mail
        if (userName.length() == 0 || userEMail.length() == 0) {
            // Name and e-mail are required. The phone may be empty and is then saved and sent as
            // an empty value. This dialog only informs, because its OK button has no listener.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setMessage(getText(R.string.activity_settings_user_registration_missing_field));
            builder.setCancelable(true);
            builder.setPositiveButton(getText(R.string.activity_dialog_ok), null);
            builder.show();
        } else {
            // Salva i dati appena inseriti nella configurazione locale dell'applicativo per poterli riutilizzare se l'utente
            // rientra su questo controllo
            FebosHpApplication.getInstance().getLocalSettings().setUserRegistrationName(userName);
            // Saved before the privacy check, so the entries persist even when the box is unticked
            // and the next dialog sends the user back to the form.
            FebosHpApplication.getInstance().getLocalSettings().setUserRegistrationMail(userEMail);
            FebosHpApplication.getInstance().getLocalSettings().setUserRegistrationPhone(userPhoneNumber);

            // Controlla che sia stata accettata la privacy
            if (!checkBoxPrivacyPolicyAccepted.isChecked()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setMessage(getText(R.string.activity_settings_user_registration_need_policy_confirmation));
                builder.setCancelable(true);
                builder.setPositiveButton(getText(R.string.activity_dialog_ok), null);
                builder.show();
            } else {
                // Visualizza la progress dialog e lancia il thread per l'invio dei dati
                progressDialog = ProgressDialog.show(this, getText(R.string.activity_dialog_generic_title), getText(R.string.activity_settings_user_registration_sending_message), true);

                // The runnable reads the values from local settings rather than from the views,
                // which is why they were saved first. The thread name only labels the thread.
                Thread thread = new Thread(null, new SendUserRegistrationDataRunnable(), "SendUserRegistrationDataRunnable");
                thread.start();
            }
        }
    }

    public void clickCancel(View v) {
        // Closes without saving; only clickOk writes the entries to local settings.
        this.finish();
    }

    //----------------------------------------------------------------------------------------------------------------------
    // Private Classes
    //----------------------------------------------------------------------------------------------------------------------
    private class SendUserRegistrationDataRunnable implements Runnable {
        // Classe per l'invio in background dei dati di registrazione dell'utente
        @Override
        public void run()
        {
            // Questo metodo viene eseguito su un thread indipendente dall'UI

            Message message = new Message();

            try {
                String data;

                // Builds semicolon-separated KEY=value pairs. For name X, mail y and an empty
                // phone it gives USER_NAME=X;USER_MAIL=y;USER_PHONE=;REMOTE_DEVICE_SERIAL_NUMBER=
                // followed by the serial code.
                data = "USER_NAME=" + FebosHpApplication.getInstance().getLocalSettings().getUserRegistrationName();
                data += ";USER_MAIL=" + FebosHpApplication.getInstance().getLocalSettings().getUserRegistrationMail();
                data += ";USER_PHONE=" + FebosHpApplication.getInstance().getLocalSettings().getUserRegistrationPhone();
                // Any exception in this block is caught below and reported as SEND_ERROR,
                // including one raised while getting the active Wi-Fi configuration or its serial
                // code.
                data += ";REMOTE_DEVICE_SERIAL_NUMBER=" + WiFiConfigurationManager.getActiveWifiConfiguration().getSerialCode();

                // Esegue l'operazione di invio
                UserRegistration userRegistration = new UserRegistration(getApplicationContext());

                // A false result is turned into an exception, so a refused send and a thrown error
                // share the single SEND_ERROR path in the catch block.
                if (userRegistration.send(data)) {
                    message.what = SendDataResponse.SEND_OK.getCode();
                }
                else {
                    throw new Exception("Error sending data");
                }
            } catch (Exception e) {
                message.what = SendDataResponse.SEND_ERROR.getCode();
            }

            // Comunica il risultato dell'invio all'interfaccia utente
            Handler handler = handlerSendUserRegistrationData;
            if (handler != null) {
                handler.sendMessage(message);
            }
        }
    }

    /**
     * Static nested class that holds the activity explicitly and uses it for dialogs, strings,
     * finish and starting a retry runnable.
     */
    private static class SendUserDataResponseHandler extends Handler {
        ActivityUserRegistration activity;

        public SendUserDataResponseHandler(ActivityUserRegistration activity) {
            this.activity = activity;
        }

        // Classe per la gestione dell'interfaccia utente al termine dell'invio in background
        @Override
        public void handleMessage(Message message) {
            // Questo metodo viene eseguito sul thread dell'UI, quindi è possibile accedere a tutto

            // Nasconde la progress dialog
            if (progressDialog != null) {
                // The null check covers a message that arrives when no progress dialog is stored.
                progressDialog.dismiss();
            }

            // Aggiorna l'interfaccia utente per indicare il risultato dell'operazione
            switch (SendDataResponse.values()[message.what]) {
                case SEND_OK:
                    // Segnala che la registrazione dell'utente è stata completata
                    FebosHpApplication.getInstance().getLocalSettings().setUserRegistrationComplete(true);

                    // Registration is marked complete before this dialog shows. Only the OK button
                    // finishes the activity; the builder keeps its default cancelable setting, so
                    // dismissing the dialog another way leaves the activity open.
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(activity.getText(R.string.activity_settings_user_registration_send_ok));

                    builder.setPositiveButton(activity.getText(R.string.activity_dialog_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.finish();
                        }
                    });
                    builder.setNegativeButton(null, null);
                    builder.show();

                    break ;

                case SEND_ERROR:
                    // Visualizza un messaggio che indica di riprovare
                    builder = new AlertDialog.Builder(activity);
                    builder.setMessage(activity.getText(R.string.activity_settings_user_registration_send_error));
                    // Not cancelable, so the user must choose. Yes resends; no only closes the
                    // dialog and leaves the form as it was.
                    builder.setCancelable(false);

                    builder.setPositiveButton(activity.getText(R.string.activity_dialog_yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Visualizza la progress dialog e lancia il thread per l'invio dei dati
                            progressDialog = ProgressDialog.show(activity, activity.getText(R.string.activity_dialog_generic_title), activity.getText(R.string.activity_settings_user_registration_sending_message), true);

                            // Resends through a new thread and a new runnable built on the held
                            // activity. The runnable reads local settings again, so it sends the
                            // values saved by the last clickOk.
                            Thread thread = new Thread(null, activity.new SendUserRegistrationDataRunnable(), "SendUserRegistrationDataRunnable");
                            thread.start();
                        }
                    });

                    builder.setNegativeButton(activity.getText(R.string.activity_dialog_no), null);
                    builder.show();
                    break ;
            }
        }
    }
}
//----------------------------------------------------------------------------------------------------------------------
