package com.raldedor.febos_hp.framework.remotedevice.elios4you;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Contains device clock information
 *
 */
public class ClockInfo
{
    static final String DATEFORMAT = "dd.MM.yyyy HH:mm:ss";
    /**
     * The maximum timespan (in milliseconds) for the device clock to be considered "sync'ed"
     */
    private static final long MAX_TIME_SPAN = 5 * 60 * 1000;
    private Date utcTime = null;
    private Date localTime = null;

    /**
     * Gets device UTC time
     */
    public Date getUTCTime()
    {
        return utcTime;
    }

    /**
     * Gets device local time, as calculated by the device itself
     */
    public Date getLocalTime()
    {
        return localTime;
    }

    /**
     * Checks whether the time of the device needs to be adjusted
     */
    public boolean needSynchronization()
    {
        // Requires a parsed "UTC: " line, because utcTime stays null until then. Both dates are
        // parsed in the default time zone, so the zone offset cancels out. Example: clocks 6
        // minutes apart differ by 360000 ms, which is more than 300000, so sync is needed.
        return (Math.abs(GetCurrentUTCDate().getTime() - utcTime.getTime()) > MAX_TIME_SPAN);
    }

    /**
     * Parses the given command response lines
     *
     * @param lines input response lines
     */
    public void parseCommandResponseLine(String[] lines)
    {
        // Lines with neither prefix are ignored. A later line of the same kind overwrites an
        // earlier one.
        for (String line : lines)
        {
            if (line.startsWith("UTC: "))
            {
                utcTime = string2Date(line.replace("UTC: ", ""));
            }
            else
            {
                if (line.startsWith("LOCAL: "))
                {
                    localTime = string2Date(line.replace("LOCAL: ", ""));
                }
            }

        }
    }

    /**
     * Converts a String representing a speicifc date/time, into a corresponding Date object
     *
     * @param dateAsString a String representing a speicifc date/time
     * @return A Date object corresponding to the dateAsString parameter
     */
    private static Date string2Date(String dateAsString)
    {
        SimpleDateFormat formatter = new SimpleDateFormat(DATEFORMAT, Locale.US);
        Date toRet = null;
        try
        {
            // If the text does not match DATEFORMAT, the current time is returned instead of null.
            toRet = new Date();
            toRet = formatter.parse(dateAsString);
        }
        catch (ParseException e)
        {

        }
        return toRet;
    }

    /**
     * Gets the current date and time
     *
     * @return a Date object corresponding to the current date/time
     */
    public static Date GetCurrentUTCDate()
    {
        // The time is formatted in UTC but parsed back in the default zone, so the result holds
        // the UTC wall-clock time, read the same way as the device's "UTC: " value. Milliseconds
        // are dropped.
        return StringDateToDate(GetCurrentUTCDateAsString());
    }

    /**
     * Gets the current date and time as a String
     *
     * @return a String object corresponding to the current date/time
     */
    public static String GetCurrentUTCDateAsString()
    {
        SimpleDateFormat format = new SimpleDateFormat(DATEFORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /**
     * Converts a String representing a speicifc date/time, into a corresponding Date object
     */
    private static Date StringDateToDate(String StrDate)
    {
        Date dateToReturn = null;
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATEFORMAT, Locale.US);
        try
        {
            dateToReturn = (Date) dateFormat.parse(StrDate);
        }
        catch (ParseException e)
        {
            // On failure the method returns null.
            e.printStackTrace();
        }
        return dateToReturn;
    }
}
