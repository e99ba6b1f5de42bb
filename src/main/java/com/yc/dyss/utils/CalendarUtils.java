/*
 * Manages reminder events in the system calendar through the CalendarContract provider, and
 * identifies them only by title. addEvent first finds or creates a local calendar whose account
 * name is ACCOUNT. It then inserts the event there and attaches one alert reminder to the new
 * event's id. getEventTime and deleteEvent query and delete by title across all calendars. Every
 * public method catches provider errors, so callers get 0 or no effect instead of an exception.
 */
package com.yc.dyss.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.TimeZone;

/**
 * Reminder events on the system calendar, found by their title.
 */
public class CalendarUtils {
    /**
     * Serves as the calendar's name, account name, owner and display name, and as the key that
     * calendarId searches by.
     */
    private static final String ACCOUNT = "dyss";

    /**
     * Start time (ms) of the latest event with this title, 0 when there is none.
     */
    public static long getEventTime(Context context, String title) {
        // Sorting by start time in descending order makes moveToFirst land on the latest of
        // several events with the same title.
        try (Cursor c = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI, new String[]{CalendarContract.Events.DTSTART},
                CalendarContract.Events.TITLE + "=?", new String[]{title}, CalendarContract.Events.DTSTART + " DESC")) {
            return c != null && c.moveToFirst() ? c.getLong(0) : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    public static void deleteEvent(Context context, String title) {
        try {
            // Deletes every event whose title matches, in any calendar, not only the app's own.
            context.getContentResolver().delete(CalendarContract.Events.CONTENT_URI, CalendarContract.Events.TITLE + "=?", new String[]{title});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the event with a reminder previousDate minutes before it. A repeating event recurs
     * daily from start until end; otherwise it runs from start to end.
     */
    public static void addEvent(Context context, String title, String description, long start, long end, int previousDate, int isRepeat) {
        try {
            long calendarId = calendarId(context);
            // A negative id means the calendar could not be found or created, and then no event is
            // written.
            if (calendarId < 0)
                return;
            ContentResolver resolver = context.getContentResolver();
            ContentValues event = new ContentValues();
            event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
            event.put(CalendarContract.Events.TITLE, title);
            event.put(CalendarContract.Events.DESCRIPTION, description);
            event.put(CalendarContract.Events.DTSTART, start);
            event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            event.put(CalendarContract.Events.HAS_ALARM, 1);
            // A recurring event carries DURATION instead of DTEND, so a repeat gets a fixed length
            // of ten minutes.
            if (isRepeat == 1) {
                event.put(CalendarContract.Events.DURATION, "PT10M");
                // UNTIL is written in UTC, so the local offset at end is subtracted first. For
                // example, at UTC+8 an end of 21:00 local is formatted as 130000Z.
                event.put(CalendarContract.Events.RRULE, "FREQ=DAILY;UNTIL=" + android.text.format.DateFormat.format("yyyyMMdd'T'HHmmss'Z'", end - TimeZone.getDefault().getOffset(end)));
            } else {
                event.put(CalendarContract.Events.DTEND, end);
            }
            Uri uri = resolver.insert(CalendarContract.Events.CONTENT_URI, event);
            if (uri == null)
                return;
            ContentValues reminder = new ContentValues();
            // The URI of the inserted event ends in the new row id, which links the reminder to
            // that event.
            reminder.put(CalendarContract.Reminders.EVENT_ID, Long.parseLong(uri.getLastPathSegment()));
            // previousDate is stored as minutes before the start; for example, 10 alerts ten
            // minutes ahead.
            reminder.put(CalendarContract.Reminders.MINUTES, previousDate);
            reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            resolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The app's own local calendar, created on first use.
     */
    private static long calendarId(Context context) {
        ContentResolver resolver = context.getContentResolver();
        try (Cursor c = resolver.query(CalendarContract.Calendars.CONTENT_URI, new String[]{CalendarContract.Calendars._ID},
                CalendarContract.Calendars.ACCOUNT_NAME + "=?", new String[]{ACCOUNT}, null)) {
            // An existing calendar for the account is reused, so repeated calls create no second
            // calendar.
            if (c != null && c.moveToFirst())
                return c.getLong(0);
        }
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.NAME, ACCOUNT);
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT);
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, ACCOUNT);
        values.put(CalendarContract.Calendars.VISIBLE, 1);
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, ACCOUNT);
        values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
        // The calendar is inserted as a sync adapter: the caller-is-syncadapter flag goes into the
        // URI along with the matching account name and local account type.
        Uri uri = resolver.insert(CalendarContract.Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL).build(), values);
        // Returns -1 when the insert gives no URI, which makes addEvent stop.
        return uri == null ? -1 : Long.parseLong(uri.getLastPathSegment());
    }
}
