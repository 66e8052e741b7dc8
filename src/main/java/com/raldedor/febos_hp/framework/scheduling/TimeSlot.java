/*
 * Interval between two Times that can be built from Time objects, from hour and minute pairs, or
 * from minute totals. Each constructor rejects an end that is not strictly after the start.
 * Schedule compares slots through the endpoint minute totals.
 */
package com.raldedor.febos_hp.framework.scheduling;

import java.util.Objects;

public class TimeSlot
{

	private Time from;
	private Time to;

	public TimeSlot(Time from, Time to) throws InvalidTimeException
	{
		// Equal endpoints are rejected, so every slot built here lasts at least one minute.
		if (to.getScalar() <= from.getScalar())
			throw new InvalidTimeException();

		this.from = from;
		this.to = to;
		
	}

	public TimeSlot(int fromHour, int fromMinute, int toHour, int toMinute) throws InvalidTimeException
	{
		Time tmp1 = new Time(fromHour, fromMinute);
		Time tmp2 = new Time(toHour, toMinute);
		if (tmp2.getScalar() <= tmp1.getScalar())
			throw new InvalidTimeException();

		from = tmp1;
		to = tmp2;
	}
	
	public TimeSlot(int fromScalar, int toScalar) throws InvalidTimeException
	{
		// For example, 90 and 150 become 1:30 and 2:30; values out of range throw from the Time
		// setters.
		Time tmp1 = new Time(fromScalar / 60, fromScalar % 60);
		Time tmp2 = new Time(toScalar / 60, toScalar % 60);
		if (tmp2.getScalar() <= tmp1.getScalar())
			throw new InvalidTimeException();

		from = tmp1;
		to = tmp2;
	}

	@Override
	public String toString()
	{
		// The setters can store null, so this guard is needed.
		if (from == null || to == null)
			return "invalid";
		
		return this.from.toString() + "-" + this.to.toString();
	}
	
	@Override
	public boolean equals(Object o)  
	{
		if (!(o instanceof TimeSlot))
			return false;
		TimeSlot ts = (TimeSlot) o; 
		
		// Objects.equals accepts null endpoints and otherwise calls Time.equals, which compares
		// minute totals.
		return Objects.equals(ts.from, this.from) && Objects.equals(ts.to, this.to);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(from, to);
	}

	public Time getFrom()
	{
		return from;
	}

	/**
	 * Unlike the constructors, the setters don't check the order of the endpoints.
	 */
	public void setFrom(Time from)
	{
		this.from = from;
	}

	public Time getTo()
	{
		return to;
	}

	public void setTo(Time to)
	{
		this.to = to;
	}
}
