/*
 * Checks TimeFormatUtil's two formatters. formatTime turns a server timestamp into a relative age
 * or a date without seconds, and returns an empty string for text it cannot parse. formatDuration
 * turns seconds into mm:ss and adds hours once the duration passes an hour.
 */
package com.evvenix.support.component.util;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;

public class TimeFormatUtilTest {

    /**
     * Gives the time that lies millis before now in the server's pattern, so the age labels can be
     * tested without a fixed clock.
     */
    private static String serverTimeAgo(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .format(new Date(System.currentTimeMillis() - millis));
    }

    @Test
    public void formatTimeGivesAgeLabelsAndEmptyForBadInput() {
        assertEquals("", TimeFormatUtil.formatTime(null));
        assertEquals("", TimeFormatUtil.formatTime(""));
        assertEquals("", TimeFormatUtil.formatTime("昨天"));
        assertEquals("", TimeFormatUtil.formatTime("2014-13-45 99:00:00"));

        assertEquals("刚刚", TimeFormatUtil.formatTime(serverTimeAgo(10 * 1000L)));
        // The extra five seconds keep the age past the whole minute or hour while the test runs.
        // For example, 305 seconds ago gives 5 minutes.
        assertEquals("5分钟前", TimeFormatUtil.formatTime(serverTimeAgo((5 * 60 + 5) * 1000L)));
        assertEquals("3小时前", TimeFormatUtil.formatTime(serverTimeAgo((3 * 3600 + 5) * 1000L)));
        assertEquals("2014-03-05 08:09", TimeFormatUtil.formatTime("2014-03-05 08:09:10"));
    }

    @Test
    public void formatDurationGivesMinutesAndSecondsWithHoursWhenNeeded() {
        assertEquals("00:00", TimeFormatUtil.formatDuration(0));
        assertEquals("01:05", TimeFormatUtil.formatDuration(65));
        assertEquals("1:02:05", TimeFormatUtil.formatDuration(3725));
    }
}
