/*
 * Binds the views of the synoptic monitor screen in the given activity, refreshes them from device
 * data and sends the user's toggle presses to the remote device. The constructor calls initialize,
 * which looks up the views, sets the dialog and button listeners and prepares the animations.
 * After that, update(DataSet) is called repeatedly to fill in temperatures, powers, the frequency
 * gauge and the season display. update also stores the device's on/off, moon and frequency states
 * as 0 or 1 tags on their buttons. The click handlers read those tags and pass the opposite value
 * to SetModBusVariableTask, which writes it in the background.
 */
package com.raldedor.febos_hp.activities.monitor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldedor.febos_hp.FebosHpApplication;
import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.activities.PdcSettingsDialogHelper;
import com.raldedor.febos_hp.activities.settings.installation.ActivityFebos_HP_1_1_1;
import com.raldedor.febos_hp.activities.settings.installation.ActivityFebos_HP_1_1_2;
import com.raldedor.febos_hp.activities.settings.installation.ActivityFebos_HP_1_1_3_1;
import com.raldedor.febos_hp.activities.settings.installation.ActivityFebos_HP_1_1_3_2;
import com.raldedor.febos_hp.activities.settings.installation.ActivityFebos_HP_1_1_3_3;
import com.raldedor.febos_hp.framework.comm.modbus.Variable;
import com.raldedor.febos_hp.framework.data.DataSet;
import com.raldedor.febos_hp.framework.remotedevice.CommandException;
import com.raldedor.febos_hp.framework.remotedevice.DeviceManager;
import com.raldedor.febos_hp.framework.widget.SvgImageView;
import com.raldedor.febos_hp.widgets.energy.DiscreteGauge;

public class Synoptic0Helper {
	private Activity activity;
	private SvgImageView ivWaterIn, ivWaterOut, ivPotenzaResa;
	private TextView textViewAmbientTemperature;
	private TextView textViewAmbientTemperatureSet;
	private TextView textViewAcsSettemperature;
	private TextView textViewAcsPower;
	private TextView textViewWaterInTemperature;
	private TextView textViewWaterOutTemperature;
	private TextView textViewHpConsumedPower;
	private TextView textViewPotenzaResa;
	private TextView textViewExternalTemperature;
	private TextView textViewTemperatureProfile;
	private TextView textViewSummerWinter;
	
	/**
	 * The on/off, moon and frequency buttons each carry an Integer tag holding the last state
	 * reported by update, 0 or 1, which their click handlers use to pick the value to send.
	 */
	private Button buttonOnOff;
	private ImageButton imageButtonMoon;
	private ImageButton buttonFreq;
	private AlphaAnimation animationAlphaOn;		
	private AlphaAnimation animationAlphaOff;
	private Button buttonAcsSet;
	private RelativeLayout containerAcsModuleMiddle;
	private PdcSettingsDialogHelper pdcConfigDialogHelper;

	private DiscreteGauge gaugeFrequency;

	/**
	 * Views are looked up at once, so the activity's layout must already be set; otherwise
	 * findViewById returns null and setting visibility or listeners throws.
	 */
	public Synoptic0Helper(Activity activity) {
		super();
		this.activity = activity;

		this.initialize();
	}

	

	public void initialize() {
		// With zero duration and fillAfter, each animation applies a fixed alpha at once and keeps
		// it: 0.5 dims a view, 1.0 shows it at full opacity.
		this.animationAlphaOff = new AlphaAnimation(0.5f, 0.5f);
		this.animationAlphaOff.setDuration(0);
		this.animationAlphaOff.setFillAfter(true);

		this.animationAlphaOn = new AlphaAnimation(1.0f, 1.0f);
		this.animationAlphaOn.setDuration(0);
		this.animationAlphaOn.setFillAfter(true);
		
		this.ivWaterIn = (SvgImageView) activity.findViewById(R.id.ivWaterIn);
		this.ivWaterOut = (SvgImageView) activity.findViewById(R.id.ivWaterOut);
		this.ivPotenzaResa = (SvgImageView) activity.findViewById(R.id.ivPotenzaResa);

		this.pdcConfigDialogHelper = new PdcSettingsDialogHelper(activity);
		// Indexes 0 to 2 open the three installation sub-screens; any other index only dismisses
		// the dialog.
		this.pdcConfigDialogHelper.setOnDialogClickListener(new PdcSettingsDialogHelper.OnDialogClickListener() {

			@Override
			public void OnDialogClick(int which) {

				switch (which) {

					case 0:
						activity.startActivity(new Intent(activity,
								ActivityFebos_HP_1_1_3_1.class));
						break;
	
					case 1:
						activity.startActivity(new Intent(activity,
								ActivityFebos_HP_1_1_3_2.class));
						break;
	
					case 2:
						activity.startActivity(new Intent(activity,
								ActivityFebos_HP_1_1_3_3.class));
						break;
		
					}
				pdcConfigDialogHelper.dismiss();
				}
			});

		this.containerAcsModuleMiddle = (RelativeLayout) activity.findViewById(R.id.containerAcsModuleMiddle);
		// Shown only when eco hot water is enabled in local settings; update repeats this check,
		// so a changed setting appears on the next refresh.
		this.containerAcsModuleMiddle.setVisibility(FebosHpApplication.getInstance().getLocalSettings().isEcoHotWaterEnabled()?View.VISIBLE:View.GONE);
		
		ImageButton btnConfig = (ImageButton) this.activity.findViewById(R.id.button_config);
		btnConfig.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pdcConfigDialogHelper.show();
			}
		});

		Button btnComfortSet = (Button) this.activity.findViewById(R.id.button_comfot_set);
		btnComfortSet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.startActivity(new Intent(
						activity, ActivityFebos_HP_1_1_1.class));
			}
		});


		this.buttonAcsSet = (Button) this.activity.findViewById(R.id.button_acs_set);
		this.buttonAcsSet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.startActivity(new Intent(
						activity, ActivityFebos_HP_1_1_2.class));
			}
		});

		this.imageButtonMoon = (ImageButton) this.activity.findViewById(R.id.button_moon);
		this.imageButtonMoon.setTag(0);
		this.imageButtonMoon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// In demo mode a press does nothing and no write is sent.
				if(FebosHpApplication.getInstance().getLocalSettings().getDemoModeEnabled())
					return;

				int value;
				
				// The tag is not flipped here; it changes only when update next reads the device
				// state, so pressing again before a refresh sends the same value. Tag 0 sends 1,
				// any other tag sends 0.
				if(((Integer)imageButtonMoon.getTag()) == 0)
					value = 1;
				else 
					value = 0;

                // 0x4002 is 16386, the key update reads to set this button's tag and icon.
                Variable var = new Variable(0x4002,1,value);
				
                new SetModBusVariableTask().execute(var);
			}
		});

		this.buttonOnOff = (Button) this.activity.findViewById(R.id.button_on_off);
		this.buttonOnOff.setTag(0);
		this.buttonOnOff.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(FebosHpApplication.getInstance().getLocalSettings().getDemoModeEnabled())
					return;
				
				int value;
				
				if(((Integer)buttonOnOff.getTag()) == 0)
					value = 1;
				else 
					value = 0;

				// 0x4000 is 16384, the key update reads to set this button's tag and its ON/OFF
				// text.
				Variable var = new Variable(0x4000,1,value);
				
                new SetModBusVariableTask().execute(var);
			}
		});
		
		this.buttonFreq = (ImageButton) this.activity.findViewById(R.id.button_freq);
		this.buttonFreq.setTag(0);
		this.buttonFreq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(FebosHpApplication.getInstance().getLocalSettings().getDemoModeEnabled())
					return;
				
				int value;
				
				if(((Integer)buttonFreq.getTag()) == 0)
					value = 1;
				else 
					value = 0;

				// 0x4003 is 16387, the key update reads to set this button's tag and icon.
				Variable var = new Variable(0x4003,1,value);
				
                new SetModBusVariableTask().execute(var);
			}
		});

		this.gaugeFrequency = (DiscreteGauge) this.activity.findViewById(R.id.gauge_work_freq);

		this.textViewAmbientTemperature = (TextView) this.activity.findViewById(R.id.text_int_temp);
		this.textViewAmbientTemperatureSet = (TextView) this.activity.findViewById(R.id.text_set_ambient);
		this.textViewAcsSettemperature = (TextView) this.activity.findViewById(R.id.text_acs_temp);
		this.textViewAcsPower = (TextView) this.activity.findViewById(R.id.text_acs_ehw);
		
		this.textViewWaterInTemperature = (TextView) this.activity.findViewById(R.id.tvWaterIn);
		this.textViewWaterOutTemperature = (TextView) this.activity.findViewById(R.id.tvWaterOut);
		this.textViewHpConsumedPower = (TextView) this.activity.findViewById(R.id.tvPotenzaConsumata);
		this.textViewPotenzaResa = (TextView) this.activity.findViewById(R.id.tvPotenzaResa);
		this.textViewExternalTemperature = (TextView) this.activity.findViewById(R.id.text_temp_ext);
		this.textViewTemperatureProfile = (TextView) this.activity.findViewById(R.id.text_temp_profile);
		this.textViewSummerWinter = (TextView) this.activity.findViewById(R.id.text_summer_winter);
	}

	/**
	 * When the data set is invalid, the values show placeholders and the gauge drops to 0, while
	 * the toggle tags, icons and texts keep their last valid state.
	 */
	@SuppressLint("DefaultLocale")
	public void update (DataSet data){

		this.containerAcsModuleMiddle.setVisibility(FebosHpApplication.getInstance().getLocalSettings().isEcoHotWaterEnabled()?View.VISIBLE:View.GONE);
		this.buttonAcsSet.setVisibility(FebosHpApplication.getInstance().getLocalSettings().isEcoHotWaterEnabled()?View.VISIBLE:View.GONE);
		
		if(data.isValid()){

		this.gaugeFrequency.setValue(data.getInt("9091"));
		
		boolean working = false;
		// The gauge is green while intaken power is above zero and red otherwise, including at
		// exactly 0.
		if(data.getFloat("intakenPower") > 0) 
			working = true;
		else
			working = false;
		
		if(working == true)
			this.gaugeFrequency.setColor(Color.GREEN);
		else
			this.gaugeFrequency.setColor(Color.RED);

		// Temperatures arrive in tenths of a degree: a reading of 215 becomes 21.5 and shows as
		// "21.5°".
		this.textViewAmbientTemperature.setText(String.valueOf(data.getInt("8993")/10.0f)+"\u00B0");
		this.textViewAmbientTemperatureSet.setText(String.valueOf(data.getInt("9085")/10.0f)+"\u00B0C");
		this.textViewAcsSettemperature.setText(String.valueOf(data.getInt("8989")/10.0f)+"\u00B0C");
		
		this.textViewWaterInTemperature.setText(String.valueOf(data.getInt("8988")/10.0f)+"\u00B0C");
		this.textViewWaterOutTemperature.setText(String.valueOf(data.getInt("8987")/10.0f)+"\u00B0C");
		this.textViewHpConsumedPower.setText(getPowerValue(data.getInt("9018")));
		// Output power shows the larger of the two readings; for example, 3200 and 0 give "3.20
		// kW".
		this.textViewPotenzaResa.setText(getPowerValue(Math.max(data.getInt("9020"),data.getInt("9022"))));
		this.textViewExternalTemperature.setText(String.valueOf(data.getInt("8986")/10.0f)+"\u00B0C");
		this.textViewAcsPower.setText(getPowerValue(data.getInt("9036")));
		this.textViewTemperatureProfile.setText("P"+String.valueOf(data.getInt("9080")));
		
		// The states are copied into the tags here so the click handlers can send the opposite
		// value.
		if(data.getInt("16384") == 1){
			this.buttonOnOff.setTag(1);
			this.buttonOnOff.setText("ON");
		}
		else {
			this.buttonOnOff.setTag(0);
			this.buttonOnOff.setText("OFF");
		}
		
		if(data.getInt("16387") == 1){
			this.buttonFreq.setTag(1);
			this.buttonFreq.setImageResource(R.drawable.lepre);
		}
		else{ 
			this.buttonFreq.setTag(0);
			this.buttonFreq.setImageResource(R.drawable.lepre_off);
		}
		
		if(data.getInt("16386") == 1){
			this.imageButtonMoon.setTag(1);
			this.imageButtonMoon.setImageResource(R.drawable.luna);
		}
		else {
			this.imageButtonMoon.setImageResource(R.drawable.luna_off);
			this.imageButtonMoon.setTag(0);
		}
		
		// A value of 0 selects summer, with blue text and blue water and power images; any other
		// value selects winter, with red text and the plain images.
		if(data.getInt("16385") == 0){
			this.textViewSummerWinter.setTextColor(0xff0068b3);
			this.textViewSummerWinter.setText("SUMMER");
			
			this.ivWaterIn.setSvgResourceId(R.raw.water_in_blue);
			this.ivWaterOut.setSvgResourceId(R.raw.water_out_blue);
			this.ivPotenzaResa.setSvgResourceId(R.raw.potenza_resa_blue);
		}
		else {
			this.textViewSummerWinter.setTextColor(0xffdd0000);
			this.textViewSummerWinter.setText("WINTER");

			this.ivWaterIn.setSvgResourceId(R.raw.water_in);
			this.ivWaterOut.setSvgResourceId(R.raw.water_out);
			this.ivPotenzaResa.setSvgResourceId(R.raw.potenza_resa);
		}
		}
		else{
			this.gaugeFrequency.setValue(0);
			
			this.textViewAmbientTemperature.setText("-- °C");
			this.textViewAmbientTemperatureSet.setText("-- °C");
			this.textViewAcsSettemperature.setText("-- °C");
			
			this.textViewWaterInTemperature.setText("-- °C");
			this.textViewWaterOutTemperature.setText("-- °C");
			this.textViewHpConsumedPower.setText("-- kW");
			this.textViewPotenzaResa.setText("-- kW");
			this.textViewAcsPower.setText("-- kW");
			this.textViewExternalTemperature.setText("-- °C");
			this.textViewTemperatureProfile.setText("");
			this.textViewSummerWinter.setText("");
		}
	}
	
	/**
	 * Divides by 1000 and formats two decimals in the device's default locale, so 1234 gives "1.23
	 * kW", or "1,23 kW" where a comma is the decimal separator.
	 */
	private static String getPowerValue(int power){
		return String.format("%.2f",(float)power/1000.0f)+" kW";
	}
	
	/**
	 * Each instance can execute only once, so every press and every retry creates a new task.
	 */
	private class SetModBusVariableTask extends AsyncTask<Variable, Void, Boolean> {

		private ProgressDialog progressDialog;
		private AlertDialog.Builder alertDialog;
		private Variable variable;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The wait dialog opens before the background write starts, and onPostExecute closes
			// it whatever the result.
			this.progressDialog = ProgressDialog.show(
					activity,
					activity.getText(R.string.activity_dialog_generic_title),
					activity.getText(R.string.activity_dialog_wait), true);
		}

		@Override
		protected Boolean doInBackground(Variable... data) {

			// Only the first argument is used; it is kept in a field so that a failed write can be
			// retried with it.
			this.variable = data[0];

			try {
				DeviceManager.getRemoteDevice().getCommandHelper()
						.setModBusValue(variable.address, variable.getValue(), variable.size);
			} catch (CommandException e) {
				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			this.progressDialog.dismiss();

			// On failure the user is asked to retry: Yes starts a new task with the same variable,
			// and No just closes the alert.
			if (!result) {
				this.alertDialog = new AlertDialog.Builder(activity);
				this.alertDialog
						.setMessage(activity
								.getText(R.string.activity_writing_failed_retry));
				this.alertDialog.setPositiveButton(
						activity.getText(R.string.activity_dialog_yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								new SetModBusVariableTask().execute(variable);
							}
						});
				this.alertDialog.setNegativeButton(
						activity.getText(R.string.activity_dialog_no),
						null);

				this.alertDialog.show();
			} 
		}
	}

}
