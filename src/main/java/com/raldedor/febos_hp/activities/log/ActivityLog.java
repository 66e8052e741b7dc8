package com.raldedor.febos_hp.activities.log;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.activities.BaseActivity;
import com.raldedor.febos_hp.framework.utilities.LogBridge;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * Shows the contents of the log file in a scrolling text view and scrolls to the end once the text
 * is loaded.
 */
public class ActivityLog extends BaseActivity {
    //----------------------------------------------------------------------------------------------------------------------
    // Members Declarations
    //----------------------------------------------------------------------------------------------------------------------
    private TextView textViewLog;

    //----------------------------------------------------------------------------------------------------------------------
    // Constructor
    //----------------------------------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_view_log);
        textViewLog = findViewById(R.id.textViewLog);
        // Reads the log file in an asynctask
        ReadLogFileTask mLogTask = new ReadLogFileTask();
        mLogTask.execute();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on pause keeps this screen out of the back stack, so reopening it reads the
        // file again.
        finish();
    }

    //----------------------------------------------------------------------------------------------------------------------
    // Events Handlers
    //----------------------------------------------------------------------------------------------------------------------
    public void clickCancel(View v){
        // Closes the activity
        finish();
    }

    /**
     * This {@link AsyncTask} reads the log file
     * and loads it into a StringBuilder and then
     * within {@link #onPostExecute(Void)} sets the
     * text inside our {@link TextView}
     */
    private class ReadLogFileTask extends AsyncTask<Void, Void, Void> {

        private StringBuilder text;

        /** This method reads the log file */
        private void readLogFile() {
            try {
                //Getting the location of the log file and creating a file from it.
                File logLocation = new File(LogBridge.getDirectory());
                // Only log.0, the newest of the files LogBridge rotates in that directory, is read;
                // the older ones are not shown.
                File logFile = new File(logLocation, "log.0");

                // This is where we're going to store the log lines
                text = new StringBuilder();

                // Our reader instance and the line aka Log message placeholder
                BufferedReader reader = new BufferedReader(new FileReader(logFile));
                String line;

                // While we can read Log lines, we add it into a StringBuilder adding a new-line
                // character as well. When we no longer have any lines to read, we close the
                // reader
                try {
                    while ((line = reader.readLine()) != null) {
                        text.append(line);
                        // readLine strips the line terminators, so each line gets a '\n' back;
                        // non-empty text always ends with a newline.
                        text.append('\n');
                    }
                } finally {
                    reader.close();
                }
                // Any exception, we print it out
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override protected Void doInBackground(Void... params) {
            readLogFile();
            return null;
        }

        @Override protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Setting the text for our TextView with the StringBuilder which contains
            // all the recorded Log lines
            textViewLog.setText(text);

            // Created on the UI thread inside onPostExecute, so the runnable posted to it runs on
            // the UI thread.
            final Handler handler = new Handler();
            // This reflects what `handler.post()` does, but with a delay.
            new Thread(new Runnable() {
                public void run() {
                    // This gives the interface some time to load
                    try {
                        // The 100 ms wait gives the TextView time to lay out the new text, so
                        // fullScroll sees the full content height.
                        Thread.sleep(100);
                    } catch (InterruptedException e1) {}

                    handler.post(new Runnable() {
                        public void run() {
                            // Here's where we need to scroll the view from within
                            // the correct activity
                            ScrollView mScrollView = findViewById(R.id.scrollView);
                            mScrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                }
            }).start();
        }
    }

}
