/*
 * Android screen that shows a relay's weekly switching plan as seven day widgets, reads it from
 * the remote device when opened, and writes it back when confirmed. The shared static
 * weeklyScheduling is the single model. The read task fills it in the background and then updateUI
 * paints it. A day click hands it to the daily editor. onNewIntent replaces it with any copy
 * delivered back. The write task sends each day to the device and closes the screen on success.
 * Both tasks show a blocking progress dialog and offer a retry or close dialog on failure.
 */
package com.raldedor.febos_hp.activities.settings.relay;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.activities.BaseActivity;
import com.raldedor.febos_hp.framework.remotedevice.DeviceManager;
import com.raldedor.febos_hp.framework.remotedevice.elios4you.scheduling.RelayWeeklyScheduling;
import com.raldedor.febos_hp.framework.scheduling.DailyScheduling;
import com.raldedor.febos_hp.framework.scheduling.InvalidSchedulingException;
import com.raldedor.febos_hp.framework.widget.SchedulerDay;

public class ActivityRelayScheduler extends BaseActivity {

    /**
     * Static, so it is shared by every instance of this activity; onCreate replaces it with an
     * empty object before the read task fills it.
     */
    private static RelayWeeklyScheduling weeklyScheduling;
    private SchedulerDay[] schedulerDays;
    private AlertDialog.Builder alertDialog;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_relay_switch_weekly_scheduler);

        weeklyScheduling = new RelayWeeklyScheduling();

        // Index 0..6 is the day number used for the label, the model lookup in updateUI and the
        // extra passed to the daily editor.
        schedulerDays = new SchedulerDay[7];

        schedulerDays[0] = findViewById(R.id.schedulerDay1);
        schedulerDays[1] = findViewById(R.id.schedulerDay2);
        schedulerDays[2] = findViewById(R.id.schedulerDay3);
        schedulerDays[3] = findViewById(R.id.schedulerDay4);
        schedulerDays[4] = findViewById(R.id.schedulerDay5);
        schedulerDays[5] = findViewById(R.id.schedulerDay6);
        schedulerDays[6] = findViewById(R.id.schedulerDay7);

        for (int k = 0; k < schedulerDays.length; k++) {
            // The index is stored as a boxed Integer so the shared-looking click listener can
            // recover which day was tapped by casting the tag back.
            schedulerDays[k].setTag(k);
            schedulerDays[k].setColors(RelaySchedulerColorHelper.getColors(getBaseContext()));
            schedulerDays[k].setText(DailyScheduling.getNameOfTheDay(k));
            schedulerDays[k].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int dayOfTheWeek = (Integer) ((SchedulerDay) v).getTag();
                    Intent intent = new Intent(ActivityRelayScheduler.this, ActivityRelayDailyScheduling.class);
                    // The whole week travels with the intent, not just the tapped day, together
                    // with the day index the editor should open.
                    intent.putExtra("relay_weekly_scheduling", weeklyScheduling);
                    intent.putExtra("dayOfTheWeek", dayOfTheWeek);
                    startActivity(intent);
                }
            });
        }

        // Started only after the widgets are found, because a successful read ends in updateUI,
        // which writes into schedulerDays.
        new ReadRelaySchedulingAsyncTask().execute();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Parcelable weeklySchedulingParcelable = intent.getParcelableExtra("relay_weekly_scheduling");
        // Intents without the extra leave the current model and widgets untouched.
        if (weeklySchedulingParcelable != null) {
            weeklyScheduling = (RelayWeeklyScheduling)weeklySchedulingParcelable;
            updateUI();
        }
    }

    /**
     * Copies, for each of the 7 days, the relay state of all 48 slots into an int array and pushes
     * it into that day's widget. For example, day 2 slot 47 reads
     * weeklyScheduling.get(2).getSchedule(47).getAction().getRelayState().
     */
    private void updateUI() {

        for (int day = 0; day < 7; day++) {

            // one value per half-hour slot of the day
            int[] values = new int[48];

            for (int hour = 0; hour < 48; hour++)
                values[hour] = weeklyScheduling.get(day).getSchedule(hour).getAction().getRelayState();

            schedulerDays[day].setValues(values);
            schedulerDays[day].update();
        }
    }

    private class WriteRelaySchedulingAsyncTask extends AsyncTask<Void, Integer, Integer>
    {
        private static final int WRITE_OK = 1;
        private static final int WRITE_ERROR = 2;
        /**
         * Captures the object referenced when the task is created, so a later replacement of
         * weeklyScheduling is not seen by this run; a retry builds a new task that captures the
         * current one.
         */
        private final RelayWeeklyScheduling scheduling = weeklyScheduling;

        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = ProgressDialog.show(ActivityRelayScheduler.this, getText(R.string.activity_dialog_generic_title), getText(R.string.activity_dialog_wait), true);
        }

        protected Integer doInBackground(Void... params)
        {
            try {

                // A day rejected with InvalidSchedulingException is only logged and the loop moves
                // on to the next day. Any other exception stops the loop and reports WRITE_ERROR,
                // so days already sent stay written.
                for (int d = 0; d < 7; d++) {
                    try {
                        DeviceManager.getRemoteDevice().getCommandHelper().setRelayDailyScheduling(scheduling.get(d));
                    } catch (InvalidSchedulingException e) {
                        e.printStackTrace();
                    }
                }

            } catch(Exception e) {
                return WRITE_ERROR;
            }

            return WRITE_OK;
        }

        protected void onPostExecute(Integer result)
        {
            super.onPostExecute(result);

            progressDialog.dismiss();

            alertDialog = new AlertDialog.Builder(ActivityRelayScheduler.this);

            // The result is only ever WRITE_OK or WRITE_ERROR, so exactly one branch runs.
            switch(result) {
                case WRITE_OK:
                    finish();
                    break;

                case WRITE_ERROR:
                    alertDialog.setMessage(getText(R.string.activity_writing_failed_retry));
                    alertDialog.setCancelable(false);

                    alertDialog.setPositiveButton(getText(R.string.activity_dialog_yes),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id) {
                                    // A fresh task instance is needed because an AsyncTask can be
                                    // executed only once.
                                    new WriteRelaySchedulingAsyncTask().execute();
                                }
                            });

                    alertDialog.setNegativeButton(getText(R.string.activity_dialog_no),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id) {
                                    ActivityRelayScheduler.this.finish();
                                }
                            });

                    alertDialog.show();
                    break;
            }
        }
    }

    private class ReadRelaySchedulingAsyncTask extends AsyncTask<Void, Integer, Integer>
    {
        private static final int READ_OK = 1;
        private static final int READ_ERROR = 2;

        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = ProgressDialog.show(ActivityRelayScheduler.this, getText(R.string.activity_dialog_generic_title), getText(R.string.activity_dialog_wait), true);
        }

        protected Integer doInBackground(Void... params) {

            try {

                // Same error rule as the write loop: an invalid day is logged and skipped, and any
                // other failure returns READ_ERROR.
                for (int k = 0; k < 7; k++) {
                    try {
                        // set receives only the daily object read for index k, not k itself.
                        weeklyScheduling.set(DeviceManager.getRemoteDevice().getCommandHelper().getRelayDailyScheduling(k));
                    } catch (InvalidSchedulingException e) {
                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {
                return READ_ERROR;
            }

            return READ_OK;
        }

        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            progressDialog.dismiss();

            alertDialog = new AlertDialog.Builder(ActivityRelayScheduler.this);

            switch (result) {
                case READ_OK:
                    // Widgets are refreshed only after all seven days have been read.
                    updateUI();
                    break;

                case READ_ERROR:
                    alertDialog.setMessage(getText(R.string.activity_reading_failed_retry));
                    alertDialog.setCancelable(false);

                    alertDialog.setPositiveButton(getText(R.string.activity_dialog_yes),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id) {
                                    // Retrying reads into the same weeklyScheduling object,
                                    // overwriting days already read.
                                    new ReadRelaySchedulingAsyncTask().execute();
                                }
                            });

                    alertDialog.setNegativeButton(getText(R.string.activity_dialog_no),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id) {
                                    ActivityRelayScheduler.this.finish();
                                }
                            });

                    alertDialog.show();
                    break;
            }
        }
    }

    /**
     * Its public void (View) signature fits a layout onClick handler. It sends the current weekly
     * model to the device.
     */
    public void clickOk(View view) {
        new ActivityRelayScheduler.WriteRelaySchedulingAsyncTask().execute();
    }

    /**
     * Leaves without writing, so edits made on this screen are not sent to the device.
     */
    public void clickCancel(View view) {
        finish();
    }
}
