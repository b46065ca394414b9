/*
 * Checks that a millisecond timestamp string is shown as date and time in the default time zone.
 */
package com.stone.tools;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import java.util.TimeZone;

public class DateUtilsTest {
    private final TimeZone savedTimeZone = TimeZone.getDefault();

    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(savedTimeZone);
    }

    @Test
    public void millisecondsShowAsDateAndTimeInTheDeviceTimeZone() {
        // A fixed zone, eight hours ahead of UTC, makes the expected text the same on any machine.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        assertEquals("2009-02-14 07:31:30",
                DateUtils.getTimeStampToStringYYYY_MM_DD_HH_MM_SS_EN("1234567890000"));
    }
}
