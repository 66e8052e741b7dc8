/*
 * Lets a wizard page take the OK click; true skips moving on.
 */
package com.raldedor.febos_hp.wizard;

public interface OnWizardPageConfirmation {
	public boolean onWizardPageConfirmationOccours();
}
