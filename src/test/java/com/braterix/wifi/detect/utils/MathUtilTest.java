package com.braterix.wifi.detect.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Speeds are given in bits per second and shown in bytes, each unit from just above 1 of it. */
public class MathUtilTest {

    @Test
    public void formatsBitsPerSecondAsBytes() {
        assertEquals("1.5MB/s", MathUtil.formatSpeed(12582912f));
        assertEquals("1024.0KB/s", MathUtil.formatSpeed(8388608f));
        assertEquals("1.5KB/s", MathUtil.formatSpeed(12288f));
        assertEquals("1024.0B/s", MathUtil.formatSpeed(8192f));
        assertEquals("0.0B/s", MathUtil.formatSpeed(0f));
    }
}
