/*
 * Does the same lifecycle work as BaseActivity for preference screens: ActivitiesManager
 * registration, closing on resume once the application is disposed, and applying keep-screen-on
 * and brightness from LocalSettings. It has no pause handling and looks up the status bar only
 * when a title is set. statusBar is protected so subclasses can use it directly.
 */
package com.raldedor.febos_hp.activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.Window;
import android.view.WindowManager;

import com.raldedor.febos_hp.FebosHpApplication;
import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.framework.widget.StatusBar;

public class BasePreferenceActivity extends PreferenceActivity implements IApplicationActivity
{
	protected StatusBar statusBar;
	/**
	 * Keeps the R.id.statusBar lookup to a single attempt, even when the layout has no status bar.
	 */
	private boolean statusBarCheck = false;

	protected boolean exitApplicationOnDestroy = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		ActivitiesManager.getInstance().addActivity(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// If the application is disposed there's no way to do anyting but exit the activity
		if (FebosHpApplication.getInstance().isDisposed())
		{
			finish();
			return;
		}

		// Set keep screen on depending on settings 
		Window w = getWindow();
		// These attributes are edited in place, and the brightness change takes effect at the last
		// setAttributes call.
		WindowManager.LayoutParams params = w.getAttributes();
		if (FebosHpApplication.getInstance().getLocalSettings().getKeepScreenOn())
		{
			w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);		
			w.setAttributes(params);
		}
		else
		{
			w.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			w.setAttributes(params);
		}

		// Set the max luminosity if requested
		if (FebosHpApplication.getInstance().getLocalSettings().getMaximizeLuminosity())
			params.screenBrightness = 1.0f;
		else
			params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
		w.setAttributes(params);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		ActivitiesManager.getInstance().removeActivity(this);

		// Exits the process only after this screen has been unregistered.
		if (exitApplicationOnDestroy)
			System.exit(0);
	}

	public void setStatusBarTitle(CharSequence title)
	{
		setStatusBarTitle((String)title);
	}

	public void setStatusBarTitle(String title)
	{
		if (statusBar == null && !statusBarCheck)
		{
			statusBarCheck = true;
			statusBar = (StatusBar) findViewById(R.id.statusBar);
		}

		statusBar.setTitle(title);
	}

}
