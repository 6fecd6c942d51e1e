/*
 * Formats a duration given as a whole number of seconds in text as days, hours, minutes and
 * seconds.
 */
package net.belsavia.ehelpdesk.web.utils;

public class DateTimeUtils {
    public static String getDaysHoursMinsSecAsString(String duration) {
        // The input is scaled to milliseconds, and each unit is then peeled off by division and
        // remainder. For example, "90061" becomes 90061000 ms and yields "1d 1h 1m 1s ", trailing
        // space included. Non-numeric text throws NumberFormatException.
        long remainingMillis = Long.parseLong(duration) * 1000;
        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;

        long elapsedDays = remainingMillis / daysInMilli;
        remainingMillis = remainingMillis % daysInMilli;

        long elapsedHours = remainingMillis / hoursInMilli;
        remainingMillis = remainingMillis % hoursInMilli;

        long elapsedMinutes = remainingMillis / minutesInMilli;
        remainingMillis = remainingMillis % minutesInMilli;

        long elapsedSeconds = remainingMillis / secondsInMilli;

        return elapsedDays + "d " + elapsedHours + "h " + elapsedMinutes + "m " + elapsedSeconds + "s ";
    }
}
