package com.raldedor.febos_hp.activities;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Keeps track of all activities so they can be finished or disconnected from services together
 *
 */
public class ActivitiesManager
{
	/**
	 * The list is static but is created only by the constructor. Until getInstance has been called
	 * once, every method below does nothing or returns false.
	 */
	private static ActivitiesManager mInstance = null;
	private static ArrayList<Activity> activities = null;

	private ActivitiesManager()
	{
		activities = new ArrayList<Activity>();
	}

	/**
	 * Crea se non esiste ActivitiesManager e restituisce l'istanza creata
	 */
	public static ActivitiesManager getInstance()
	{
		if (mInstance == null)
			mInstance = new ActivitiesManager();

		return mInstance;
	}

	/**
	 * Disposes of service connection for all registered activities
	 */
	public void disposeServiceConnection()
	{
		// Activities that do not implement IServiceBindedActivity throw ClassCastException, which
		// is swallowed here. Any exception thrown by the callback itself is swallowed too.
		if (activities == null) return;

		for (int i = 0; i < activities.size(); i++)
		{
			try
			{
				((IServiceBindedActivity) activities.get(i)).disposeServiceConnection();
			}
			catch (Exception e)
			{
				// Do nothing, that activity is not implementing the IServiceBindedActivity interface
			}
		}
	}

	/**
	 * Finish all active activities except the exceptActivity one
	 * @param exceptActivity
	 */
	public void finishActivities(Activity exceptActivity)
	{
		if (activities == null) return;

		for (int i = 0; i < activities.size(); i++)
		{
			try
			{
				// Activities are compared by reference, so a null exceptActivity finishes all of
				// them. Exceptions from finish are ignored.
				if (exceptActivity != activities.get(i))
					activities.get(i).finish();
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * Checks if an activity with type klass is registered
	 * @param klass
	 * @return
	 */
	public boolean exists(Class<?> klass)
	{
		if (activities == null) return false;

		for (int i = 0; i < activities.size(); i++)
		{
			// Only an exact class match counts; subclasses of klass are not found.
			if (activities.get(i).getClass() == klass)
				return true;
		}
		return false;
	}

	public void addActivity(Activity a)
	{
		if (activities == null) return;
		// Duplicates are allowed; remove drops only the first occurrence.
		activities.add(a);
	}

	public void removeActivity(Activity a)
	{
		if (activities == null) return;
		activities.remove(a);
	}
}
