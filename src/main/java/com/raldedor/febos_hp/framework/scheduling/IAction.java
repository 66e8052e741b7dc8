/*
 * Actions declare an equals taking an IAction, an overload separate from Object.equals.
 */
package com.raldedor.febos_hp.framework.scheduling;

public interface IAction
{
	public boolean equals(IAction ia);
}
