/*
 * Lets the user start a power reducer boost by choosing a power percentage and a duration on two
 * seek bars, then sends both values to the remote device in a background task. Change listeners
 * refresh the label next to each seek bar; durations are mapped from bar positions through a fixed
 * table and shown as hh:mm:ss. On success the screen closes. On failure a retry prompt is built,
 * kept in alertDialog and flagged through showAlert, so onResume can show it again if it has left
 * the screen. Answering yes starts a fresh write task, and answering no closes the screen.
 */
package com.raldedor.febos_hp.activities.powerreducer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.activities.BaseActivity;
import com.raldedor.febos_hp.framework.remotedevice.DeviceManager;

public class ActivityPowerReducerBoost extends BaseActivity {
	
	public class BoostSettings {
		public boolean active;
		public int duration;
		public int power;
	}
	private TextView textViewDuration;
	private TextView textViewPower;
	private SeekBar seekBarDuration;
	private SeekBar seekBarPower;
	/**
	 * The two dialogs below belong to this instance. showAlert tells onResume
	 * whether the retry prompt was on screen.
	 */
	private volatile boolean showAlert;
	private ProgressDialog progressDialog;
	private AlertDialog.Builder alertDialog;
	private AlertDialog retryDialog;

    @Override
    protected void onResume() {
        super.onResume();
        try{
	        // Shows the stored retry prompt again only when a failed write flagged it and it is
	        // not currently showing; any exception while showing it closes the screen instead.
	        if(alertDialog!=null && this.showAlert && (retryDialog==null || !retryDialog.isShowing())) retryDialog = alertDialog.show();
        }catch(Exception e){
        	this.finish();
        }
   }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_power_reducer_commands);
		textViewPower = (TextView) findViewById(R.id.textViewPower);
		seekBarPower = (SeekBar) findViewById(R.id.seekBarPower);
		// Power is chosen in whole percent from 0 to 100; the write task multiplies it by 100, so
		// 75 % is sent as 7500.
		seekBarPower.setMax(100);
		seekBarPower.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				textViewPower.setText(seekBarPower.getProgress()+" %");				
			}
		});
		textViewDuration = (TextView) findViewById(R.id.textViewDuration);
		seekBarDuration = (SeekBar) findViewById(R.id.seekBarDuration);
		// Positions 0..10 index the table in getSecondsByPosition; 10 is "until switched off".
		seekBarDuration.setMax(10);
		seekBarDuration.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int sec = getSecondsByPosition(progress);
				String desc = getDurationDescription(sec);
				// Position 10 maps to 65535 seconds, which getDurationDescription reports as the
				// "forever" marker; only in that case is the localised text substituted.
				if(desc.equals("forever")) desc = getResources().getString(R.string.power_reducer_boost_time_forever);
				textViewDuration.setText(desc);
			}
		});
		// These values are set after both listeners are registered so that the change callbacks
		// can fill in the labels; position 6 gives 7200 seconds and shows 02:00:00.
		seekBarPower.setProgress(100);
		seekBarDuration.setProgress(6);
		seekBarPower.setEnabled(true);
		seekBarDuration.setEnabled(true);		
	}
	
	public String getDurationDescription(int timeInSeconds) {
		// Values up to 65534 are split into hours, minutes and seconds, so 5400 gives 1, 30 and 0,
		// shown as "01:30:00"; 65535 and above return the literal "forever", which the listener
		// compares against.
		if(timeInSeconds < 65535){
			int hour = timeInSeconds/3600;
			int mins = (timeInSeconds%3600)/60;
			int secs = timeInSeconds%60;
			return String.format("%02d", hour)+":"+String.format("%02d", mins)+":"+String.format("%02d", secs);
		}
		return "forever";
	}
	
	/**
	 * Cancel button handler
	 */
	public void clickCancel(View view) {
		finish();
	}
	
	/**
	 * Write the boost settings to the remote device
	 */
	public void clickOk(View view) {
		new TaskSetBoostWrite().execute();
	}
	
	public int getSecondsByPosition(int position){
		// The default label shares the case 0 branch, so any position outside 0..10 yields 0
		// seconds.
		switch(position){
		case 0:
		default:
			return 0;
		case 1:
			return 15*60;
		case 2:
			return 30*60;
		case 3:
			return 45*60;
		case 4:
			return 60*60;
		case 5:
			return 90*60;
		case 6:
			return 120*60;
		case 7:
			return 150*60;
		case 8:
			return 180*60;
		case 9:
			return 240*60;
		case 10:
			return 65535;
		}
			
	}
	public int getPositionBySeconds(int timeInSeconds){
		// This is the inverse of getSecondsByPosition and rounds up to the next table entry: 1000
		// s is above 900 but not above 1800, so it gives position 2. Both -1 and anything above
		// 14400 give 10, while other negative values pass the first bound and give 1.
		if(timeInSeconds==-1) return 10;
		if(timeInSeconds==0) return 0;
		if(timeInSeconds<=15*60) return 1;
		if(timeInSeconds<=30*60) return 2;
		if(timeInSeconds<=45*60) return 3;
		if(timeInSeconds<=60*60) return 4;
		if(timeInSeconds<=90*60) return 5;
		if(timeInSeconds<=120*60) return 6;
		if(timeInSeconds<=150*60) return 7;
		if(timeInSeconds<=180*60) return 8;
		if(timeInSeconds<=240*60) return 9;
		return 10;	
	}
	
	
	private class TaskSetBoostWrite extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cleared before the write so that onResume does not bring back an earlier retry
			// prompt while this attempt is running.
			showAlert=false;
			progressDialog = ProgressDialog.show(ActivityPowerReducerBoost.this,	getText(R.string.activity_dialog_generic_title),
					getText(R.string.activity_dialog_wait), true);	
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			try {
				// Both seek bars are read at the moment the task runs; any exception from the
				// device call is reported as a failed write.
				DeviceManager.getRemoteDevice().getCommandHelper().setPowerReducerBoost(true, seekBarPower.getProgress()*100, getSecondsByPosition(seekBarDuration.getProgress()));
				return true;
				} catch (Exception e) {	}
				return false;		
		}
		
		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);

			// The progress dialog is dismissed for both outcomes, before the code either closes
			// the screen or asks for a retry.
			progressDialog.dismiss();
			
			if(success) finish();
			else
			{
				// The builder is kept in the field rather than a local variable so that onResume
				// can show the same prompt again; it cannot be cancelled, so the user must answer
				// yes or no.
				alertDialog = new AlertDialog.Builder(ActivityPowerReducerBoost.this);
				alertDialog.setCancelable(false);
				alertDialog.setMessage(getText(R.string.activity_writing_failed_retry));
				alertDialog.setPositiveButton( getText(R.string.activity_dialog_yes), 
						new DialogInterface.OnClickListener() {
						    public void onClick(DialogInterface dialog,int id) {
						    	// Each retry uses a new task instance, because an AsyncTask can be
						    	// executed only once.
						    	new TaskSetBoostWrite().execute();
					    	}
				});
				alertDialog.setNegativeButton( getText(R.string.activity_dialog_no), 
						new DialogInterface.OnClickListener() {
						    public void onClick(DialogInterface dialog,int id) {
						    	finish();
					    	}
				});	
				showAlert=true;
				retryDialog = alertDialog.show();
			}
		}
		
	}
}
