/*
 * Base for each screen of a wizard in which every step is its own activity. onCreate reads a
 * WizardConfiguration from the launch extras. The OK and Cancel handlers first offer the click to
 * an optional page listener, then move on, complete or abort. Moving on starts the next class with
 * a copy of the configuration and finishes this screen, while completion and abort follow the
 * chosen ExitAction. Subclass layouts must provide buttonOk and buttonCancel for the button
 * helpers.
 */
package com.raldedor.febos_hp.wizard;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.activities.BaseActivity;
import com.raldedor.febos_hp.activities.startup.ActivityStartupCheck;

public abstract class WizardActivity extends BaseActivity {

	protected WizardConfiguration wizardConfiguration = null;
	protected boolean disableConfirmationOnExit = false;
	
	private OnWizardPageConfirmation onWizardPageConfirmation = null;
	/**
	 * A null listener counts as unhandled, so the default navigation runs.
	 */
	private boolean OnWizardPageConfirmation() {
		return (onWizardPageConfirmation != null) ? onWizardPageConfirmation.onWizardPageConfirmationOccours() : false;
	}
	public void setOnWizardPageConfirmation(OnWizardPageConfirmation listener) {
		this.onWizardPageConfirmation = listener;
	}

	private OnWizardPageCancel onWizardPageCancel = null;
	private boolean OnWizardPageCancel() {
		return (onWizardPageCancel != null) ? onWizardPageCancel.onWizardPageCancelOccours() : false;
	}
	public void setOnWizardPageCancel(OnWizardPageCancel listener) {
		this.onWizardPageCancel = listener;
	}
	
	public boolean isDiableConfirmationOnExit() {
		return disableConfirmationOnExit;
	}
	public void setDisableConfirmationOnExit(boolean disableConfirmationOnExit) {
		this.disableConfirmationOnExit = disableConfirmationOnExit;
	}
	
	/**
	 * Static so any Context can launch the first step; the configuration travels only as Bundle
	 * extras.
	 */
	public static void startWizard(Context context, Class<?> wizardActivityClass, WizardConfiguration configuration) {
		Intent bootIntent = new Intent(context, wizardActivityClass);
		Bundle bootIntentBundle = new Bundle();
		configuration.addToBundle(bootIntentBundle);
		bootIntent.putExtras(bootIntentBundle);
		context.startActivity(bootIntent);
	}
	
	protected void goToWizardActivity(Class<?> wizardActivityClass) {
		// The next step gets a copy, but addToBundle does not carry nextActivityClass, so
		// each step must set its own.
		startWizard(this, wizardActivityClass, wizardConfiguration.clone());
		finish();
	}
	
	protected void goNextWizardActivity() {
		// With no next class, the wizard completes instead.
		if (wizardConfiguration.getNextActivityClass() != null) {
			goToWizardActivity(wizardConfiguration.getNextActivityClass());
			finish();
		} else {
			completeWizard();
		}
	}
	
	protected void completeWizard() {
		// Only START_ACTIVITY launches something; CLOSE_WIZARD falls to default and, like
		// DO_NOTHING, only finishes.
		switch (wizardConfiguration.getCompleteAction()) {
		default:
		case DO_NOTHING: break;
		case START_ACTIVITY:
			startActivity(new Intent(getApplicationContext(), wizardConfiguration.getCompleteActivityClass()));
			break;
		}
		finish();
	}
	
	protected void abortWizard() {
		// The dialog cannot be dismissed by back or an outside touch; Yes aborts, No keeps the
		// user on the page.
		if (!disableConfirmationOnExit) {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setMessage(getResources().getString(R.string.wizard_start_exit_message));
			dialogBuilder.setCancelable(false);
			dialogBuilder.setPositiveButton(getResources().getString(R.string.activity_dialog_yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					doAbortExit();
					dialog.cancel();
				}
			});
			dialogBuilder.setNegativeButton(getResources().getString(R.string.activity_dialog_no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			dialogBuilder.show();
		} else {
			doAbortExit();
		}
	}
	
	private void doAbortExit() {
		// Every branch ends by finishing this screen; START_ACTIVITY also opens the abort class
		// first.
		switch (wizardConfiguration.getAbortAction()) {
		default:
			case DO_NOTHING: break;
			case START_ACTIVITY:
				startActivity(new Intent(getApplicationContext(), wizardConfiguration.getAbortActivityClass()));
				finish();
				break;
			case CLOSE_WIZARD:
				finish();
				break;
		}
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// get the activity configuration
		wizardConfiguration = WizardConfiguration.getFromBundle(getIntent().getExtras());
		
		// set the default abort configuration
		wizardConfiguration.setAbortActivityClass(ActivityStartupCheck.getCorrectActivityClass(getBaseContext()));
		wizardConfiguration.setAbortAction(ExitAction.START_ACTIVITY);
		
	}

	public void clickOk(View view) {
		// Navigation runs only when no page listener returns true.
		if (!OnWizardPageConfirmation()) goNextWizardActivity();
	}

	public void clickCancel(View view) {
		if (!OnWizardPageCancel()) abortWizard();
	}
	
	public void setConfirmButtonEnabled(boolean enabled) {
		findViewById(R.id.buttonOk).setEnabled(enabled);
	}

	public void setConfirmButtonVisible(boolean visible) {
		// GONE also frees the button's layout space, unlike INVISIBLE.
		if (visible)
			findViewById(R.id.buttonOk).setVisibility(View.VISIBLE);
		else
			findViewById(R.id.buttonOk).setVisibility(View.GONE);
	}

	public void setCancelButtonEnabled(boolean enabled) {
		findViewById(R.id.buttonCancel).setEnabled(enabled);
	}
	
	public void setCancelButtonVisible(boolean visible) {
		if (visible)
			findViewById(R.id.buttonCancel).setVisibility(View.VISIBLE);
		else
			findViewById(R.id.buttonCancel).setVisibility(View.GONE);
	}
	
	public TextView getConfirmButton() {
		return ((TextView)findViewById(R.id.buttonOk));
	}
	
	public TextView getCancelButton() {
		return ((TextView)findViewById(R.id.buttonCancel));
	}
	
}
