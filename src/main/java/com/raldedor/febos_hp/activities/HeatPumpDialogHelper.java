/*
 * Shows a borderless dialog built from dialog_heat_pump and reports the button the user pressed
 * through an OnDialogClickListener: buttonAlwaysOn reports SELECTION_ON (1) and buttonAlwaysOff
 * reports SELECTION_OFF (0). A click does not close the dialog; the caller decides when to call
 * dismiss.
 */
package com.raldedor.febos_hp.activities;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.raldedor.febos_hp.R;

public class HeatPumpDialogHelper
{
	public static final int SELECTION_OFF = 0;
	public static final int SELECTION_ON = 1;

	public interface OnDialogClickListener
	{
		void OnDialogClick(int value);
	}

	private OnDialogClickListener onDialogClickListener = null;
	private Activity activity;
	private Dialog dialog;

	public HeatPumpDialogHelper(Activity a)
	{
		activity = a;
	}

	/**
	 * With no listener set, clicks are ignored.
	 */
	private void onNavigationAction(int value)
	{
		if (onDialogClickListener != null)
			onDialogClickListener.OnDialogClick(value);
	}

	public void setOnDialogClickListener(OnDialogClickListener listener)
	{
		onDialogClickListener = listener;
	}

	/**
	 * Each call builds a new Dialog and replaces the stored reference, so dismiss only affects the
	 * most recently shown one.
	 */
	public void show()
	{
		// Recupera le dimensioni della finestra
		Rect rectangle = new Rect();
		Window window = activity.getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rectangle);

		// Crea il popup con un nuovo layout
		dialog = new Dialog(activity);

		// Get the dialog window and set properties
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.copyFrom(dialog.getWindow().getAttributes());
		// Width is 90% of the activity's visible frame: for example, a 1080-pixel-wide frame gives
		// 972.
		params.width = (int) (rectangle.width() * 0.90f);
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;

		// Set the layout and map the button events
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Content is set only after requestWindowFeature, because Android requires window features
		// to be requested before setContentView.
		dialog.setContentView(R.layout.dialog_heat_pump);
		TextView buttonAlwaysOn = (TextView) dialog.findViewById(R.id.buttonAlwaysOn);
		buttonAlwaysOn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onNavigationAction(SELECTION_ON);
			}
		});

		TextView buttonAlwaysOff = (TextView) dialog.findViewById(R.id.buttonAlwaysOff);
		buttonAlwaysOff.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onNavigationAction(SELECTION_OFF);
			}
		});

		// The transparent window background leaves only the layout's own drawing visible.
		dialog.getWindow().setAttributes(params);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.show();
	}

	public void dismiss()
	{
		// Any exception is swallowed, so calling this before show or a second time does nothing.
		try
		{
			dialog.dismiss();
		}
		catch (Exception e)
		{

		}
	}
}
