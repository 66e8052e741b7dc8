/*
 * Holds where a wizard goes next and what it does on abort and on completion, each exit being an
 * ExitAction plus an optional activity class. It moves between steps as Bundle extras. addToBundle
 * writes action codes and class names, and getFromBundle rebuilds actions by position and loads
 * classes by name. New instances default to DO_NOTHING with no classes.
 */
package com.raldedor.febos_hp.wizard;

import android.os.Bundle;

/**
 * Wizard activity configuration
 */
public class WizardConfiguration {

	private ExitAction abortAction = ExitAction.DO_NOTHING;
	private Class<?> abortActivityClass = null;
	private ExitAction completeAction = ExitAction.DO_NOTHING;
	private Class<?> completeActivityClass = null;
	/**
	 * Read by goNextWizardActivity; getFromBundle never sets it, so each rebuilt instance starts
	 * with null.
	 */
	private Class<?>nextActivityClass = null;
	
	// navigation
	public Class<?> getNextActivityClass() { return nextActivityClass; }
	public void setNextActivityClass(Class<?> nextActivityClass) { this.nextActivityClass = nextActivityClass; } 
	
	// abort exit customization
	public ExitAction getAbortAction() {
		return abortAction;
	}
	public void setAbortAction(ExitAction exitAction) {
		this.abortAction = exitAction;
	}
	public Class<?> getAbortActivityClass() {
		return abortActivityClass;
	}
	public void setAbortActivityClass(Class<?> exitActivityClass) {
		this.abortActivityClass = exitActivityClass;
	}
	
	// complete exit customization
	public ExitAction getCompleteAction() {
		return completeAction;
	}
	public void setCompleteAction(ExitAction completeAction) {
		this.completeAction = completeAction;
	}
	public Class<?> getCompleteActivityClass() {
		return completeActivityClass;
	}
	public void setCompleteActivityClass(Class<?> completeActivityClass) {
		this.completeActivityClass = completeActivityClass;
	}
	
	
	@Override
	public WizardConfiguration clone() {
		// Field-by-field copy that, unlike a bundle round trip, keeps nextActivityClass.
		WizardConfiguration configuration = new WizardConfiguration();
		configuration.setAbortAction(abortAction);
		configuration.setAbortActivityClass(abortActivityClass);
		configuration.setCompleteAction(completeAction);
		configuration.setCompleteActivityClass(completeActivityClass);
		configuration.setNextActivityClass(nextActivityClass);
		return configuration;
	}
	
	public static WizardConfiguration getFromBundle(Bundle bundle) {
		WizardConfiguration configuration = new WizardConfiguration();
		try {
			// Missing keys read as 0, the DO_NOTHING position; codes index values() directly.
			configuration.setAbortAction(ExitAction.values()[bundle.getInt("abortAction")]);
			configuration.setCompleteAction(ExitAction.values()[bundle.getInt("completeAction")]);
			String className = bundle.getString("abortActivityClass");
			if (className != null) {
				// Loads and initialises the class by name through this class's loader.
				configuration.setAbortActivityClass(Class.forName(className, true, WizardConfiguration.class.getClassLoader()));
			}
			className = bundle.getString("completeActivityClass");
			if (className != null) {
				configuration.setCompleteActivityClass(Class.forName(className, true, WizardConfiguration.class.getClassLoader()));
			}
		} catch (ClassNotFoundException e) {}
		return configuration;
	}
	public void addToBundle(Bundle bundle) {
		bundle.putInt("abortAction", abortAction.getCode());
		// Class names are written only when set, matching the null checks in getFromBundle.
		if (abortActivityClass != null) bundle.putString("abortActivityClass", abortActivityClass.getName());
		bundle.putInt("completeAction", completeAction.getCode());
		if (completeActivityClass != null) bundle.putString("completeActivityClass", completeActivityClass.getName());
	}
	
	
	
}
