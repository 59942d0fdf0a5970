package com.solviza.packaging.platform;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class CalendarUtils
{
    /**
     * Attempt to fix broken Calendar support for J2ME CLDC TimeZones with negative offsets...use GMT instead!
     */
    public static Calendar getLocalCalendar()
    {
        TimeZone tz;
        int rawOffset = 0;
        
        // CLDC TimeZones seem broken for negative offsets so use GMT
        // and shift the time by the offset.
        tz = TimeZone.getDefault();
        
        // Only negative raw offsets switch to GMT; zero or positive ones keep the default zone
        // with no shift.
        if(tz.getRawOffset() < 0)
        {
            rawOffset = tz.getRawOffset();
            tz = TimeZone.getTimeZone("GMT");
        }
        
        return createCalendar(tz, rawOffset);
    }
    
    private static Calendar createCalendar(TimeZone timeZone, int offsetMillis)
    {
        Calendar c = Calendar.getInstance(timeZone);
        // With a -5 hour zone the offset is -18000000 ms, so the GMT fields show local time, and
        // getTime() is shifted by the same amount.
        c.setTime(new Date(System.currentTimeMillis() + offsetMillis));
        return c;
    }
    
    /**
     * Fixing broken Calendar support by allowing the user to pass in their own TimeZone!
     */
    public static Calendar getCalendar(TimeZone tz)
    {
        return createCalendar(tz, 0);
    }
}
