/*
 * Checked exception thrown by the Time setters for out-of-range fields and by the TimeSlot
 * constructors for non-increasing ranges.
 */
package com.raldedor.febos_hp.framework.scheduling;

public class InvalidTimeException extends Exception
{
	private static final long serialVersionUID = 886572891543733693L;

	public InvalidTimeException() 
	{
		super();
	}

	public InvalidTimeException(String detailMessage) 
	{
		super(detailMessage);
	}
}
