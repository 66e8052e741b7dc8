package com.raldedor.febos_hp.framework.scheduling;

import java.util.Comparator;

/**
 * Pairs a time slot with an action. Ordering and overlap checks use the slot's start and end in
 * minutes since midnight.
 */
public class Schedule<T extends IAction> implements Comparable<Schedule<T>>
{

	private TimeSlot timeSlot;
	private T action;

	/**
	 * Orders by start minute only, so two schedules with the same start compare as equal.
	 */
	public static final Comparator<Schedule<?>> ASCENDING_COMPARATOR = new Comparator<Schedule<?>>()
	{
		@Override
		public int compare(Schedule<?> lhs, Schedule<?> rhs)
		{
			return Integer.valueOf(lhs.getTimeSlot().getFrom().getScalar()).compareTo(Integer.valueOf(rhs.getTimeSlot().getFrom().getScalar()));
		}
	};

	public Schedule(TimeSlot timeSlot, T action)
	{
		this.timeSlot = timeSlot;
		this.action = action;
	}

	/**
	 * Returns true if this schedule intersect the other schedule
	 * @param other the schedule to check
	 * @return true if the schedules intersect
	 */
	public boolean intersect(Schedule<?> other)
	{
		// Slots are treated as half-open, so a shared end point is not an overlap. For 480-600 and
		// 600-720, 600 < 600 is false, so no intersection.
		return ((other.getTimeSlot().getFrom().getScalar() < timeSlot.getTo().getScalar() && this.getTimeSlot().getFrom().getScalar() < other.getTimeSlot().getTo().getScalar()) ||
				(other.getTimeSlot().getFrom().getScalar() < this.getTimeSlot()	.getFrom().getScalar() && this.getTimeSlot().getFrom().getScalar() < other.getTimeSlot().getTo().getScalar()));
	}

	/**
	 * Returns true if this schedule is after the other schedule
	 * @param other the schedule to compare with
	 * @return true if this schedule is after the other schedule
	 */
	public boolean isAfter(Schedule<?> other)
	{
		// Uses >= so a schedule starting exactly when the other ends counts as after it.
		return this.timeSlot.getFrom().getScalar() >= other.getTimeSlot().getTo().getScalar();
	}

	/**
	 * Returns true if this schedule is before the other schedule
	 * @param other the schedule to compare with
	 * @return true if this schedule is before the other schedule
	 */
	public boolean isBefore(Schedule<?> other)
	{
		return this.timeSlot.getTo().getScalar() <= other.getTimeSlot().getFrom().getScalar();
	}
	
	@Override
	public boolean equals(Object o)
	{
		// Equality needs both the same slot and an equal action. The action comparison uses the
		// IAction overload, because getAction returns IAction.
		Schedule<? extends IAction> in = (Schedule<? extends IAction>)o;
		return in.getTimeSlot().equals(this.getTimeSlot()) && in.getAction().equals(this.getAction());
	}

	@Override
	public String toString()
	{
		return timeSlot.toString() + ": " + action.toString();
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(Schedule<T> another)
	{
		// Plain subtraction cannot overflow here: start minutes lie between 0 and 1499.
		return this.timeSlot.getFrom().getScalar() - another.getTimeSlot().getFrom().getScalar();
	}

	/**
	 * Return the TimeSlot of this schedule
	 * @return the TimeSlot of this schedule
	 */
	public TimeSlot getTimeSlot()
	{
		return timeSlot;
	}

	/**
	 * Sets the TimeSlot of this schedule
	 */
	public void setTimeSlot(TimeSlot timeSlot)
	{
		this.timeSlot = timeSlot;
	}

	/**
	 * Returns the action of this schedule
	 * @return the action of this schedule
	 */
	public IAction getAction()
	{
		return action;
	}

	/**
	 * Sets the action of this schedule
	 */
	public void setAction(T action)
	{
		this.action = action;
	}
}
