package com.raldedor.febos_hp.data.analysis;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Daily tariff time slot of the UK contract, e.g. the Economy 7 off-peak slot 21:00-07:00. The end
 * may come before the start, in which case the slot crosses midnight. Times have the device's
 * half-hour resolution.
 * <p>
 * The device holds the tariff bands in up to four 16-bit masks (TS1 to TS4), first match wins and
 * the rest of the week is F3. Layout, as the contract constants show it:
 * <pre>
 * bit 15      band: 1 = F1 (peak), 0 = F2
 * bits 14-12  days: 4 = Sunday, 2 = Saturday, 1 = Monday to Friday
 * bits 11-6   start, in half hours from midnight (0 to 47)
 * bits 5-0    end, in half hours from midnight (1 to 48), excluded
 * </pre>
 * 37926 = 1 001 010000 100110 is F1 on weekdays 08:00-19:00, 13230 = 0 011 001110 101110 is F2 from
 * Monday to Saturday 07:00-23:00, 61488 = 1 111 000000 110000 is F1 on every day 00:00-24:00.
 * (framework.scheduling.TimeSlot is the relay's slot, within one day.)
 */
public class TimeSlot
{
	private static final int HALF_HOURS_PER_DAY = 48;
	private static final int BAND_F1 = 0x8000;
	private static final int ALL_DAYS = 0x7;

	/**
	 * Start and end in half hours from midnight; the end is 0 for a slot that ends at midnight.
	 */
	private final int from;
	private final int to;

	/**
	 * Throws IllegalArgumentException for hours outside 0-23, minutes other than 0 or 30, or an
	 * empty slot (start equal to end).
	 */
	public TimeSlot(int fromHour, int fromMinute, int toHour, int toMinute)
	{
		this.from = toHalfHours(fromHour, fromMinute);
		this.to = toHalfHours(toHour, toMinute);

		if (from == to)
			throw new IllegalArgumentException("Empty time slot");
	}

	private static int toHalfHours(int hour, int minute)
	{
		if (hour < 0 || hour > 23 || (minute != 0 && minute != 30))
			throw new IllegalArgumentException("Invalid time " + hour + ":" + minute);

		return hour * 2 + minute / 30;
	}

	/**
	 * The slot held in the device masks: the masks that apply on every day without covering the
	 * whole day, one, or two that meet at midnight. Null when the masks hold no such slot (e.g.
	 * the Italian bands 37926 and 13230, or all zero).
	 */
	public static TimeSlot createFromTimeSlots(long timeSlots1, long timeSlots2, long timeSlots3, long timeSlots4)
	{
		List<int[]> parts = new ArrayList<int[]>();

		for (long mask : new long[] {timeSlots1, timeSlots2, timeSlots3, timeSlots4})
		{
			int days = (int) (mask >> 12) & ALL_DAYS;
			int start = (int) (mask >> 6) & 0x3F;
			int end = (int) mask & 0x3F;

			if (days == ALL_DAYS && start < end && end <= HALF_HOURS_PER_DAY
					&& !(start == 0 && end == HALF_HOURS_PER_DAY))
				parts.add(new int[] {start, end});
		}

		int start, end;

		if (parts.size() == 1) {
			start = parts.get(0)[0];
			end = parts.get(0)[1];
		} else if (parts.size() == 2 && parts.get(0)[1] == HALF_HOURS_PER_DAY && parts.get(1)[0] == 0) {
			start = parts.get(0)[0];
			end = parts.get(1)[1];
		} else if (parts.size() == 2 && parts.get(1)[1] == HALF_HOURS_PER_DAY && parts.get(0)[0] == 0) {
			start = parts.get(1)[0];
			end = parts.get(0)[1];
		} else {
			return null;
		}

		end %= HALF_HOURS_PER_DAY;
		return new TimeSlot(start / 2, (start % 2) * 30, end / 2, (end % 2) * 30);
	}

	/**
	 * Reads the text that toString writes, e.g. "21:00-07:00". Throws IllegalArgumentException
	 * when the text is not such a slot.
	 */
	public static TimeSlot parse(String text)
	{
		String[] times = text.trim().split("\\s*-\\s*");
		if (times.length != 2)
			throw new IllegalArgumentException("Invalid time slot " + text);

		String[] from = times[0].split(":");
		String[] to = times[1].split(":");
		if (from.length != 2 || to.length != 2)
			throw new IllegalArgumentException("Invalid time slot " + text);

		return new TimeSlot(Integer.parseInt(from[0].trim()), Integer.parseInt(from[1].trim()),
				Integer.parseInt(to[0].trim()), Integer.parseInt(to[1].trim()));
	}

	/**
	 * The device masks of this slot on every day, as decimal strings: one mask, or two when the
	 * slot crosses midnight (the evening part first).
	 *
	 * @param peak true for a slot billed in band F1, false for band F2 (the off-peak slot)
	 */
	public String[] getPierazzolisForm(boolean peak)
	{
		int end = (to == 0) ? HALF_HOURS_PER_DAY : to;

		if (from < end)
			return new String[] {String.valueOf(getMask(peak, from, end))};

		return new String[] {String.valueOf(getMask(peak, from, HALF_HOURS_PER_DAY)), String.valueOf(getMask(peak, 0, to))};
	}

	private static int getMask(boolean peak, int start, int end)
	{
		return (peak ? BAND_F1 : 0) | (ALL_DAYS << 12) | (start << 6) | end;
	}

	@Override
	public String toString()
	{
		return String.format(Locale.US, "%02d:%02d-%02d:%02d", from / 2, (from % 2) * 30, to / 2, (to % 2) * 30);
	}
}
