package com.raldedor.febos_hp.framework.scheduling;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Holds the schedules of one weekday. Days are numbered 0 for Sunday through 6 for Saturday, not
 * with Calendar's 1 to 7.
 */
public class DailyScheduling<T extends Action>
{
	public static final int DAY_SUNDAY = 0;
	public static final int DAY_MONDAY = 1;
	public static final int DAY_TUESDAY = 2;
	public static final int DAY_WEDNESDAY = 3;
	public static final int DAY_THURSDAY = 4;
	public static final int DAY_FRIDAY = 5;
	public static final int DAY_SATURDAY = 6;
	
	protected ArrayList<Schedule<T>> schedules;
	protected int dayOfTheWeek;
	
	public DailyScheduling(int dayOfTheWeek) 
	{
		if (dayOfTheWeek >= DAY_SUNDAY && dayOfTheWeek <= DAY_SATURDAY)
		{
			schedules = new ArrayList<Schedule<T>>();
			this.dayOfTheWeek = dayOfTheWeek;
		}
	}
	
	public DailyScheduling() 
	{
		schedules = new ArrayList<Schedule<T>>();
		this.dayOfTheWeek = 0;
	}
	
	/**
	 * Adds a schedule in the daily schedule list
	 * @param schedule schedule to add
	 * @throws InvalidSchedulingException if the schedule intersects at least one in the schedule list
	 */
	public void addSchedule(Schedule<T> schedule) throws InvalidSchedulingException
	{
		if (intersect(schedule))
			throw new InvalidSchedulingException();
		else
		{
			schedules.add(schedule);
		}
	}
	
	/**
	 * Removes the first schedule with the given time slot from the daily schedule list
	 * @param timeSlot beginning and ending time to remove from schedule list
	 */
	public void removeSchedule(TimeSlot timeSlot)
	{
		// Returning right after the removal keeps the for-each iterator from running on over a
		// modified list.
		for (Schedule<T> tmp : schedules) 
		{
			if (tmp.getTimeSlot().equals(timeSlot))
			{
				schedules.remove(tmp);
				return;
			}
		}
	}
	
	/**
	 * Returns the schedule at position i
	 * @param i position of the schedule
	 * @return Schedule<T> in position i
	 */
	public Schedule<T> getSchedule(int i)
	{
		return schedules.get(i);
	}
	
	/**
	 * Returns the size of the schedule list
	 * @return integer size of schedule list
	 */
	public int size()
	{
		return schedules.size();
	}
	
	/**
	 * Clear all schedules in the list
	 */
	public void clear()
	{
		schedules.clear();
	}
	
	/**
	 * Returns true if the schedule passed as parameter intersect at least one schedule in the schedule list
	 * @param s schedule to check
	 * @return true if the schedule passed as parameter intersect at least one schedule in the schedule list
	 */
	public boolean intersect(Schedule<T> s)
	{
		for (Schedule<T> tmp : schedules) 
		{
			if (s.intersect(tmp))
				return true;
		}
		return false;
	}
	
	/**
	 * Returns the string representation of the list of schedules of the day
	 * @return string representation of the list of schedules
	 */
	@Override
	public String toString()
	{
		String ret = "";
		for (Object o : schedules)
			ret += "[" + o.toString() + "]";
		return ret;
	}
	
	/**
	 * Returns the schedules of this daily schedule as an array
	 * @return the schedules of this daily schedule
	 */
	public Schedule<T>[] getSchedules(Class<T> clazz)
	{
		// A zero-length array lets toArray allocate one of the right size. Elements keep insertion
		// order, not time order.
		Schedule<T>[] array = (Schedule<T>[])Array.newInstance(Schedule.class, 0);
		return schedules.toArray(array);
	}
	
	/**
	 * Returns the number of the day of this daily schedule
	 * @return the number of the day of this daily schedule
	 */
	public int getDayOfTheWeek()
	{
		return dayOfTheWeek;
	}
	
	/**
	 * Converts this class's 0-based day to Calendar's constants. Any other value leaves the
	 * current weekday in place.
	 */
	public static String getNameOfTheDay(int day)
	{
		Calendar c = Calendar.getInstance();
		switch (day) {
		case DailyScheduling.DAY_SUNDAY:
			c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
			break;
		case DailyScheduling.DAY_MONDAY:
			c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
			break;
		case DailyScheduling.DAY_TUESDAY:
			c.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
			break;
		case DailyScheduling.DAY_WEDNESDAY:
			c.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
			break;
		case DailyScheduling.DAY_THURSDAY:
			c.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
			break;
		case DailyScheduling.DAY_FRIDAY:
			c.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
			break;
		case DailyScheduling.DAY_SATURDAY:
			c.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
			break;

		default:
			break;
		}
		// The day name is formatted in the default locale; only the upper-casing uses English
		// rules. Day 1 in an English locale gives "MONDAY".
		return String.format("%tA", c).toUpperCase(Locale.ENGLISH);
	}
}
