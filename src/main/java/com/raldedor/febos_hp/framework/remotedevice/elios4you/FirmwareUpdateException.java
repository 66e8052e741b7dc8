/*
 * A checked exception with no message or extra state, thrown when the firmware relations asset
 * cannot be read.
 */
package com.raldedor.febos_hp.framework.remotedevice.elios4you;

public class FirmwareUpdateException extends Exception {

	private static final long serialVersionUID = 4459445685636320069L;
}
