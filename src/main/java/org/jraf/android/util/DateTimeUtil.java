/*
 * Formats dates and times using the date and time formats Android supplies for the given Context,
 * and caches them in static fields on first use. Synchronization guards these shared DateFormat
 * instances. The time-zone variant clones the time format once per zone ID and reuses the clone
 * afterwards.
 */
package org.jraf.android.util;

import android.content.Context;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class DateTimeUtil {
    private static DateFormat     dateFormat;
    private static DateFormat     timeFormat;

    private static Map<String, DateFormat> timeZoneTimeFormats = new HashMap<String, DateFormat>();

    private static void loadDateFormats(Context context) {
        dateFormat = android.text.format.DateFormat.getDateFormat(context);
        timeFormat = android.text.format.DateFormat.getTimeFormat(context);
    }

    public static synchronized String formatDate(Context context, Date date) {
        // The formats are loaded from the first Context seen, and later calls reuse them.
        if (dateFormat == null) {
            loadDateFormats(context);
        }
        return dateFormat.format(date);
    }

    public static synchronized String formatTime(Context context, Date date) {
        if (timeFormat == null) {
            loadDateFormats(context);
        }
        return timeFormat.format(date);
    }

    public static synchronized String formatTime(Context context, Date date, TimeZone timeZone) {
        if (timeFormat == null) {
            loadDateFormats(context);
        }
        DateFormat timeFormatForTimeZone = timeZoneTimeFormats.get(timeZone.getID());
        if (timeFormatForTimeZone == null) {
            // Cloning leaves the shared timeFormat in its own zone. Setting the zone on it
            // directly would change what formatTime returns without a zone.
            timeFormatForTimeZone = (DateFormat) timeFormat.clone();
            timeFormatForTimeZone.setTimeZone(timeZone);
            timeZoneTimeFormats.put(timeZone.getID(), timeFormatForTimeZone);
        }
        return timeFormatForTimeZone.format(date);
    }

    public static String getCurrentTimeForTimezone(Context context, String timezoneStr) {
        // For an unknown ID, TimeZone.getTimeZone returns GMT, so the time is formatted in GMT and
        // cached under "GMT".
        return formatTime(context, new Date(), TimeZone.getTimeZone(timezoneStr));
    }
}
