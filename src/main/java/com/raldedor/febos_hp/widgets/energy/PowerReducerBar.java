/*
 * A compound view that shows a power reducer's current output as a text value, a two-part weighted
 * bar and a boost countdown wheel, and that switches the reducer on or off in the background.
 * Callers pass a DataSet to update(), which derives the state and a scaled value and then calls
 * setValue(). setValue() re-renders through updateValue(), whose text depends on the state field,
 * so the state has to be set first. The context-menu button only forwards to the registered
 * listener. prepareContextMenu() enables menu items from the same state, and activateWithDialog()
 * sends the mode command behind a progress dialog with a retry prompt.
 */
package com.raldedor.febos_hp.widgets.energy;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.PictureDrawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.framework.data.DataSet;
import com.raldedor.febos_hp.framework.remotedevice.DeviceManager;
import com.raldedor.febos_hp.framework.svg.SvgCache;
import com.raldedor.febos_hp.framework.utilities.SystemUtilities;
import com.raldedor.febos_hp.framework.widget.ProgressWheel;

public class PowerReducerBar extends RelativeLayout {
	public static final String TAG = PowerReducerBar.class.getSimpleName();

	private ImageView imageViewIcon;
	private TextView textViewValue;
	private TextView textViewTitle;
	private View viewBarOff;
	private View viewBarValue;
	private ImageButton imageButtonContextMenu;
	private ProgressWheel progressBoostTime;

	public enum State {
		UNKNOWN,
		AUTOMATIC,
		OFF,
		BOOST,
		LOAD_WARNING
	}
	/**
	 * Read by updateValue() to choose the text and by prepareContextMenu(); UNKNOWN, the start
	 * value, renders an empty string.
	 */
	private State state = State.UNKNOWN;
	/**
	 * Values below 1000 are shown as whole watts; from 1000 up they are divided by 1000 and shown
	 * in kW with one decimal.
	 */
	private String smallValuesFormat = "%.0f";
	private String valueFormat = "%.1f";

	private int color = 0xFFFFFFFF;
	private int boostColor = 0xFFFFFF00;
	private volatile String title;
	/**
	 * Volatile so that reads on any thread see the latest write; max also sets the total layout
	 * weight of the bar.
	 */
	private volatile float min = 0;
	private volatile float max = 3;
	private volatile float value = 0;

	private OnPopupMenuRequestListener onPopupMenuRequestListener = null;

	public void setOnPopupMenuRequestListener(OnPopupMenuRequestListener onPopupMenuRequestListener) {
		this.onPopupMenuRequestListener = onPopupMenuRequestListener;
	}

	/**
	 * Does nothing until a listener is registered; it is called from the context-menu button's
	 * click handler.
	 */
	private void onPopupMenuRequest() {
		if (onPopupMenuRequestListener != null) {
			onPopupMenuRequestListener.onPopupMenuRequest(this);
		}
	}

	public void setIcon(PictureDrawable svgPictureDrawable) {
		imageViewIcon.setImageDrawable(svgPictureDrawable);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public float getMin() {
		return min;
	}

	/**
	 * Changes smaller than 0.01 are ignored (see floatEqual()); neither setter redraws, so a new
	 * range shows only on the next updateValue().
	 */
	public void setMin(float min) {
		if (floatEqual(this.min, min)) {
			return;
		}
		this.min = min;
	}

	public float getMax() {
		return max;
	}

	public void setMax(float max) {
		if (floatEqual(this.max, max)) {
			return;
		}
		this.max = max;
	}

	public float getValue() {
		return value;
	}

	/**
	 * Stores the value and re-renders at once, so state must already hold the wanted mode when
	 * this is called.
	 */
	public void setValue(float value) {
		this.value = value;
		updateValue();
	}

	public State getState() {
		return state;
	}

	public void setState(State state) {
		this.state = state;
	}

	public enum Command {
		OFF,
		AUTOMATIC,
		BOOST
	}

	public PowerReducerBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflates the layout and attaches it to this view; the child views are looked up later,
		// in onFinishInflate().
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.ui_power_reducer, this, true);

		//Getting Attributes
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PowerReducer);
		// parseAttributes() recycles the array, so it must not be used after this call.
		parseAttributes(typedArray);
	}

	private void parseAttributes(TypedArray typedArray) {
		// indices into R.styleable.PowerReducer: 2 = title, 1 = color, 0 = boost color
		title = typedArray.getString(2);
		color = typedArray.getColor(1, color);
		boostColor = typedArray.getColor(0, boostColor);

		typedArray.recycle();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// In the layout editor the children are not looked up, so every view field stays null.
		if (isInEditMode()) return;
		imageViewIcon = (ImageView) findViewById(R.id.imageViewIcon);
		SystemUtilities.setImageViewLayerType(imageViewIcon);
		textViewValue = (TextView) findViewById(R.id.textViewValue);
		textViewTitle = (TextView) findViewById(R.id.textViewTitle);
		viewBarOff = findViewById(R.id.viewBarOff);
		viewBarValue = findViewById(R.id.viewBarValue);
		imageButtonContextMenu = (ImageButton) findViewById(R.id.imageViewContextMenu);
		SystemUtilities.setImageViewLayerType(imageButtonContextMenu);
		imageButtonContextMenu.setImageDrawable(SvgCache.getSvgPictureDrawable(getResources(), R.raw.context_menu));
		imageButtonContextMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				onPopupMenuRequest();
			}
		});
		progressBoostTime = (ProgressWheel) findViewById(R.id.progressBoostTime);

		// Starts with range 0 to 100 and value 0; with the state still UNKNOWN the text is empty
		// and the whole bar weight, (int)(100 * 10 - 0) = 1000, goes to the off part.
		setMin(0);
		setMax(100);
		setValue(0);
		updateValue();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// The title reaches its TextView only here and in updateAll(), so setTitle() alone does
		// not change the display.
		updateAll();
	}

	public void updateAll () {
		textViewTitle.setText(title);
		updateValue();
	}

	public void updateValue () {
		float value = getValue();
		String valueText = null;

		switch (state) {
			case OFF:
				valueText = "Off";
				break;
			case LOAD_WARNING:
				valueText = "--";
				break;
			case AUTOMATIC:
			case BOOST:
				// Example: 850 gives "850 W"; 2500 gives 2500 / 1000 = 2.5, shown as "2.5 kW" with
				// the default locale's decimal separator.
				if (value < 1000) {
					valueText = String.format(smallValuesFormat, value) + " W";
				} else {
					valueText = String.format(valueFormat, value /1000) + " kW";
				}
				break;
			default:
				valueText = "";
				break;
		}

		textViewValue.setText(valueText);

		// The two parts split the row by layout weight, scaled by 10 and truncated to int: with
		// max 3 and value 1.5 the off part gets (int)(30 - 15) = 15 and the value part 15, so each
		// fills half.
		viewBarOff.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, (int)(max * 10 - this.value * 10)));
		viewBarValue.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, (int)(this.value * 10)));
	}

	public void setProperties(String title, float min, float max, PictureDrawable svgPictureDrawable) {
		// Sets the range and then the icon; like the setters, this triggers no redraw.
		setMin(min);
		setMax(max);
		setIcon(svgPictureDrawable);
	}

	private static boolean floatEqual(float a, float b){
	    // Tolerance is 0.01: 2.995 and 3.0 count as equal, while 2.98 and 3.0 do not.
	    return Math.abs(a-b) < 0.01f;
	}

	public void update(DataSet dataSet) {
		// Any exception while reading the data set ends the update silently and keeps whatever was
		// already applied.
		try {
			// Both readings are fetched as integers and widened to float.
			float currentPower = dataSet.getInt("power_reducer_current_power");
			float maxLoad = dataSet.getInt("power_reducer_max_load");
			// The maximum load becomes the bar's max and also scales the displayed value below.
			setMax(maxLoad);

			int remainingBoost = dataSet.getInt("power_reducer_boost_remaining");
			// 0xFFFF remaining boost with no current power means the reducer is switched off
			if (remainingBoost == 0xFFFF && currentPower == 0.0f) {
				state = State.OFF;
			} else if (dataSet.getBoolean("power_reducer_boost_active")) {
				state = State.BOOST;
			} else {
				state = State.AUTOMATIC;
			}

			if (state == State.BOOST) {
				progressBoostTime.setVisibility(View.VISIBLE);
				int boostDuration = dataSet.getInt("power_reducer_boost_delay");
				// Integer arithmetic turns the elapsed part of the boost into degrees: 30
				// remaining of a 120 delay gives 360 - 10800 / 120 = 270; the result is then
				// clamped to 0..360.
				int boostTimeLeftDeg = 360 - (remainingBoost * 360) / boostDuration;
				if (boostTimeLeftDeg > 360) {
					boostTimeLeftDeg = 360;
				}
				if (boostTimeLeftDeg < 0) {
					boostTimeLeftDeg = 0;
				}
				progressBoostTime.setProgress(boostTimeLeftDeg);
			} else {
				progressBoostTime.setVisibility(View.GONE);
			}

			// Scales the raw reading by the max load: current power 5000 with max 3 gives 15000 /
			// 10000 = 1.5, which fills half the bar.
			float value = (currentPower * getMax()) / 10000.0f;
			setValue(value);

			// The bar color follows the boost flag directly rather than the derived state, so it
			// is applied even when the state is OFF.
			if (dataSet.getBoolean("power_reducer_boost_active")) {
				viewBarValue.setBackgroundColor(getResources().getColor(R.color.theme_yellow));
			} else {
				viewBarValue.setBackgroundColor(getResources().getColor(R.color.theme_color));
			}

			// A load warning overrides the state after the value has been drawn; setValue(0)
			// re-renders, so the text reads "--" and the value part of the bar has zero weight.
			if (dataSet.getBoolean("power_reducer_load_warning")) {
				state = State.LOAD_WARNING;
				setValue(0);
				setIcon(SvgCache.getSvgPictureDrawable(getResources(), R.raw.power_reducer_no_lighting));
			} else if (state == State.OFF) {
				setIcon(SvgCache.getSvgPictureDrawable(getResources(), R.raw.power_reducer_off));
			} else {
				setIcon(SvgCache.getSvgPictureDrawable(getResources(), R.raw.power_reducer_lighting));
			}
		} catch (Exception ex) {
		}
	}

	public void prepareContextMenu(ContextMenu contextMenu) {
		// Item 0 is disabled while automatic and item 1 while off; items are addressed by
		// position, so the menu needs at least two items.
		contextMenu.getItem(0).setEnabled(state != State.AUTOMATIC);
		contextMenu.getItem(1).setEnabled(state != State.OFF);
	}

	public void activateWithDialog(Context context, boolean activate) {
		// Runs the write off the UI thread; true requests activation and false requests
		// deactivation.
		new SetPowerReducerModeTask(context).execute(activate);
	}

	/**
	 * An AsyncTask runs only once, so a retry builds a new task with the same context and flag.
	 */
	private class SetPowerReducerModeTask extends AsyncTask<Boolean, Void, Boolean> {
		private ProgressDialog progressDialog;
		private Context context;
		private AlertDialog.Builder alertDialog;
		private Boolean activate;

		public SetPowerReducerModeTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// An indeterminate wait dialog, shown on the UI thread before the write starts.
			progressDialog = ProgressDialog.show(context, context.getText(R.string.activity_dialog_generic_title), context.getText(R.string.activity_dialog_wait), true);
		}

		@Override
		protected Boolean doInBackground(Boolean... params) {
			try {
				// Kept on the task so that a failed write can be retried with the same request.
				activate = params[0];
				// Activation writes 1; deactivation writes 0xFFFF, the value update() reads back
				// as switched off when current power is zero.
				if (params[0]) {
					DeviceManager.getRemoteDevice().getCommandHelper().setPowerReducerBoostRaw(1, 0);
				} else {
					DeviceManager.getRemoteDevice().getCommandHelper().setPowerReducerBoostRaw(0xFFFF, 0);
				}
				return true;
			} catch (Exception ex) {
				// Any failure of the remote call is reported as false rather than thrown.
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean writeSuccess) {
			super.onPostExecute(writeSuccess);

			progressDialog.dismiss();

			// On failure a non-cancelable prompt offers a retry; choosing no just closes it.
			if (!writeSuccess) {
				alertDialog = new AlertDialog.Builder(context);
				alertDialog.setCancelable(false);
				alertDialog.setMessage(context.getText(R.string.activity_writing_failed_retry));
				alertDialog.setPositiveButton(context.getText(R.string.activity_dialog_yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new SetPowerReducerModeTask(context).execute(activate);
					}
				});
				alertDialog.setNegativeButton(context.getText(R.string.activity_dialog_no), null);
				alertDialog.show();
			}
		}
	}
}
