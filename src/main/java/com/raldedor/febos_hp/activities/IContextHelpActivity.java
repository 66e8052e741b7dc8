package com.raldedor.febos_hp.activities;

/**
 * Implemented by activities that can provide their current help context
 *
 */
public interface IContextHelpActivity
{
	/**
	 * Return the current help context
	 * @return
	 */
	public String getHelpContext();
}
