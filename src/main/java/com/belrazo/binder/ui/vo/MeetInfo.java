/*
 * Converts between the screens' RepeatEntity and the RRULE string that the core stores. getRRule
 * writes FREQ and INTERVAL, then adds BYDAY or BYMONTHDAY from the selected days and UNTIL from
 * the end date. fromRRule splits the string on ";" and "=" and sets the same fields back. Weekday
 * names pass through the default locale's short weekday array, so both directions must run under
 * the same locale for the names to match.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.calendar.RepeatEntity;

import org.apache.commons.lang3.StringUtils;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * What a scheduled meet is made of on the schedule and meet-info screens: its topic, start and end
 * (milliseconds), and its repeat rule, which the core keeps as an iCalendar RRULE
 * ("FREQ=WEEKLY;INTERVAL=1;BYDAY=MO;UNTIL=20270105T235959Z"). A weekly rule's days are kept in the
 * entity as the short weekday names that its description shows, a monthly rule's as days of the
 * month.
 */
public class MeetInfo {
    /**
     * Position i holds the RRULE name of frequency type i, and both getRRule and fromRRule index
     * it that way. The empty slot 0 is what an unknown FREQ value maps to.
     */
    private static final String[] FREQUENCIES = {"", "DAILY", "WEEKLY", "MONTHLY"};
    /**
     * Position i is the RRULE code for index i of DateFormatSymbols' short weekday array, which
     * numbers the days as Calendar does (1 = Sunday, 7 = Saturday). Slot 0 is empty, like that
     * array's.
     */
    private static final List<String> WEEKDAYS = Arrays.asList("", "SU", "MO", "TU", "WE", "TH", "FR", "SA");

    private String topic;
    private long startTime;
    private long endTime;
    private RepeatEntity repeat;

    public MeetInfo(String topic, long startTime, long endTime, RepeatEntity repeat) {
        this.topic = topic;
        this.startTime = startTime;
        this.endTime = endTime;
        this.repeat = repeat;
    }

    /**
     * meet must not be null. Its stored rule string is converted by fromRRule.
     */
    public static MeetInfo of(UserBinder meet) {
        return new MeetInfo(meet.getName(), meet.getScheduledStartTime(), meet.getScheduledEndTime(),
                fromRRule(meet.getRRule()));
    }

    public String getTopic() {
        return topic;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public RepeatEntity getRepeat() {
        return repeat;
    }

    private static SimpleDateFormat untilFormat() {
        // Locale.US keeps the digits ASCII whatever the device locale is, and the UTC zone matches
        // the literal trailing Z.
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    /** The rule in the core's form; "" for a meet that does not repeat. */
    public String getRRule() {
        // A frequency type that is NEVER or below, or past the end of FREQUENCIES, produces no
        // rule, so the array is never indexed out of range.
        if (repeat == null || repeat.getFreqType() <= RepeatEntity.FREQUENCY_TYPE_NEVER
                || repeat.getFreqType() >= FREQUENCIES.length) {
            return "";
        }
        StringBuilder rule = new StringBuilder("FREQ=").append(FREQUENCIES[repeat.getFreqType()])
                .append(";INTERVAL=").append(repeat.getInterval());
        if (!repeat.getSelectDays().isEmpty()) {
            if (repeat.getFreqType() == RepeatEntity.FREQUENCY_TYPE_WEEKLY) {
                List<String> names = Arrays.asList(DateFormatSymbols.getInstance().getShortWeekdays());
                StringBuilder days = new StringBuilder();
                for (String day : repeat.getSelectDays()) {
                    // Example with an English locale: the selected days "Mon" and "Wed" sit at
                    // indexes 2 and 4 of the short names, which gives "MO,WE". A name that is not
                    // found returns -1, which is clamped to 0 and appends an empty code.
                    days.append(days.length() > 0 ? "," : "").append(WEEKDAYS.get(Math.max(0, names.indexOf(day))));
                }
                rule.append(";BYDAY=").append(days);
            } else if (repeat.getFreqType() == RepeatEntity.FREQUENCY_TYPE_MONTHLY) {
                // Month days are joined as they are stored; for example ["1", "15"] gives
                // ";BYMONTHDAY=1,15".
                rule.append(";BYMONTHDAY=").append(StringUtils.join(repeat.getSelectDays(), ","));
            }
        }
        if (repeat.getEndType() == RepeatEntity.END_TYPE_ON_DATE && repeat.getEndDate() != null) {
            // Only an on-date end adds UNTIL. With a null end date the rule is written without an
            // end.
            rule.append(";UNTIL=").append(untilFormat().format(repeat.getEndDate()));
        }
        return rule.toString();
    }

    /** The rule read back into the screens' form; an empty rule never repeats. */
    public static RepeatEntity fromRRule(String rrule) {
        // Each call makes a fresh entity, and the non-repeating default is what comes back for
        // null or empty input.
        RepeatEntity repeat = new RepeatEntity(RepeatEntity.FREQUENCY_TYPE_NEVER, RepeatEntity.END_TYPE_NEVER);
        if (StringUtils.isEmpty(rrule)) {
            return repeat;
        }
        String[] names = DateFormatSymbols.getInstance().getShortWeekdays();
        for (String part : rrule.split(";")) {
            // A limit of 2 keeps any further "=" inside the value. A part with no "=" gets an
            // empty value, and a key that matches none of the cases below is skipped.
            String[] kv = part.split("=", 2);
            String value = kv.length > 1 ? kv[1] : "";
            if ("FREQ".equals(kv[0])) {
                // An unknown frequency name gives -1, which is clamped to 0.
                repeat.setFreqType(Math.max(0, Arrays.asList(FREQUENCIES).indexOf(value)));
            } else if ("INTERVAL".equals(kv[0])) {
                // Integer.parseInt throws NumberFormatException on an empty or non-numeric
                // interval, and the exception propagates to the caller.
                repeat.setInterval(Integer.parseInt(value));
            } else if ("BYDAY".equals(kv[0])) {
                for (String day : value.split(",")) {
                    // Reverses getRRule's mapping: "MO" is at index 2, which gives the locale's
                    // short name for Monday. An unknown code maps to index 0, whose entry is
                    // empty.
                    repeat.getSelectDays().add(names[Math.max(0, WEEKDAYS.indexOf(day))]);
                }
            } else if ("BYMONTHDAY".equals(kv[0])) {
                // Month days are kept as the strings they are in the rule, with no check that they
                // are numbers.
                repeat.getSelectDays().addAll(Arrays.asList(value.split(",")));
            } else if ("UNTIL".equals(kv[0])) {
                try {
                    // The end type is set only after the parse succeeds, so a malformed UNTIL
                    // leaves the rule without an end.
                    repeat.setEndDate(untilFormat().parse(value));
                    repeat.setEndType(RepeatEntity.END_TYPE_ON_DATE);
                } catch (ParseException e) {
                    repeat.setEndType(RepeatEntity.END_TYPE_NEVER);
                }
            }
        }
        return repeat;
    }
}
