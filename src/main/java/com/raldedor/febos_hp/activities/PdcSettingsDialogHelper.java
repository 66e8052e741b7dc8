/*
 * Shows a title-less dialog whose width is 90% of the activity's visible window and reports which
 * of its three profile buttons was tapped. Call setOnDialogClickListener before or after show;
 * show builds a new Dialog, wires each button to onNavigationAction with its index, and keeps the
 * dialog so that dismiss can close it.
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

/**
 * Dialog of the heat pump's settings: one button per temperature profile screen.
 */
public class PdcSettingsDialogHelper
{
	/**
	 * which is the index of the button: 0, 1 or 2 for the first, second and third profile.
	 */
	public interface OnDialogClickListener
	{
		void OnDialogClick(int which);
	}

	/**
	 * While null, button taps are ignored.
	 */
	private OnDialogClickListener onDialogClickListener = null;
	private Activity activity;
	/**
	 * Null until show runs. An exception from dismiss, including one from calling it before show,
	 * is swallowed by its empty catch.
	 */
	private Dialog dialog;

	public PdcSettingsDialogHelper(Activity a)
	{
		activity = a;
	}

	private void onNavigationAction(int which)
	{
		if (onDialogClickListener != null)
			onDialogClickListener.OnDialogClick(which);
	}

	public void setOnDialogClickListener(OnDialogClickListener listener)
	{
		onDialogClickListener = listener;
	}

	public void show()
	{
		Rect rectangle = new Rect();
		Window window = activity.getWindow();
		// The visible frame leaves out the status bar and other system decorations. A frame 1080
		// px wide gives a dialog 972 px wide.
		window.getDecorView().getWindowVisibleDisplayFrame(rectangle);

		dialog = new Dialog(activity);

		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		// Starts from the dialog's own window attributes so that only width and height change.
		params.copyFrom(dialog.getWindow().getAttributes());
		params.width = (int) (rectangle.width() * 0.90f);
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;

		// Android requires window features to be requested before setContentView, or it throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_pdc_settings);

		int[] buttons = {R.id.buttonProfile1, R.id.buttonProfile2, R.id.buttonProfile3};
		for (int i = 0; i < buttons.length; i++)
		{
			// A final per-iteration copy, so each click handler keeps its own index of 0, 1 or 2.
			final int which = i;
			TextView button = (TextView) dialog.findViewById(buttons[i]);
			button.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onNavigationAction(which);
				}
			});
		}

		// Applied after the content is set, so the computed width replaces the window's default
		// size.
		dialog.getWindow().setAttributes(params);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.show();
	}

	public void dismiss()
	{
		try
		{
			dialog.dismiss();
		}
		catch (Exception e)
		{

		}
	}
}
