package com.raldedor.febos_hp.activities;

/**
 * Response of a remote command
 */
public interface IRemoteCommandResponse
{
	public Object getResponseObject();

	/**
	 * Reports whether the command failed, separately from the payload returned by
	 * getResponseObject.
	 */
	public boolean hasFailed();
}
