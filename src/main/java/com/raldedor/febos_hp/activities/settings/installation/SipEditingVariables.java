package com.raldedor.febos_hp.activities.settings.installation;

import com.raldedor.febos_hp.framework.remotedevice.elios4you.Elios4youConfiguration;

/** Holds global variables used by the SIP sub-set of activities for storing temporary data during the editing phase.
 */
public class SipEditingVariables {
	
	/**
	 * Static, so it is shared by every SIP activity and lives as long as the process.
	 */
	public static Elios4youConfiguration deviceConfigurationEdit;

}
