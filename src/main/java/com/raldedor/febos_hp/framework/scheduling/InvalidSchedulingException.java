/*
 * Checked exception that DailyScheduling.addSchedule throws when a new schedule overlaps one
 * already in the day's list.
 */
package com.raldedor.febos_hp.framework.scheduling;

public class InvalidSchedulingException extends Exception
{
	private static final long serialVersionUID = -4590604788738117201L;

	public InvalidSchedulingException() 
	{
		super();
	}

	public InvalidSchedulingException(String detailMessage) 
	{
		super(detailMessage);
	}

	public InvalidSchedulingException(Throwable throwable) 
	{
		super(throwable);
	}
}
