/*
 * Week of seven RelayDailyScheduling objects, one per day index from 0 to 6. It is parceled as the
 * seven daily blocks written back to back in day order.
 */
package com.raldedor.febos_hp.framework.remotedevice.elios4you.scheduling;

import android.os.Parcel;
import android.os.Parcelable;

import com.raldedor.febos_hp.framework.scheduling.InvalidSchedulingException;
import com.raldedor.febos_hp.framework.scheduling.WeekScheduling;

public class RelayWeeklyScheduling extends WeekScheduling<RelayScheduleAction>
		implements Parcelable {

	/**
	 * If a day's constructor throws, that day is never set.
	 */
	public RelayWeeklyScheduling() {
		for (int i = 0; i < 7; i++) {
			try {
				set(new RelayDailyScheduling(i));
			} catch (InvalidSchedulingException e) {
				// Nop
			}
		}
	}

	/**
	 * Reads seven daily blocks in the same order writeToParcel writes them, relying on each block
	 * consuming its own day's data.
	 */
	private RelayWeeklyScheduling(Parcel in) {
		for (int i = 0; i < 7; i++) {
			RelayDailyScheduling s = RelayDailyScheduling.CREATOR
					.createFromParcel(in);
			set(s);
		}
	}

	@Override
	public RelayDailyScheduling get(int dayOfTheWeek) {
		// Assumes every stored daily scheduling is a RelayDailyScheduling, which holds for both
		// constructors here.
		return (RelayDailyScheduling) dailyScheduling.get(dayOfTheWeek);
	}

	// ==================================================
	// Static methods
	// ==================================================
	public static final Parcelable.Creator<RelayWeeklyScheduling> CREATOR = new Parcelable.Creator<RelayWeeklyScheduling>() {
		@Override
		public RelayWeeklyScheduling createFromParcel(Parcel source) {
			return new RelayWeeklyScheduling(source);
		}

		@Override
		public RelayWeeklyScheduling[] newArray(int size) {
			return new RelayWeeklyScheduling[size];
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
		// Writes days 0 to 6 in order, matching the reading constructor.
		for (int i = 0; i < 7; i++) {
			RelayDailyScheduling scheduling = get(i);
			scheduling.writeToParcel(dest, flags);
		}
	}

}
