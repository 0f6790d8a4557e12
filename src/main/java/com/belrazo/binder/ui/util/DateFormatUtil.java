/*
 * Turns millisecond timestamps into display strings whose detail depends on how the date relates
 * to the current day: today, tomorrow, yesterday, the previous six days, the current year, or
 * other years. The Calendar helpers here decide the day relation by comparing YEAR and DAY_OF_YEAR
 * in the default time zone. The text comes from DateUtils.formatDateTime, with flags built per
 * branch and AndroidUtils.getSystemHourFormat added wherever a time is shown. formatDate and
 * formatDateTime run these checks in a fixed order, and formatTime, formatDateTime(long) and
 * formatDate call one another.
 */
package com.belrazo.binder.ui.util;

import android.content.Context;
import android.text.format.DateUtils;
import android.text.format.Time;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateFormatUtil {

    /**
     * Holds only static methods, so it is never instantiated.
     */
    private DateFormatUtil() {

    }

    public static String getLocalDateTimeString(Context context, boolean includingSecond) {
        // The ":ss" pattern is added right after the user's time format, so the text ends in
        // seconds such as ":07" only when includingSecond is true.
        SimpleDateFormat sdfTime = new SimpleDateFormat(":ss");
        DateFormat dateDF = android.text.format.DateFormat.getMediumDateFormat(context);
        DateFormat timeDF = android.text.format.DateFormat.getTimeFormat(context);

        Date date = new Date(System.currentTimeMillis());
        // The result is the medium date, a space, then the time.
        String strDateTime =
                dateDF.format(date) + " " + timeDF.format(date) + (includingSecond ? sdfTime.format(date) : "");
        return strDateTime;
    }

    public static String formatOnlyTime(long time) {
        // Shows only the time whatever the day, in the system's 12- or 24-hour style.
        int flags = DateUtils.FORMAT_SHOW_TIME
                | AndroidUtils.getSystemHourFormat(ApplicationDelegate.getInstance().getApplication())
                | DateUtils.FORMAT_NUMERIC_DATE;
        return DateUtils.formatDateTime(ApplicationDelegate.getInstance().getApplication(), time, flags);
    }

    public static String formatTime(long time) {
        String rel = null;
        // Today gives the time alone; other days go through formatDateTime(long), which gives a
        // label or a date with no time of day.
        if (DateUtils.isToday(time)) {
            int flags = DateUtils.FORMAT_SHOW_TIME
                    | AndroidUtils.getSystemHourFormat(ApplicationDelegate.getInstance().getApplication())
                    | DateUtils.FORMAT_NUMERIC_DATE;
            rel = DateUtils.formatDateTime(ApplicationDelegate.getInstance().getApplication(), time, flags);
        } else {
            rel = DateFormatUtil.formatDateTime(time);
        }
        return rel;
    }

    /**
     * Format Date&Time
     */
    public static String formatDateTime(long date) {
        // Calls formatDate with withTimeInToday set, so a time appears only for today's dates; the
        // call back into formatTime stops there, because formatTime handles today itself.
        return formatDate(date, true);
    }

    /**
     * Every branch includes the time. Yesterday (a day difference of -1) also passes isInWeekly,
     * so it has to be tested first to get the Yesterday label.
     */
    public static String formatDateTime(long date, boolean useWeekDay) {
        String rel = null;
        if (DateUtils.isToday(date)) {
            int flags = DateUtils.FORMAT_SHOW_TIME
                    | AndroidUtils.getSystemHourFormat(ApplicationDelegate.getInstance().getApplication())
                    | DateUtils.FORMAT_NUMERIC_DATE;
            rel = ApplicationDelegate.getString(R.string.Today)
                    + " "
                    + DateUtils
                    .formatDateTime(ApplicationDelegate.getInstance().getApplication(), date, flags);
        } else if (DateFormatUtil.isTomorrow(date)) {
            int flags = DateUtils.FORMAT_SHOW_TIME
                    | AndroidUtils.getSystemHourFormat(ApplicationDelegate.getInstance().getApplication())
                    | DateUtils.FORMAT_NUMERIC_DATE;
            rel = ApplicationDelegate.getString(R.string.Tomorrow)
                    + " "
                    + DateUtils
                    .formatDateTime(ApplicationDelegate.getInstance().getApplication(), date, flags);
        } else if (DateFormatUtil.isYesterday(date)) {
            int flags = DateUtils.FORMAT_SHOW_TIME
                    | AndroidUtils.getSystemHourFormat(ApplicationDelegate.getInstance().getApplication())
                    | DateUtils.FORMAT_NUMERIC_DATE;
            rel = ApplicationDelegate.getString(R.string.Yesterday)
                    + " "
                    + DateUtils
                    .formatDateTime(ApplicationDelegate.getInstance().getApplication(), date, flags);
        } else if (DateFormatUtil.isInWeekly(date) && useWeekDay) {
            // Reached for dates two to six days back; when useWeekDay is false they fall through
            // to the current-year branch.
            int flags = DateUtils.FORMAT_SHOW_TIME
                    | AndroidUtils.getSystemHourFormat(ApplicationDelegate.getInstance().getApplication())
                    | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_NUMERIC_DATE;
            rel = DateUtils.formatDateTime(ApplicationDelegate.getInstance().getApplication(), date, flags);
        } else if (DateFormatUtil.isThisYear(date)) {
            int flags = DateUtils.FORMAT_SHOW_TIME
                    | AndroidUtils.getSystemHourFormat(ApplicationDelegate.getInstance().getApplication())
                    | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL;
            rel = DateUtils.formatDateTime(ApplicationDelegate.getInstance().getApplication(), date, flags);
        } else {
            // Dates outside the current year get a numeric date with the year, plus the time.
            int flags = DateUtils.FORMAT_SHOW_TIME
                    | AndroidUtils.getSystemHourFormat(ApplicationDelegate.getInstance().getApplication())
                    | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
                    | DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_NUMERIC_DATE;
            rel = DateUtils.formatDateTime(ApplicationDelegate.getInstance().getApplication(), date, flags);
        }
        return rel;
    }

    public static String formatDate(long date) {
        return formatDate(date, false);
    }

    public static String formatDate(long date, boolean withTimeInToday) {
        return formatDate(date, withTimeInToday, true);
    }

    /**
     * For today, the result is formatTime's time or the Today label; with needWeek false, dates
     * from the past week use the current-year format.
     */
    public static String formatDate(long date, boolean withTimeInToday, boolean needWeek) {
        String rel = null;
        if (DateUtils.isToday(date)) {
            if (withTimeInToday) {
                rel = DateFormatUtil.formatTime(date);
            } else {
                rel = ApplicationDelegate.getString(R.string.Today);
            }
        } else if (DateFormatUtil.isTomorrow(date)) {
            rel = ApplicationDelegate.getString(R.string.Tomorrow);
        } else if (DateFormatUtil.isYesterday(date)) {
            rel = ApplicationDelegate.getString(R.string.Yesterday);
        } else if (DateFormatUtil.isInWeekly(date) && needWeek) {
            // Only the weekday name is shown, with no date.
            int flags = DateUtils.FORMAT_SHOW_WEEKDAY;
            rel = DateUtils.formatDateTime(ApplicationDelegate.getInstance().getApplication(), date, flags);
        } else if (DateFormatUtil.isThisYear(date)) {
            // An abbreviated date with no year for other dates in the current year.
            int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL;
            rel = DateUtils.formatDateTime(ApplicationDelegate.getInstance().getApplication(), date, flags);
        } else {
            int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
                    | DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_NUMERIC_DATE;
            rel = DateUtils.formatDateTime(ApplicationDelegate.getInstance().getApplication(), date, flags);
        }

        return rel;
    }

    public static boolean isPassed(long timeInMillis) {
        Time time = new Time();
        time.set(timeInMillis);

        int thenYear = time.year;
        int thenMonth = time.month;
        int thenMonthDay = time.monthDay;

        time.set(System.currentTimeMillis());

        if (thenYear <= time.year && thenMonth <= time.month && thenMonthDay < time.monthDay) {
            return true;
        }
        return false;
    }

    /**
     * True for any date in the current calendar year, past or future.
     */
    public static boolean isThisYear(long date) {
        Calendar pre = Calendar.getInstance();
        Date predate = new Date(System.currentTimeMillis());
        pre.setTime(predate);

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date);

        if (cal.get(Calendar.YEAR) == (pre.get(Calendar.YEAR))) {
            return true;
        }

        return false;
    }

    /**
     * Whether the date is the day after today, within the current year.
     */
    public static boolean isTomorrow(long date) {
        Calendar pre = Calendar.getInstance();
        Date predate = new Date(System.currentTimeMillis());
        pre.setTime(predate);

        Calendar recallendar = Calendar.getInstance();
        recallendar.setTimeInMillis(date);

        if (recallendar.get(Calendar.YEAR) == (pre.get(Calendar.YEAR))) {
            // Example: if today is day 59 of the year, a date on day 60 gives a difference of 1.
            int diffDay = recallendar.get(Calendar.DAY_OF_YEAR) - pre.get(Calendar.DAY_OF_YEAR);

            if (diffDay == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the date is the day before today, within the current year.
     */
    public static boolean isYesterday(long date) {
        Calendar pre = Calendar.getInstance();
        Date predate = new Date(System.currentTimeMillis());
        pre.setTime(predate);

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date);

        if (cal.get(Calendar.YEAR) == (pre.get(Calendar.YEAR))) {
            int diffDay = cal.get(Calendar.DAY_OF_YEAR) - pre.get(Calendar.DAY_OF_YEAR);

            if (diffDay == -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the date lies within the past six days, within the current year.
     */
    public static boolean isInWeekly(long date) {
        Calendar pre = Calendar.getInstance();
        Date predate = new Date(System.currentTimeMillis());
        pre.setTime(predate);

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date);

        if (cal.get(Calendar.YEAR) == (pre.get(Calendar.YEAR))) {
            int diffDay = cal.get(Calendar.DAY_OF_YEAR) - pre.get(Calendar.DAY_OF_YEAR);

            // Example: if today is day 100, day 95 gives -5 and passes; day 93 gives -7 and day
            // 100 gives 0, and both fail, so today is excluded.
            if (diffDay > -7 && diffDay < 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether both dates fall on the same day.
     */
    public static boolean isSameDay(long date1, long date2) {
        // Day limits follow the default time zone, so two timestamps a minute apart across local
        // midnight count as different days.
        Calendar pre = Calendar.getInstance();
        pre.setTimeInMillis(date2);

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date1);

        if (cal.get(Calendar.YEAR) == (pre.get(Calendar.YEAR))) {
            int diffDay = cal.get(Calendar.DAY_OF_YEAR) - pre.get(Calendar.DAY_OF_YEAR);

            if (diffDay == 0) {
                return true;
            }
        }
        return false;

    }

    /**
     * Format date in schedule meet list
     */
    public static String formatScheduleMeetDate(long date) {
        // An abbreviated date with the year and no time.
        int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
                | DateUtils.FORMAT_ABBREV_ALL;
        String rel = DateUtils.formatDateTime(ApplicationDelegate.getInstance().getApplication(), date, flags);
        return rel;
    }

    /**
     * Format the input date for a date header
     */
    public static String formatDateHeader(Date date) {
        // Null gives an empty string; otherwise month and day are shown without the year.
        if (date == null) {
            return "";
        } else {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            return DateUtils.formatDateTime(ApplicationDelegate.getInstance().getApplication(),
                    cal.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR);
        }
    }

    /**
     * Format only the time for today, the date with year for other days
     */
    public static String format(long timeInMillis) {
        String rel;
        if (DateUtils.isToday(timeInMillis)) {
            rel = DateUtils.formatDateTime(ApplicationDelegate.getInstance().getApplication(), timeInMillis,
                    DateUtils.FORMAT_SHOW_TIME | AndroidUtils
                            .getSystemHourFormat(ApplicationDelegate.getInstance().getApplication())
                            | DateUtils.FORMAT_NUMERIC_DATE);
        } else {
            // Days other than today get a numeric date with the year and no time.
            rel = DateUtils.formatDateTime(ApplicationDelegate.getInstance().getApplication(), timeInMillis,
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
                            | DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_NUMERIC_DATE);
        }
        return rel;
    }
}
