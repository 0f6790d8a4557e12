/*
 * Formats millisecond durations as localized hour and minute strings, rounding partial minutes up.
 * It also offers helpers that split a duration into whole hours and the minutes left over.
 */
package com.belrazo.binder.ui.util;

import android.content.Context;

import com.belrazo.binder.R;

public class DurationUtils {
    /**
     * The products are computed in int and stay within range (one day is 86,400,000) before
     * widening to long.
     */
    public final static long ONE_DAY = 1000 * 60 * 60 * 24;
    public final static long ONE_HOUR = 1000 * 60 * 60;
    public final static long ONE_MINUTE = 1000 * 60;
    public final static long ONE_SECOND = 1000;

    /**
     * These come out as 24, 60 and 60.
     */
    public final static long HOURS = ONE_DAY / ONE_HOUR;
    public final static long MINUTES = ONE_HOUR / ONE_MINUTE;
    public final static long SECONDS = ONE_MINUTE / ONE_SECOND;

    private DurationUtils() {
    }

    /**
     * get formatted string by duration
     */
    public static String format(Context context, long duration) {
        // Anything under one minute, including zero or negative values, yields the one-minute
        // string. Otherwise whole hours come first in singular or plural form, then the remainder
        // rounded up to minutes. So 3,720,000 ms gives 1 hr and 2 mins, 90,000 ms gives 2 mins,
        // and exactly 3,600,000 ms gives 1 hr followed by 0 min.
        StringBuffer res = new StringBuffer();
        long temp = 0;
        if (duration < ONE_MINUTE) {
            // less than one minute
            res.append(context.getString(R.string._min, 1));
            return res.toString();
        } else if (duration >= ONE_SECOND) {
            temp = duration / ONE_HOUR;
            if (temp > 0) {
                duration -= temp * ONE_HOUR;
                if (temp > 1) {
                    res.append(context.getString(R.string._hrs, temp));
                } else {
                    res.append(context.getString(R.string._hr, temp));
                }

                res.append(' ');
            }

            if (duration % ONE_MINUTE == 0) {
                temp = duration / ONE_MINUTE;
            } else {
                temp = (duration / ONE_MINUTE + 1);
            }

            if (temp > 0) {
                if (temp > 1) {
                    res.append(context.getString(R.string._mins, temp));
                } else {
                    res.append(context.getString(R.string._min, temp));
                }
            } else {
                res.append(context.getString(R.string._min, 0));
            }

            return res.toString();
        }

        return "";
    }

    /**
     * get formatted string by duration
     */
    public static String formatAsMinutes(Context context, long duration) {
        // Shows only the minutes left after whole hours, so 3,720,000 ms shows 2 mins, and results
        // of 0 or 1 both show 1 min.
        StringBuffer res = new StringBuffer();
        int temp = getMinute(duration);
        if (temp > 1) {
            res.append(context.getString(R.string._mins, temp));
        } else {
            res.append(context.getString(R.string._min, 1));
        }
        return res.toString();
    }

    public static int getHour(long duration) {
        // Values under one second count as 0 hours; otherwise whole hours truncate, so 7,199,999
        // ms gives 1.
        long temp = (duration >= ONE_SECOND) ? duration / ONE_HOUR : 0;
        return (int) temp;
    }

    /**
     * Returns the minutes past the last whole hour, rounded up. So 3,661,000 ms gives 2, exactly
     * 3,600,000 gives 0, and anything under one second gives 0.
     */
    public static int getMinute(long duration) {
        long temp = 0;
        if (duration >= ONE_SECOND) {
            temp = duration / ONE_HOUR;
            if (temp > 0) {
                duration -= temp * ONE_HOUR;
            }

            if (duration % ONE_MINUTE == 0) {
                temp = duration / ONE_MINUTE;
            } else {
                temp = (duration / ONE_MINUTE + 1);
            }
        }

        return (int) temp;
    }
}
