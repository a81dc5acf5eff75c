package com.evvenix.support.component.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time labels for the server's times, which are texts like "2015-06-01 08:30:00" in local time,
 * and play durations.
 */
public class TimeFormatUtil {

    private static final String SERVER_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String LABEL_FORMAT = "yyyy-MM-dd HH:mm";
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * "刚刚" within a minute, then "N分钟前", "N小时前", and from a day on the date and time.
     * null, "" or a text that is not a server time give "".
     */
    public static String formatTime(String serverTime) {
        if (StringUtils.isEmpty(serverTime)) {
            return "";
        }
        // A new parser per call, as SimpleDateFormat is not thread-safe. The device's time zone
        // applies.
        SimpleDateFormat parser = new SimpleDateFormat(SERVER_FORMAT, Locale.US);
        // Strict: "2015-13-01 08:30:00" is rejected instead of rolling into the next year.
        parser.setLenient(false);
        Date time;
        try {
            time = parser.parse(serverTime);
        } catch (ParseException e) {
            return "";
        }
        long age = System.currentTimeMillis() - time.getTime();
        // A time in the future has a negative age, so it also shows "刚刚".
        if (age < MINUTE) {
            return "刚刚";
        } else if (age < HOUR) {
            // Truncated: 119 seconds gives "1分钟前".
            return age / MINUTE + "分钟前";
        } else if (age < DAY) {
            return age / HOUR + "小时前";
        }
        return new SimpleDateFormat(LABEL_FORMAT, Locale.US).format(time);
    }

    /**
     * "mm:ss", or "h:mm:ss" from an hour on.
     */
    public static String formatDuration(int seconds) {
        int hours = seconds / 3600;
        // Minutes within the hour: 3725 seconds give "1:02:05".
        int minutes = seconds / 60 % 60;
        int rest = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, rest);
        }
        // Under an hour, 75 seconds give "01:15".
        return String.format(Locale.US, "%02d:%02d", minutes, rest);
    }
}
