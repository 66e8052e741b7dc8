/*
 * Holds a time of day as an hour and a minute, with both checked by the setters. It converts the
 * pair to minutes since midnight, which Schedule and TimeSlot use to compare and order times.
 */
package com.raldedor.febos_hp.framework.scheduling;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Date;

public class Time
{
	private int hour;
	private int minute;

	public Time(int hour, int minute) throws InvalidTimeException
	{
		setHour(hour);
		setMinute(minute);
	}

	public Time(int scalar) throws InvalidTimeException
	{
		// Splits a minute total: 615 gives hour 10 and minute 15, while 1500 gives hour 25 and
		// throws.
		setHour(scalar / 60);
		setMinute(scalar % 60);
	}

	@Override
	public String toString()
	{
		Calendar c = Calendar.getInstance();
		// The current date only carries the fields; %tR prints the hour and minute as 24-hour
		// HH:MM.
		c.setTime(new Date());
		c.set(Calendar.HOUR_OF_DAY, this.hour);
		c.set(Calendar.MINUTE, this.minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return String.format("%tR", c);
	}

	public String toString(Context c)
	{
		Calendar tmpC = Calendar.getInstance();
		tmpC.setTime(new Date());
		tmpC.set(Calendar.HOUR_OF_DAY, this.hour);
		tmpC.set(Calendar.MINUTE, this.minute);
		tmpC.set(Calendar.SECOND, 0);
		tmpC.set(Calendar.MILLISECOND, 0);
		// Android's DateFormat picks 12- or 24-hour output from the user's settings in this
		// Context.
		return DateFormat.getTimeFormat(c).format(tmpC.getTime());
	}

	public int getScalar()
	{
		return hour * 60 + minute;
	}

	@Override
	public boolean equals(Object o) 
	{
		// Two times are equal when their minute totals match.
		if (((Time)o).getScalar() == this.getScalar())
			return true;
		else return false;
	}

	public int getHour()
	{
		return hour;
	}

	public void setHour(int hour) throws InvalidTimeException
	{
		// Hour 24 is accepted, so scalars reach up to 1499 when the minute is 59.
		if (hour > 24 || hour < 0)
			throw new InvalidTimeException();
		else 
			this.hour = hour;
	}

	public int getMinute()
	{
		return minute;
	}

	public void setMinute(int minute) throws InvalidTimeException
	{
		if (minute > 59 || minute < 0)
			throw new InvalidTimeException();
		else
			this.minute = minute;
	}
}
