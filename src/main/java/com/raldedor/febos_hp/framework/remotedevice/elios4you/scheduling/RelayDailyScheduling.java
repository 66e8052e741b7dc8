/*
 * Holds the relay schedules of one weekday, at most 48 and without overlaps, and converts them to
 * and from an Android Parcel and to a device command string. The Parcel form is the day index
 * followed by three ints per schedule: start scalar, end scalar and relay state. The command
 * string packs 48 schedules into six hex words of eight 4-bit relay states each.
 */
package com.raldedor.febos_hp.framework.remotedevice.elios4you.scheduling;

import android.os.Parcel;
import android.os.Parcelable;

import com.raldedor.febos_hp.framework.scheduling.DailyScheduling;
import com.raldedor.febos_hp.framework.scheduling.InvalidSchedulingException;
import com.raldedor.febos_hp.framework.scheduling.InvalidTimeException;
import com.raldedor.febos_hp.framework.scheduling.Schedule;
import com.raldedor.febos_hp.framework.scheduling.Time;
import com.raldedor.febos_hp.framework.scheduling.TimeSlot;

/**
 * This class defines the daily schedules for the relay
 */
public class RelayDailyScheduling extends DailyScheduling<RelayScheduleAction>
		implements Parcelable {

	// ==================================================
	// Initialize
	// ==================================================
	public RelayDailyScheduling(int dayOfTheWeek)
			throws InvalidSchedulingException {
		super(dayOfTheWeek);
	}

	/**
	 * Always reads exactly 48 triples. It therefore only matches a parcel written while the day
	 * held 48 schedules, whereas writeToParcel writes however many exist.
	 */
	private RelayDailyScheduling(Parcel in) {
		this.dayOfTheWeek = in.readInt();

		for (int i = 0; i < 48; i++) {
			int from = in.readInt();
			int to = in.readInt();
			int action = in.readInt();
			RelayScheduleAction a = new RelayScheduleAction(action);
			// A triple that RelaySchedule rejects is dropped silently, so the day can end up with
			// fewer than 48 entries.
			try {
				Schedule<RelayScheduleAction> s = new RelaySchedule(from, to, a);
				this.schedules.add(s);
			} catch (InvalidTimeException e) {
				//should never happens
			}
		}
	}

	// ==================================================
	// Static methods
	// ==================================================
	public static final Parcelable.Creator<RelayDailyScheduling> CREATOR = new Parcelable.Creator<RelayDailyScheduling>() {

		@Override
		public RelayDailyScheduling createFromParcel(Parcel source) {
			return new RelayDailyScheduling(source);
		}

		@Override
		public RelayDailyScheduling[] newArray(int size) {
			return new RelayDailyScheduling[size];
		}
	};

	// ==================================================
	// Overrides
	// ==================================================

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must mirror the reading constructor: day first, then from, to and state
		// for each schedule.
		dest.writeInt(this.dayOfTheWeek);

		for (Schedule<RelayScheduleAction> s : this.schedules) {
			dest.writeInt(s.getTimeSlot().getFrom().getScalar());
			dest.writeInt(s.getTimeSlot().getTo().getScalar());
			dest.writeInt(((RelayScheduleAction) s.getAction()).getRelayState());
		}
	}

	/**
	 * The overlap check runs before the count check. Either failure throws
	 * InvalidSchedulingException and leaves the list unchanged.
	 */
	@Override
	public void addSchedule(Schedule<RelayScheduleAction> schedule)
			throws InvalidSchedulingException {
		// verify addiction
		if (intersect(schedule))
			throw new InvalidSchedulingException("Schedule overlapp");

		if (this.schedules.size() >= 48)
			throw new InvalidSchedulingException(
					"Scheduling accept max 48 schedule per day.");

		this.schedules.add(schedule);
	}

	// ==================================================
	// Implementation
	// ==================================================

	@Override
	public RelaySchedule getSchedule(int index) {
		// The entry at index must be a RelaySchedule, otherwise the cast throws
		// ClassCastException.
		return (RelaySchedule) this.schedules.get(index);
	}

	/**
	 * @return The string representation of this daily scheduling ready to pass
	 *         do device command
	 */
	public String getCommandTextTokens() {
		// Reads schedules 0 to 47 in groups of eight, so it needs at least 48 entries. Each word
		// is followed by a space.
		String result = "";

		for (int i = 0; i < 6; i++) {
			// array of 8 consecutive schedules
			RelaySchedule s[] = new RelaySchedule[8];

			for (int k = 0; k < 8; k++) {
				s[k] = (RelaySchedule) this.schedules.get(i * 8 + k);
			}

			int slot = getSlot(s);

			// %08X zero-pads to eight uppercase hex digits. A negative int prints as its two's
			// complement, for example -1 gives FFFFFFFF.
			result += String.format("%08X", slot) + " ";
		}

		return result;
	}

	// ==================================================
	// Static class methods
	// ==================================================

	// ------------------------------------------
	// Coverters
	// ------------------------------------------

	public static int getSlot(RelaySchedule[] s) {
		// Walks indexes 7 down to 0, ORing each state into the low nibble and shifting left by 4
		// except after index 0. s[0] ends in the lowest nibble and s[7] in the highest. Example:
		// s[0]=1, s[1]=2 and the rest 0 give 0x21.
		int result = 0;
		for (int i = 7; i >= 0; i--) {
			// States built by RelayScheduleAction's constructor are 0 to 2, which fit in one
			// nibble.
			byte relayState = (byte) s[i].getAction().getRelayState();
			result = result | relayState;

			// roll left of 4!
			if (i > 0)
				result = result << 4;
		}
		return result;
	}

	/**
	 * Concatenates "00", the relay state, the end slot and the start slot as hex digits and parses
	 * the result as base 16. The fields are not padded, so their positions depend on each value's
	 * digit count. Null yields 0xffffff.
	 */
	public static int getSlot(Schedule<RelayScheduleAction> s) {
		String result = "";

		if (s == null) {
			result = "00ffffff";
		} else {

			// Example: state 1, from 480 and to 540 give "00" + "1" + "24" + "20", which is
			// 0x12420 = 74784.
			result += "00";
			// relay state (00, 01, 10)
			result += Integer.toHexString(((RelayScheduleAction) s.getAction()).getRelayState());
			// end slot (15 minutes per slot)
			result += Integer.toHexString(s.getTimeSlot().getTo().getScalar()
					/ 15);
			// start slot
			result += Integer.toHexString(s.getTimeSlot().getFrom().getScalar()
					/ 15);
		}

		return Integer.valueOf(result, 16);
	}

	/**
	 * Builds a plain Schedule, not a RelaySchedule. InvalidTimeException passes through unchanged,
	 * and any other exception becomes InvalidSchedulingException.
	 */
	public static Schedule<RelayScheduleAction> getSchedule(int fromScalar,
			int toScalar, int relayState) throws InvalidTimeException,
			InvalidSchedulingException {
		try {
			Time from = new Time(fromScalar);
			Time to = new Time(toScalar);
			RelayScheduleAction action = new RelayScheduleAction(relayState);
			return new Schedule<RelayScheduleAction>(new TimeSlot(from, to),
					action);
		} catch (InvalidTimeException ete) {
			throw ete;
		} catch (Exception e) {
			throw new InvalidSchedulingException("Invalid tokens");
		}
	}
}
