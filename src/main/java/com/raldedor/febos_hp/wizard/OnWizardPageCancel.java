/*
 * Lets a wizard page take the Cancel click; true skips the default abort.
 */
package com.raldedor.febos_hp.wizard;

public interface OnWizardPageCancel {
	public boolean onWizardPageCancelOccours();
}
