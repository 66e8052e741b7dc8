/*
 * Lets callers set a status bar title on either base activity type.
 */
package com.raldedor.febos_hp.activities;

public interface IApplicationActivity
{
	public void setStatusBarTitle(CharSequence title);

	public void setStatusBarTitle(String title);
}
