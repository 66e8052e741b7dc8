/*
 * Base screen for editing device values that are kept by address in a shared map. A subclass
 * registers Variables with addVariable and starts a read with readModBusVariable, either one
 * address at a time or as one numbered group. A background task fetches the values through
 * DeviceManager's command helper and then calls updateUI. On OK, updateVariables copies the
 * widgets back into the map, and a write task sends each changed value before the screen closes.
 * readMethod and groupIndex are set before a read task starts and are read by it later, and both
 * tasks and onStop share the one progressDialog.
 */
package com.raldedor.febos_hp.activities.settings.installation;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.activities.BaseActivity;
import com.raldedor.febos_hp.framework.comm.modbus.Variable;
import com.raldedor.febos_hp.framework.remotedevice.CommandException;
import com.raldedor.febos_hp.framework.remotedevice.DeviceManager;

import java.util.HashMap;

public abstract class ModBusActivity extends BaseActivity {
	/**
	 * Display value in time format, i.e. hh:mm
	 */
	public final static int TYPE_TIME_H_MM=1;
	/**
	 * Display degree value
	 */
	public final static int TYPE_DEGREE_C=2;
	/**
	 * Display raw value
	 */
	public final static int TYPE_RAW=0;
	
	/**
	 * Keyed by Variable.address, so adding a second Variable with the same address replaces the
	 * first.
	 */
	private HashMap<Integer, Variable> modBusVariables= new HashMap<Integer, Variable>();
	/**
	 * Chooses what ReadVariablesTask.doInBackground runs; a retry from the failure dialog reuses
	 * the last value set here.
	 */
	private int readMethod=0;
	public final static int READ_EACH=0;
	public final static int READ_GROUP=1;
	private int groupIndex;
	private ProgressDialog progressDialog;
	
	@Override
	protected void onStop() {
		super.onStop();
		if (progressDialog!=null) progressDialog.dismiss();
	}

	public ModBusActivity() {
		super();
	}

	public Variable getVariable(int address){
		return modBusVariables.get(address);
	}
	public void addVariable(Variable variable){
		// Registering is a precondition for reading, writing and setVariable, which only see
		// addresses held in this map.
		this.modBusVariables.put(Integer.valueOf(variable.address), variable);
	}
	/**
	 * Set a variable value in the variable set
	 */
	public void setVariable(int address, int value){
		Variable variable=modBusVariables.get(address);
		// An address that was never added gives null here and a NullPointerException.
		variable.setValue(value);
	}
	
	/**
	 * Takes values from widgets and puts them in the variable set using setVariable(). Returns false if the entered data is invalid.
	 */
	public abstract boolean updateVariables();
	
	/**
	 * Called after the variables have been read successfully. All interface update code has to be written here.
	 */
	public abstract void updateUI();
	
	protected void readModBusVariable(){
		readMethod=READ_EACH;
		new ReadVariablesTask().execute();
	}
	protected void readModBusVariable(int groupIndex){
		readMethod=READ_GROUP;
		this.groupIndex=groupIndex;
		new ReadVariablesTask().execute();
	}

	protected void writeModBusVariable(){
		// When updateVariables returns false, nothing is sent and the screen stays open behind a
		// dialog.
		if (updateVariables()==true) new WriteVariablesTask().execute();
		else {
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
			builder.setMessage(getText(R.string.activity_invalid_edit_data));
			builder.setPositiveButton(getText(R.string.activity_dialog_ok), null);
			builder.show();
		}
	}

	public void clickOk(View v){
		writeModBusVariable();
	}

	public void clickCancel(View v){
		finish();
	}
	
	public void setEditTextValue(int textViewId, Variable variable, int type){
		EditText editText=(EditText) findViewById(textViewId);
		if (editText!=null){
			String value;
			switch (type) {
			case TYPE_TIME_H_MM:
				// The raw value is minutes: 125 gives h=2, m=5, padded to "2:05".
				int h=variable.getValue()/60;
				int m=variable.getValue()%60;
				String mm=String.valueOf(m);
				if (mm.length()==1) mm="0"+mm;
				value=String.valueOf(h)+":"+mm;
				break;
			case TYPE_DEGREE_C:
				// The raw value is tenths of a degree: 215 shows as "21.5".
				value=String.valueOf((float)(variable.getValue()/10f));
				break;
			default:
				value=String.valueOf(variable.getValue());				
				break;
			}
			editText.setText(value, TextView.BufferType.EDITABLE);
		}
	}

	/**
	 * Reverses setEditTextValue: "7:30" gives 450 and "21.5" gives 215. Returns null when the
	 * layout has no such widget.
	 */
	public Integer getValueFromEditText(int editTextId, int type) throws InvalidFormatException{
		EditText editText=(EditText) findViewById(editTextId);
		int value;
		if (editText!=null){
			try {
				String s=editText.getText().toString();
				switch (type) {
				case TYPE_TIME_H_MM:
					String[] sub=s.split(":");
					// Text without ":" fails at sub[1], and that failure becomes an
					// InvalidFormatException like every other parse error below.
					int hours=Integer.valueOf(sub[0]);
					if ((hours<0)|(hours>23)) throw new InvalidFormatException();
					int minutes=Integer.valueOf(sub[1]);
					if ((minutes<0)|(minutes>59)) throw new InvalidFormatException();
					value=hours*60+minutes;
					break;
				case TYPE_DEGREE_C:
					// The cast truncates toward zero, so "21.57" gives 215.
					value=(int) (Float.valueOf(s) * 10);
					break;
				default:
					value=Integer.valueOf(s);				
					break;
				}
			} catch (Exception e) {
				throw new InvalidFormatException();				
			}
			return Integer.valueOf(value);
		}
		else return null;
	}
	private class ReadVariablesTask extends AsyncTask<Void, Void, Boolean>{
		private AlertDialog.Builder alertDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Drops a dialog still showing from an earlier task so that only one is ever tied to
			// progressDialog.
			if ((progressDialog!=null)&&(progressDialog.isShowing())) progressDialog.dismiss();
			progressDialog=ProgressDialog.show(ModBusActivity.this, getText(R.string.activity_dialog_generic_title), 
					getText(R.string.activity_dialog_wait), true);
			
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			boolean result;
			switch (readMethod) {
			case READ_EACH:
				result=readEach();
				break;
			case READ_GROUP:
				result=readGroup(groupIndex);
				break;
			default:
				result=false;
				break;
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			if (result==false){
				alertDialog=new AlertDialog.Builder(ModBusActivity.this);
				alertDialog.setCancelable(false);
				alertDialog.setMessage(getText(R.string.activity_reading_failed_retry));
				alertDialog.setPositiveButton(getText(R.string.activity_dialog_yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						// The new task reads the readMethod and groupIndex fields again, so a
						// retry repeats the same kind of read.
						new ReadVariablesTask().execute();
					}
				});
				alertDialog.setNegativeButton(getText(R.string.activity_dialog_no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						finish();
					}
				});
				alertDialog.show();
			}
			else updateUI();
		}

		
		private boolean readEach(){
			boolean exit=false;
			int attempts;
			for (Variable var: modBusVariables.values()){
				attempts=0;
				exit=false;
				// With the pre-increment and the limit of 3, each value gets at most two tries:
				// attempts 1 and 2 run, and attempt 3 stops the loop. There is a two-second pause
				// after each failure.
				while ((++attempts<3)&(exit==false)){
					try {
						var.setValue(DeviceManager.getRemoteDevice().getCommandHelper().getModBusValue(var.address, var.size));
						exit=true;
					} catch (CommandException e) {
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e1) {
							// An interrupted pause ends the whole read as a failure.
							return false;
						}
					}						
				}
				if (exit==false) return false;
			}
			return true;
		}
		private boolean readGroup(int groupIndex){
			Variable[] variables = null;
			int attempts=0;
			boolean exit=false;
			while ((++attempts<3)&(exit==false)){
				try {
					// The whole group comes back in one call, with the same two-try limit as
					// readEach.
					variables = DeviceManager.getRemoteDevice().getCommandHelper().getModbusSet(groupIndex);
					exit=true;
				} catch (CommandException e) {
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e1) {
						return false;
					}
				}						
			}
			if (exit==false) return false;

			// Only addresses registered in modBusVariables are updated; values from the group at
			// other addresses are ignored, and registered addresses missing from the group keep
			// their old value. clearChanged marks each copied value as matching the device.
			HashMap<Integer, Variable> varSet=toHashMap(variables);
			for (Variable var: modBusVariables.values()){
				Variable varDest=varSet.get(Integer.valueOf(var.address));
				if (varDest!=null){
					var.setValue(varDest.getValue());
					var.clearChanged();
				}
			}
			return true;
		}

	}
	
	private class WriteVariablesTask extends AsyncTask<Void, Void, Boolean>{
		private AlertDialog.Builder alertDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog=ProgressDialog.show(ModBusActivity.this, getText(R.string.activity_dialog_generic_title), 
					getText(R.string.activity_dialog_wait), true);
			
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			boolean exit=false;
			int attempts;
			for (Variable var: modBusVariables.values()){
				attempts=0;
				exit=false;
				while ((++attempts<3)&(exit==false)){
					try {
						// Unchanged variables count as done at once, so only edited values travel
						// to the device, in the map's iteration order. A failure after two tries
						// stops the loop, and later variables are not sent.
						if (var.isChanged()) DeviceManager.getRemoteDevice().getCommandHelper().
							setModBusValue(var.address, var.getValue(), var.size);
						exit=true;
					} catch (CommandException e) {
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e1) {
							return false;
						}
					}						
				}
				if (exit==false) return false;
			}
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			// Success closes the screen; failure asks whether to retry the whole write.
			if (result==true) finish();
			else{
				alertDialog=new AlertDialog.Builder(ModBusActivity.this);
				alertDialog.setCancelable(false);
				alertDialog.setMessage(getText(R.string.activity_writing_failed_retry));
				alertDialog.setPositiveButton(getText(R.string.activity_dialog_yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						new WriteVariablesTask().execute();
					}
				});
				alertDialog.setNegativeButton(getText(R.string.activity_dialog_no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						finish();
					}
				});
				alertDialog.show();
			}
		}

	}
	public SparseArray<Variable> toSparseArray(Variable[] array){
		SparseArray<Variable> map=new SparseArray<Variable>();
		for (Variable variable:array){
			// SparseArray.append also works for keys that are not ascending. A repeated address
			// keeps only its last Variable, as in toHashMap.
			map.append(variable.address, variable);
		}
		return map;
	}
	public static HashMap<Integer, Variable> toHashMap(Variable[] array){
		HashMap<Integer, Variable> map=new HashMap<Integer, Variable>();
		for (Variable variable:array){
			map.put(Integer.valueOf(variable.address), variable);
		}
		return map;
	}
}
