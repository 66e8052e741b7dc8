/*
 * Keeps one DailyScheduling per weekday in a list indexed by day number, with Sunday at 0 and
 * Saturday at 6.
 */
package com.raldedor.febos_hp.framework.scheduling;

import java.lang.reflect.Array;
import java.util.ArrayList;

public abstract class WeekScheduling<T extends Action>
{
	
	protected ArrayList<DailyScheduling<T>> dailyScheduling = new ArrayList<DailyScheduling<T>>();
	
	public WeekScheduling() 
	{
		//Crea il Daily Scheduling per ogni giorno della settimana
		for (int i = 0; i < 7; i++) 
			dailyScheduling.add(new DailyScheduling<T>(i));
	}
	
	public void set(DailyScheduling<T> d)
	{
		// The day's own number picks the entry it replaces.
		if (d != null)
			dailyScheduling.set(d.getDayOfTheWeek(), d);
	}
	
	public DailyScheduling<T> get(int dayOfTheWeek)
	{
		return dailyScheduling.get(dayOfTheWeek);
	}
	
	public DailyScheduling<T>[] getScheduling(Class<T> clazz)
	{
		// A zero-length typed array lets toArray allocate a new array of the right size.
		DailyScheduling<T>[] array = (DailyScheduling<T>[])Array.newInstance(DailyScheduling.class, 0);
		return dailyScheduling.toArray(array);
	}
}
