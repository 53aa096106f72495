package com.ellevex.sdk.util;

/**
 * A day of the week in a time window; JSON carries the constant's name.
 */
public enum DayOfWeek {
    /**
     * JSON carries these names, so renaming a constant changes what is read and written.
     */
    MONDAY,
    TUESDAY,
    WEDNESDAY,
    THURSDAY,
    FRIDAY,
    SATURDAY,
    SUNDAY
}
