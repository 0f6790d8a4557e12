package com.belrazo.isdk.core;

/**
 * Expands a recurrence rule into the start times that fall in a period.
 */
public interface IcalParser {
    long[] parse(String timezone, String rrule, long start, long periodStart, long periodEnd);
}
