/*
 * Builds and shows a dialog for choosing a relay mode, where each button or settings icon reports
 * one SELECTION_* code to a registered listener. Callers construct it with an Activity, optionally
 * call setTimerEnabled and setOnDialogClickListener, then call show() and later dismiss(). The
 * timer controls appear only when the relay_switch_timer feature flag, the device's hardware
 * marking type and the caller's timer setting all allow it.
 */
package com.raldedor.febos_hp.activities;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldedor.febos_hp.FebosHpApplication;
import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.framework.remotedevice.DeviceManager;
import com.raldedor.febos_hp.framework.remotedevice.elios4you.HardwareInfo;
import com.raldedor.febos_hp.framework.svg.SvgCache;
import com.raldedor.febos_hp.framework.utilities.SystemUtilities;

public class RelayDialogHelper {
	/**
	 * Codes passed to OnDialogClickListener, one per control in the dialog.
	 */
	public static final int SELECTION_ALWAYS_OFF = 0;
	public static final int SELECTION_ALWAYS_ON = 1;
	public static final int SELECTION_AUTO = 2;
	public static final int SELECTION_TIMER = 3;
	public static final int SELECTION_AUTO_SETTINGS = 4;
	public static final int SELECTION_TIMER_SETTINGS = 5;

	private Activity activity;
	private Dialog dialog;
	private boolean timerEnabled = false;
	/**
	 * Marks that setTimerEnabled was called, so show() honours the caller's value instead of
	 * defaulting the timer to on.
	 */
	private boolean timerSetByCaller = false;

	private OnDialogClickListener onDialogClickListener = null;

	public RelayDialogHelper(Activity activity) {
		this.activity = activity;
	}

	public boolean isTimerEnabled() {
		return timerEnabled;
	}

	public void setTimerEnabled(boolean timerEnabled) {
		this.timerEnabled = timerEnabled;
		this.timerSetByCaller = true;
	}

	/**
	 * Only reports the selection; it does not close the dialog, so the listener must call
	 * dismiss() itself.
	 */
	private void onNavigationAction(int selection) {
		if (this.onDialogClickListener != null)
			this.onDialogClickListener.OnDialogClick(selection);
	}

	public static interface OnDialogClickListener {
		public void OnDialogClick(int selection);
	}

	public void setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
		this.onDialogClickListener = onDialogClickListener;
	}

	public void show() {

		Rect displayRectangle = new Rect();
		Window window = activity.getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

		//Open Dialog
		dialog = new Dialog(activity);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		// Starts from the dialog's current window attributes so only width and height change; they
		// are applied at the end of show().
		lp.copyFrom(dialog.getWindow().getAttributes());
		// The dialog takes 90% of the activity's visible frame width, so a 1080 px frame gives 972
		// px.
		lp.width = (int) (displayRectangle.width() * 0.9f);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

		// Android requires window features to be requested before setContentView.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_relay);

		boolean featureTimerEnabled = FebosHpApplication.getInstance().isFeatureEnabled("relay_switch_timer", false);
		// Example: hardware type 1 with no caller override enables the timer; type 1 after
		// setTimerEnabled(false), or any other type, disables it. The result overwrites
		// timerEnabled, and because timerSetByCaller stays set after a call to setTimerEnabled, a
		// later show() reuses it.
		int hwMarking = HardwareInfo.getMCType(DeviceManager.getRemoteDevice().getStaticConfiguration().getParameter("hardware_marking").getValue());
		// The timer is only available on controller type 1
		timerEnabled = (hwMarking == 1) && (!timerSetByCaller || timerEnabled);
		// The feature flag is not stored in timerEnabled, so isTimerEnabled can be true while the
		// timer controls stay hidden.
		boolean showTimer = featureTimerEnabled && timerEnabled;

		TextView alwaysOnButton = (TextView) dialog.findViewById(R.id.buttonAlwaysOn);
		alwaysOnButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onNavigationAction(RelayDialogHelper.SELECTION_ALWAYS_ON);
			}
		});
		TextView alwaysOffButton = (TextView) dialog.findViewById(R.id.buttonAlwaysOff);
		alwaysOffButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onNavigationAction(RelayDialogHelper.SELECTION_ALWAYS_OFF);
			}
		});
		TextView autoButton = (TextView) dialog.findViewById(R.id.buttonAuto);
		autoButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onNavigationAction(RelayDialogHelper.SELECTION_AUTO);
			}
		});

		ImageView autoSettingsImage = (ImageView) dialog.findViewById(R.id.imageViewAutoSettings);
		SystemUtilities.setImageViewLayerType(autoSettingsImage);
		autoSettingsImage.setImageDrawable(SvgCache.getSvgPictureDrawable(activity.getResources(), R.raw.settings, Color.BLACK, activity.getResources().getColor(R.color.text_color)));
		autoSettingsImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onNavigationAction(RelayDialogHelper.SELECTION_AUTO_SETTINGS);
			}
		});
		TextView timerButton = (TextView) dialog.findViewById(R.id.buttonTimer);
		timerButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onNavigationAction(RelayDialogHelper.SELECTION_TIMER);
			}
		});
		// GONE rather than INVISIBLE, so the hidden timer row takes no space in the layout.
		timerButton.setVisibility(showTimer ? View.VISIBLE : View.GONE);

		ImageView timerSettingsImage = (ImageView) dialog.findViewById(R.id.imageViewTimerSettings);
		SystemUtilities.setImageViewLayerType(timerSettingsImage);
		timerSettingsImage.setImageDrawable(SvgCache.getSvgPictureDrawable(activity.getResources(), R.raw.settings, Color.BLACK, activity.getResources().getColor(R.color.text_color)));
		timerSettingsImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onNavigationAction(RelayDialogHelper.SELECTION_TIMER_SETTINGS);
			}
		});
		timerSettingsImage.setVisibility(showTimer ? View.VISIBLE : View.GONE);

		dialog.getWindow().setAttributes(lp);
		// Removes the default dialog window background.
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		dialog.show();
	}

	/**
	 * Any exception is swallowed, including the one thrown when show() has not been called and the
	 * dialog is still null.
	 */
	public void dismiss() {
		try {
			dialog.dismiss();
		}
		catch (Exception e) {
		}
	}
}
