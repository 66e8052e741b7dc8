/*
 * Base class for the app's screens. It registers each instance with ActivitiesManager on create
 * and removes it on destroy, so the manager can finish all screens or drop their service
 * connections together. Each resume first closes the screen if the application has been disposed.
 * Otherwise it activates the status bar found under R.id.statusBar and applies the keep-screen-on
 * and brightness settings from LocalSettings, and each pause deactivates the status bar.
 */
package com.raldedor.febos_hp.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.raldedor.febos_hp.FebosHpApplication;
import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.framework.widget.StatusBar;

public class BaseActivity extends Activity implements IApplicationActivity
{
	private StatusBar statusBar;
	/**
	 * Records that the status bar lookup was already tried, so a layout without R.id.statusBar is
	 * searched only once rather than on every resume.
	 */
	private boolean statusBarCheck = false;

	/**
	 * Subclasses set this to end the whole process when this screen is destroyed.
	 */
	protected boolean exitApplicationOnDestroy = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		ActivitiesManager.getInstance().addActivity(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// Deactivate the status bar
		if (statusBar != null)
			statusBar.setActive(false);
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

		// Try to load the status bar just once	
		if (statusBar == null && !statusBarCheck)
		{
			statusBarCheck = true;
			statusBar = (StatusBar) findViewById(R.id.statusBar);
		}

		// Activate the status bar
		if (statusBar != null)
			statusBar.setActive(true);

		// Set keep screen on depending on settings 
		Window w = getWindow();
		// The window's attribute object is edited in place and written back with setAttributes, so
		// the brightness change below only applies after the final call.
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
		// 1.0f forces full brightness; BRIGHTNESS_OVERRIDE_NONE hands brightness back to the
		// system setting.
		w.setAttributes(params);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		ActivitiesManager.getInstance().removeActivity(this);

		// Runs after the screen has been removed from ActivitiesManager.
		if (exitApplicationOnDestroy)
			System.exit(0);
	}

	public void setStatusBarTitle(CharSequence title)
	{
		setStatusBarTitle((String)title);
	}

	/**
	 * Looks up the status bar lazily in the same way as onResume, so a title can be set before the
	 * first resume.
	 */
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
