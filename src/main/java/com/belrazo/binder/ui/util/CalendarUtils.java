/*
 * Works with the Android calendar content provider to find, add, replace and delete events, using
 * the event's location string as the lookup key. updateEvent removes the last event with that
 * location and then inserts a new one with a 10-minute reminder, while deleteEventByLocation does
 * the same lookup and then deletes. All work goes through the caller's ContentResolver, so
 * calendar read and write permissions must already be granted.
 */
package com.belrazo.binder.ui.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.CalendarContract;

import com.belrazo.util.Log;

import java.util.TimeZone;

public class CalendarUtils {
    private static final String logTag = CalendarUtils.class.getSimpleName();
    /**
     * Calendar id that addEvent uses when the calendars query returns no rows.
     */
    private static long defaultCalendarId = 1;
    private CalendarUtils() { }

    /**
     * getGoogleCalendarID reads the id by position, so _ID must stay at index 0.
     */
    public static final String[] EVENT_PROJECTION = new String[]{
            CalendarContract.Calendars._ID, // 0
            CalendarContract.Calendars.ACCOUNT_NAME, // 1
            CalendarContract.Calendars.CALENDAR_DISPLAY_NAME // 2
    };

    /**
     * Returns the _ID of the first calendar whose account type is com.google, or 0 when no such
     * calendar exists.
     */
    public static long getGoogleCalendarID(Context context) {
        long result = 0;
        ContentResolver cr = context.getContentResolver();
        Uri uri = CalendarContract.Calendars.CONTENT_URI;
        String selection = "(" + CalendarContract.Calendars.ACCOUNT_TYPE + " = ?)";
        String[] selectionArgs = new String[]{"com.google"};

        // Submit the query and get a Cursor object back.
        Cursor cursor = cr.query(uri, EVENT_PROJECTION, selection, selectionArgs, null);
        // On a fresh cursor, moveToNext moves to the first row.
        if (cursor.moveToNext()) {
            result = cursor.getLong(0);
        }
        cursor.close();
        return result;
    }

    public static void updateEvent(Context context, long startTime, long endTime,
                                   String title, String description, String location, String rrule) {
        long eventID = getEventIDByLocation(context, location);
        // A result of -1 means no event had this location, so only the insert runs.
        if (eventID != -1)
            deleteEvent(context, eventID);
        addEvent(context, startTime, endTime, title, description, location, rrule);
    }

    public static long getEventIDByLocation(Context context, String location) {
        long result = -1;
        String selection = CalendarContract.Events.EVENT_LOCATION + " = ?";
        String[] selectionArgs2 = {location};
        Cursor eventCursor = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI, null, selection, selectionArgs2, null);
        if (eventCursor == null) {
            Log.e(logTag, "getEventIDByLocation(), query(CalendarContract.Events.CONTENT_URI, ...) returns null");
        } else {
            // Only the last matching row is read. Its location is compared again and its _ID
            // returned, otherwise -1. The cursor is closed on both the early return and the normal
            // path.
            if (eventCursor.getCount() > 0) {
                //should find the last event who matches the location
                eventCursor.moveToLast();
                String event_location = eventCursor.getString(eventCursor.getColumnIndex(CalendarContract.Events.EVENT_LOCATION));
                if (location.equals(event_location)) {
                    int indexOfEventId = eventCursor.getColumnIndex(CalendarContract.Events._ID);
                    if (indexOfEventId != -1) {
                        result = eventCursor.getLong(indexOfEventId);
                        eventCursor.close();
                        return result;
                    }
                }
            }
            eventCursor.close();
        }
        return result;
    }

    private static boolean addEvent(Context context, long startTime, long endTime,
                             String title, String description, String location, String rrule) {
        boolean result = false;
        long mCalId = defaultCalendarId;
        //get calendar id
        String CalenderURL = "content://com.android.calendar/calendars";
        Cursor calendarCursor = context.getContentResolver().query(Uri.parse(CalenderURL), null, null, null, null);
        if (calendarCursor == null) {
            Log.e(logTag, "getEventIDByLocation(), query(Uri.parse(CalenderURL), ...) returns null");
        } else {
            // The last row of the calendars table becomes the target calendar, and
            // defaultCalendarId is kept when the table is empty. When the cursor is null, no event
            // is inserted and the method returns false.
            if (calendarCursor.getCount() > 0) {
                calendarCursor.moveToLast();
                mCalId = calendarCursor.getLong(calendarCursor.getColumnIndex(CalendarContract.Calendars._ID));
            }

            final TimeZone tz = TimeZone.getDefault();
            ContentValues eventValues = new ContentValues();
            eventValues.put("dtstart", startTime);
            eventValues.put("dtend", endTime);
            eventValues.put("title", title);
            eventValues.put("description", description);
            eventValues.put("calendar_id", mCalId);
            eventValues.put("eventTimezone", TimeZone.getDefault().getID());
            eventValues.put("eventLocation", location);
            // A value of 1 marks the event as having reminders, matching the reminder row inserted
            // below.
            eventValues.put("hasAlarm", 1);
            eventValues.put(CalendarContract.Events.EVENT_TIMEZONE, tz.getID());
            eventValues.put(CalendarContract.Events.RRULE, rrule);

            try {
                Uri newEvent = context.getContentResolver().insert(Uri.parse("content://com.android.calendar/events"), eventValues);
                long id;
                if (newEvent != null) {
                    try {
                        // The returned event URI ends in the new row id; for example, a URI ending
                        // in /events/42 gives 42, which links the reminder to the event.
                        id = Long.parseLong(newEvent.getLastPathSegment());

                        // reminder 10 minutes before the event
                        ContentValues valuesForReminder = new ContentValues();
                        valuesForReminder.put("event_id", id);
                        valuesForReminder.put("minutes", 10);
                        valuesForReminder.put("method", 1);
                        context.getContentResolver().insert(Uri.parse("content://com.android.calendar/reminders"), valuesForReminder);

                        // True only after both the event and its reminder inserts ran without an
                        // SQLiteException.
                        result = true;
                    } catch (SQLiteException e) {
                        Log.e(logTag, "addEvent()", e);
                    }
                }
            } finally {
                // The calendars cursor is closed even when an insert throws.
                calendarCursor.close();
            }
        }
        return result;
    }

    private static void deleteEvent(Context context, long eventID) {
        ContentResolver resolver = context.getContentResolver();
        Uri deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventID);
        try {
            // Deletes the row by id. The log reports how many rows were removed, and 0 means no
            // row matched.
            int rows = resolver.delete(deleteUri, null, null);
            Log.d(logTag, "Rows deleted: " + rows);
        } catch (Throwable t) {
            Log.e(logTag, "deleteEvent()", t);
        }
    }

    public static void deleteEventByLocation(Context context, String location) {
        // The id from the lookup is passed straight to deleteEvent.
        long eventID = getEventIDByLocation(context, location);
        deleteEvent(context, eventID);
    }
}
