/*
 * Enumerates outcome values for a firmware update from the bundled assets. The values carry no
 * codes or behaviour.
 */
package com.raldedor.febos_hp.framework.remotedevice.elios4you;

public enum FirmwareAssetUpdateResult {
    NOT_NEEDED,
	GENERIC_FAILURE,
	SUCCESS,
	UNKNOWN_HARDWARE,
	FILE_NOT_FOUND
}
