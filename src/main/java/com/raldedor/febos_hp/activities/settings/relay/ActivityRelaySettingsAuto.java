/*
 * Lets the user edit the automatic relay thresholds and delays of the connected device: two power
 * edges, each with an energy-type spinner, plus switch-on and switch-off delays. Each number
 * appears both as a seek bar and as an editable text field, and the two are kept in step. On
 * creation a background read fills the widgets from the device. The OK button copies the widget
 * values into a data object, checks it, writes it in the background and closes on success.
 * Failures offer retry dialogs, and a static flag stops the bar listeners and text listeners from
 * feeding each other.
 */
package com.raldedor.febos_hp.activities.settings.relay;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.activities.BaseActivity;
import com.raldedor.febos_hp.framework.remotedevice.DeviceManager;
import com.raldedor.febos_hp.framework.remotedevice.elios4you.Elios4youConfiguration;
import com.raldedor.febos_hp.framework.remotedevice.elios4you.RelayManagementData;

public class ActivityRelaySettingsAuto extends BaseActivity
{
	/**
	 * Scale between seek bar progress and the stored edge value: value = progress × multiplier and
	 * progress = value / multiplier. At 1 the two are equal, so progress 2500 shows and writes
	 * 2500.
	 */
	private static final int POWER_SEEKBAR_MULTIPLIER = 1;
	/**
	 * Upper bound of both delay bars and the largest number the delay text fields accept; typing
	 * 150 is rewritten to 120.
	 */
	private static final int MAX_DELAY = 120;
	/**
	 * Upper bound of both edge bars and edge text fields; static, and recomputed by every read
	 * task before the device data is applied.
	 */
	private static int maxPower;
	
	/**
	 * Text fields mirroring the four seek bars; the watchers set in onCreate clamp each edit and
	 * copy it into the matching bar.
	 */
	private EditText editTextLowEdge;
	private EditText editTextHighEdge;
	private EditText editTextSwitchOnDelay;
	private EditText editTextSwitchOffDelay;

	private SeekBar seekBarLowEdge;
	/**
	 * Spinner positions map to enum constants by ordinal, so the spinner array resources must list
	 * their entries in the same order as the enums.
	 */
	private Spinner spinnerEdgeLowEnergy;
	private SeekBar seekBarHighEdge;
	private Spinner spinnerEdgeHighEnergy;
	private SeekBar seekBarSwitchOnDelay;
	private SeekBar seekBarSwitchOffDelay;
	
	/**
	 * Shared by the read and write tasks: each onPreExecute stores a new dialog here and the
	 * matching onPostExecute dismisses the stored one.
	 */
	private ProgressDialog progressDialog;
	private AlertDialog.Builder alertDialog;
	
	/**
	 * Set while code itself changes a bar or text field; the text watchers and
	 * updateSeekBarValueText return at once while it is set, so a programmatic change does not
	 * echo back and overwrite the field being typed in.
	 */
	private static boolean checkSuspended;
	
	// onCreate
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_settings_installation_rely_settings_auto);
		
		// Changing settings view layout not to display virtual keyboard before you begin writing
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		((TextView)findViewById(R.id.textViewButtonOk)).setText(getString(R.string.activity_dialog_activate));
		
		// Setting up low energy rely edge spinner
		spinnerEdgeLowEnergy = (Spinner) findViewById(R.id.spinnerEdgeLowEnergy);
		// Low-edge choices come from a string array whose entry order must match
		// LowEnergyEdgeType, since read and write convert by ordinal.
		ArrayAdapter<CharSequence> spinnerArrayAdapter1 = ArrayAdapter.createFromResource(this, R.array.activity_settings_installation_rely_management_energy_edge1, android.R.layout.simple_spinner_item);
		spinnerArrayAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerEdgeLowEnergy.setAdapter(spinnerArrayAdapter1);
		
		seekBarLowEdge = (SeekBar) findViewById(R.id.seekBarLowEdge);
		seekBarLowEdge.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			public void onStopTrackingTouch(SeekBar seekBar) {}
			public void onStartTrackingTouch(SeekBar seekBar) {}
			// Any change of a bar, whether from the user or from code, rewrites all four text
			// fields unless checkSuspended is set.
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { updateSeekBarValueText(); }
		});
		
		editTextLowEdge = (EditText)findViewById(R.id.editTextLowEdge);
		editTextLowEdge.addTextChangedListener(new TextWatcher()
		{
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void afterTextChanged(Editable s)
			{
				try
				{
					if (checkSuspended) return;

					// Empty or non-numeric text, for example after deleting all digits, throws
					// NumberFormatException, which is swallowed so the bar keeps its last
					// position.
					int value = Integer.parseInt(s.toString());
					if (value > maxPower)
					{
						// Above maxPower the text is replaced by maxPower, while the bar gets the
						// raw value, which SeekBar itself keeps within 0..max. With maxPower 3000,
						// typing 3500 shows 3000 and the bar sits at 3000. The flag stays set
						// around both calls so neither change re-enters the listeners.
						checkSuspended = true; editTextLowEdge.setText(String.valueOf(maxPower)); seekBarLowEdge.setProgress(value); checkSuspended = false;
					}
					else if (value < 0)
					{
						checkSuspended = true; editTextLowEdge.setText(String.valueOf(0)); seekBarLowEdge.setProgress(value); checkSuspended = false;
					}
					else
					{
						// In range, only the bar moves; the flag keeps the resulting progress
						// event from rewriting the text the user is still editing.
						checkSuspended = true; seekBarLowEdge.setProgress(value); checkSuspended = false;
					}
				}
				catch (NumberFormatException e) { }
			}
		});
		
		// Setting up high energy rely edge spinner
		spinnerEdgeHighEnergy = (Spinner) findViewById(R.id.spinnerEdgeHighEnergy);
		ArrayAdapter<CharSequence> spinnerArrayAdapter2 = ArrayAdapter.createFromResource(this, R.array.activity_settings_installation_rely_management_energy_edge2, android.R.layout.simple_spinner_item);
		spinnerArrayAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerEdgeHighEnergy.setAdapter(spinnerArrayAdapter2);
		
		seekBarHighEdge = (SeekBar) findViewById(R.id.seekBarHighEdge);
		seekBarHighEdge.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			public void onStopTrackingTouch(SeekBar seekBar) {}
			public void onStartTrackingTouch(SeekBar seekBar) {}
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { updateSeekBarValueText(); }
		});
		
		editTextHighEdge = (EditText)findViewById(R.id.editTextHighEdge);
		editTextHighEdge.addTextChangedListener(new TextWatcher()
		{
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void afterTextChanged(Editable s)
			{
				try
				{
					if (checkSuspended) return;
	
					int value = Integer.parseInt(s.toString());
					// Same clamping as the low edge, against the same maxPower.
					if (value > maxPower)
					{
						checkSuspended = true; editTextHighEdge.setText(String.valueOf(maxPower)); seekBarHighEdge.setProgress(value); checkSuspended = false;
					}
					else if (value < 0)
					{
						checkSuspended = true; editTextHighEdge.setText(String.valueOf(0)); seekBarHighEdge.setProgress(value); checkSuspended = false;
					}
					else
					{
						checkSuspended = true; seekBarHighEdge.setProgress(value); checkSuspended = false;
					}
				}
				catch (NumberFormatException e) { }
			}
		});

		seekBarSwitchOnDelay = (SeekBar) findViewById(R.id.seekBarSwitchOnDelay);
		// Fixed range 0..MAX_DELAY; unlike the edge bars, this range does not depend on the
		// device.
		seekBarSwitchOnDelay.setMax(MAX_DELAY);
		seekBarSwitchOnDelay.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			public void onStopTrackingTouch(SeekBar seekBar) {}
			public void onStartTrackingTouch(SeekBar seekBar) {}
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { updateSeekBarValueText(); }
		});

		seekBarSwitchOffDelay = (SeekBar) findViewById(R.id.seekBarSwitchOffDelay);
		seekBarSwitchOffDelay.setMax(MAX_DELAY);
		seekBarSwitchOffDelay.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			public void onStopTrackingTouch(SeekBar seekBar) {}
			public void onStartTrackingTouch(SeekBar seekBar) {}
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { updateSeekBarValueText(); }
		});
		
		editTextSwitchOnDelay = (EditText)findViewById(R.id.editTextSwitchOnDelay);
		editTextSwitchOnDelay.addTextChangedListener(new TextWatcher()
		{
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			public void afterTextChanged(Editable s)
			{
				try
				{
					if (checkSuspended) return;
					int value = Integer.parseInt(s.toString());
					// Delays are clamped against MAX_DELAY instead of maxPower; otherwise the
					// steps match the edge fields.
					if (value > MAX_DELAY)
					{
						checkSuspended = true; editTextSwitchOnDelay.setText(String.valueOf(MAX_DELAY)); seekBarSwitchOnDelay.setProgress(value); checkSuspended = false;
					}
					else if (value < 0)
					{
						checkSuspended = true; editTextSwitchOnDelay.setText(String.valueOf(0)); seekBarSwitchOnDelay.setProgress(value); checkSuspended = false;
					}
					else
					{
						checkSuspended = true; seekBarSwitchOnDelay.setProgress(value); checkSuspended = false;
					}
				}
				catch (NumberFormatException e) { }
			}
		});

		editTextSwitchOffDelay = (EditText)findViewById(R.id.editTextSwitchOffDelay);
		editTextSwitchOffDelay.addTextChangedListener(new TextWatcher()
		{
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			public void afterTextChanged(Editable s)
			{
				try
				{
					if (checkSuspended) return;
					int value = Integer.parseInt(s.toString());
					if (value > MAX_DELAY)
					{
						checkSuspended = true; editTextSwitchOffDelay.setText(String.valueOf(MAX_DELAY)); seekBarSwitchOffDelay.setProgress(value); checkSuspended = false;
					}
					else if (value < 0)
					{
						checkSuspended = true; editTextSwitchOffDelay.setText(String.valueOf(0)); seekBarSwitchOffDelay.setProgress(value); checkSuspended = false;
					}
					else
					{
						checkSuspended = true; seekBarSwitchOffDelay.setProgress(value); checkSuspended = false;
					}
				}
				catch (NumberFormatException e) { }
			}
		});
		
		// Reading relay data from the connected device
		new ReadRelayDataAsyncTask().execute();
	}
	
	// updateSeekBarValueText
	private void updateSeekBarValueText()
	{
		// Skipped while a text watcher is pushing a typed value into a bar, so that bar's change
		// event leaves the fields alone.
		if (checkSuspended) return;
		
		// All four fields are rewritten from their bars, not only the one that moved. Each setText
		// fires that field's watcher, which parses the number and sets the bar to the value it
		// already holds.
		editTextSwitchOnDelay.setText(String.valueOf(seekBarSwitchOnDelay.getProgress()));
		editTextSwitchOffDelay.setText(String.valueOf(seekBarSwitchOffDelay.getProgress()));
		editTextHighEdge.setText(String.valueOf(seekBarHighEdge.getProgress() * POWER_SEEKBAR_MULTIPLIER));
		editTextLowEdge.setText(String.valueOf(seekBarLowEdge.getProgress() * POWER_SEEKBAR_MULTIPLIER));
	}
    
    // clickOk
    public void clickOk(View view)
    {
    	// Starts a write task whose constructor reads the widgets here, on the UI thread, before
    	// any background work.
    	new WriteRelayDataAsyncTask().execute();
    }
    
    // clickCancel
    public void clickCancel(View view)
    {
    	// Leaves without writing anything to the device.
    	finish();
    }
    
    // ReadRelayDataAsyncTask
    private class ReadRelayDataAsyncTask extends AsyncTask<Void, Integer, Integer>
	{
		private static final int READ_OK = 1;
		private static final int READ_ERROR = 2;
		
		private RelayManagementData data;
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
            // The indeterminate progress dialog stays up until onPostExecute dismisses it.
            progressDialog = ProgressDialog.show(ActivityRelaySettingsAuto.this, getText(R.string.activity_dialog_generic_title), getText(R.string.activity_dialog_wait), true);
			
            // Runs on the UI thread before the read, so both edge bars get their real range before
            // data arrives; a bar still at SeekBar's default max would cut off larger stored
            // edges. The configuration must be an Elios4youConfiguration or the cast throws.
            // Example: exchange power 6 gives maxPower 6000 with the multiplier at 1.
            maxPower = (int)(((Elios4youConfiguration)DeviceManager.getDeviceConfiguration()).getExchangePower() * 1000 / POWER_SEEKBAR_MULTIPLIER);
            
    		seekBarLowEdge.setMax(maxPower);
    		seekBarHighEdge.setMax(maxPower);
		}
		
		@Override
		protected Integer doInBackground(Void... params)
		{
			try
			{
				// Runs off the UI thread; a null result is treated like an exception and reported
				// as READ_ERROR.
				data = DeviceManager.getRemoteDevice().getCommandHelper().getRelayManagementData();
				if (data == null) throw new Exception("Read failed");
			}
			catch (Exception e)
			{
				return READ_ERROR;
			}
			return READ_OK;
		}
		
		@Override
		protected void onPostExecute(Integer result)
		{
			super.onPostExecute(result);
			progressDialog.dismiss();
			
			alertDialog = new AlertDialog.Builder(ActivityRelaySettingsAuto.this);

			switch (result)
			{
			case READ_OK:
				// Device edge values are divided by the multiplier to get bar progress; SeekBar
				// holds anything above maxPower at maxPower.
				seekBarLowEdge.setProgress(data.lowEdgeValue / POWER_SEEKBAR_MULTIPLIER);
        		seekBarHighEdge.setProgress(data.highEdgeValue / POWER_SEEKBAR_MULTIPLIER);

        		// The enum ordinal becomes the spinner position, the inverse of the
        		// values()[position] lookup in the write task.
        		spinnerEdgeLowEnergy.setSelection(data.lowEdgeType.ordinal());
        		spinnerEdgeHighEnergy.setSelection(data.highEdgeType.ordinal());
        		
        		// delayLow feeds the switch-on bar and delayHigh the switch-off bar; the write
        		// task uses the same pairing.
        		seekBarSwitchOnDelay.setProgress(data.delayLow);
        		seekBarSwitchOffDelay.setProgress(data.delayHigh);
        		
        		// Called explicitly because setProgress raises no change event when a bar already
        		// holds the value, such as a delay of 0, so those fields would otherwise keep
        		// their previous text.
        		updateSeekBarValueText();
				
				break;
			case READ_ERROR:
				alertDialog.setMessage(getText(R.string.activity_reading_failed_retry));
				// Not cancelable, so the user must choose: Yes starts a fresh read task with a new
				// progress dialog, and No closes the activity.
				alertDialog.setCancelable(false);
				alertDialog.setPositiveButton(getText(R.string.activity_dialog_yes), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						new ReadRelayDataAsyncTask().execute();
					}
				});
				alertDialog.setNegativeButton(getText(R.string.activity_dialog_no), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						ActivityRelaySettingsAuto.this.finish();
					}
				});
				alertDialog.show();
				
				break;
			}
		}
	}

    // WriteRelayDataAsyncTask
    private class WriteRelayDataAsyncTask extends AsyncTask<Void, Integer, Integer>
	{
		private static final int WRITE_OK = 1;
		private static final int WRITE_ERROR = 2;
		private static final int INCONSISTENT_DATA = 3;
		
		private RelayManagementData data;
		
		public WriteRelayDataAsyncTask()
		{
			this.data = new RelayManagementData();
    		// Spinner positions are turned back into enum constants by index, so the entry order
    		// in the array resources must match the enums.
    		data.lowEdgeType = RelayManagementData.LowEnergyEdgeType.values()[spinnerEdgeLowEnergy.getSelectedItemPosition()];
    		data.highEdgeType = RelayManagementData.HighEnergyEdgeType.values()[spinnerEdgeHighEnergy.getSelectedItemPosition()];
    		// Progress × multiplier converts a bar position to the stored value, e.g. 2500 × 1 =
    		// 2500.
    		data.lowEdgeValue = seekBarLowEdge.getProgress() * POWER_SEEKBAR_MULTIPLIER;
    		data.highEdgeValue = seekBarHighEdge.getProgress() * POWER_SEEKBAR_MULTIPLIER;
    		data.mode = 2;
    		// The switch-off delay goes to delayHigh and the switch-on delay to delayLow, matching
    		// how the read task fills the bars.
    		data.delayHigh = seekBarSwitchOffDelay.getProgress();
    		data.delayLow = seekBarSwitchOnDelay.getProgress();
		}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
            progressDialog = ProgressDialog.show(ActivityRelaySettingsAuto.this, getText(R.string.activity_dialog_generic_title), getText(R.string.activity_dialog_wait), true);
		}
		
		@Override
		protected Integer doInBackground(Void... params)
		{
			try
			{
				// Check consistency
				if (!data.isConsistent())
				{
					// Inconsistent data is rejected before any device call, so nothing is sent.
					return INCONSISTENT_DATA;
				}
				
				// Send command to write data
				if (!DeviceManager.getRemoteDevice().getCommandHelper().setRelayManagementData(data))
				{
					// A false return from the device helper is folded into the exception path and
					// reported as WRITE_ERROR.
					throw new Exception("Write failed");
				}
			}
			catch (Exception e)
			{
				return WRITE_ERROR;
			}
			return WRITE_OK;
		}
		
		@Override
		protected void onPostExecute(Integer result)
		{
			super.onPostExecute(result);
			progressDialog.dismiss();

			alertDialog = new AlertDialog.Builder(ActivityRelaySettingsAuto.this);
			alertDialog.setCancelable(false);

			switch (result)
			{
			case WRITE_OK:
				// On success the activity closes at once, with no confirmation.
				ActivityRelaySettingsAuto.this.finish();
				// No alert dialog
				break;
			case WRITE_ERROR:
				alertDialog.setMessage(getText(R.string.activity_writing_failed_retry));
				alertDialog.setCancelable(false);
				alertDialog.setPositiveButton(getText(R.string.activity_dialog_yes), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// Retry builds a new task whose constructor re-reads the widgets, so it
						// sends whatever they show at that moment.
						new WriteRelayDataAsyncTask().execute();
					}
				});
				// No just closes the dialog; the activity stays open with the user's values.
				alertDialog.setNegativeButton(getText(R.string.activity_dialog_no), null);
				alertDialog.show();
				
				break;
			case INCONSISTENT_DATA:
				alertDialog.setMessage(getText(R.string.activity_settings_installation_rely_management_message_wrong_data));
				// OK only closes the message, so the user can correct the values and press the
				// button again.
				alertDialog.setPositiveButton(getText(R.string.activity_dialog_ok), null);
				alertDialog.show();
				
				break;
			}
		}
	}
}
