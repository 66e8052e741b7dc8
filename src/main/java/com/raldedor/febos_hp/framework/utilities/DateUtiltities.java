package com.raldedor.febos_hp.framework.utilities;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Date arithmetic in the phone's time zone.
 */
public class DateUtiltities {

	/**
	 * The same day as date, at the given time of day.
	 */
	public static Date getDateWithTime(Date date, int hours, int minutes, int seconds, int milliseconds) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, hours);
		calendar.set(Calendar.MINUTE, minutes);
		calendar.set(Calendar.SECOND, seconds);
		calendar.set(Calendar.MILLISECOND, milliseconds);
		return calendar.getTime();
	}

	/**
	 * The number of days that the interval covers, a part of a day counting as a whole one: from
	 * 00:00 to 23:59:59.999 of the same day is 1.
	 */
	public static long getDateDifferenceDays(Date from, Date to) {
		long dayMillis = 24L * 60 * 60 * 1000;
		long difference = to.getTime() - from.getTime();
		if (difference <= 0)
			return (difference + dayMillis - 1) / dayMillis;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(from);
		long days = 0;
		while (calendar.getTime().before(to)) {
			days++;
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		return days;
	}

	/**
	 * The date of a time in milliseconds: since the epoch when utc is true, else on the phone's
	 * local clock.
	 */
	public static Date getUTCDate(long time, boolean utc) {
		if (utc)
			return new Date(time);
		return new Date(time - TimeZone.getDefault().getOffset(time));
	}

	public static Date addDays(Date date, int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return calendar.getTime();
	}

	public static Date addHours(Date date, int hours) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.HOUR_OF_DAY, hours);
		return calendar.getTime();
	}
}
