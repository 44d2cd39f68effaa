package rensavio.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Helpers for the current date, read in the device's default time zone.
 */
public class DateHelper {

    /**
     * Get today date as a string
     */
    public static String todayAsString() {
        // Local time with no zone suffix, e.g. 2-digit month and day: "yyyy-MM-dd'T'HH:mm:ss".
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Calendar cal = Calendar.getInstance();
        return dateFormat.format(cal.getTime());
    }

    /**
     * Is date the same day as today?
     */
    public static boolean isToday(Date date) {
        // Both calendars use the default time zone, so "today" follows the device's zone.
        Calendar today = Calendar.getInstance();
        Calendar calDate = Calendar.getInstance();
        calDate.setTime(date);
        // Same year and same day of the year means same day.
        return today.get(Calendar.YEAR) == calDate.get(Calendar.YEAR)
                && today.get(Calendar.DAY_OF_YEAR) == calDate.get(Calendar.DAY_OF_YEAR);
    }

}
