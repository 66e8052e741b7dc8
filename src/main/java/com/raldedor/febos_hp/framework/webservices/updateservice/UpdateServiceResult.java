/*
 * Outcome codes for update attempts; performApplicationUpdate returns OK, UPDATE_NOT_NEED or FAIL.
 */
package com.raldedor.febos_hp.framework.webservices.updateservice;

public enum UpdateServiceResult {
	OK,
	UPDATE_NOT_NEED,
	FAIL,
	USE_GOOGLE_PLAY,
	EXCPETION
}
