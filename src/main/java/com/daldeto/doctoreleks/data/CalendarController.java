/*
 * Reads the device's calendars and events through the Calendar content provider and adds events,
 * each with a reminder, for items supplied by the caller. getAvailableCalendars first checks the
 * read and write calendar permissions; if either is missing, it asks for both and returns null
 * with RequiredPermition set. addCalendarItemsToCalendar drives the write path. For each item it
 * queries events in that calendar within the item's time window and skips the item when a title
 * matches, ignoring case. Otherwise it inserts the event, then a reminder row for the new event
 * id. The projection arrays and their index constants must stay in step.
 */
package com.daldeto.doctoreleks.data;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.support.v4.app.ActivityCompat;

import com.daldeto.doctoreleks.model.CalendarEventModel;
import com.daldeto.doctoreleks.model.CalendarItem;
import com.daldeto.doctoreleks.model.CalendarModel;
import com.daldeto.doctoreleks.utils.Constants;

import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import static android.Manifest.permission.READ_CALENDAR;
import static android.Manifest.permission.WRITE_CALENDAR;

/**
 * This class provides methods for work with Android Calendar for Current OS User
 */
public class CalendarController {

    /**
     * Request code passed to requestPermissions, so the activity's permission-result callback can
     * match the answer to this request.
     */
    public static final int CALENDAR_PERMISSION_CODE = 1;

    private final Context mContext;
    /**
     * Set to true when getAvailableCalendars finds a permission missing, and never reset in this
     * class. Callers can use it to tell a null result caused by permissions from one caused by no
     * matching calendars.
     */
    public boolean RequiredPermition = false;

    public CalendarController(Context context) {
        mContext = context;
    }

    public CalendarModel[] getAvailableCalendars(){
        ContentResolver contentResolver = mContext.getContentResolver();
        Uri uri = CalendarContract.Calendars.CONTENT_URI;

        CalendarModel[] result = null;
        // Both permissions must be granted; if only one is, the else branch still requests both.
        if (ActivityCompat.checkSelfPermission(mContext, READ_CALENDAR) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(mContext, WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            Cursor cursor = contentResolver.query(uri, CALENDAR_PROJECTION, null, null, null);

            ArrayList<CalendarModel> models = new ArrayList<>();
            while (cursor.moveToNext()) {
                final long id = cursor.getLong(CALENDAR_ID_INDEX);
                final String displayName = cursor.getString(CALENDAR_DISPLAY_NAME_INDEX);
                final String accountName = cursor.getString(CALENDAR_ACCOUNT_NAME_INDEX);
                final String ownerName = cursor.getString(CALENDAR_OWNER_ACCOUNT_INDEX);
                // Keeps only calendars whose owner account contains an @ and does not contain
                // @group.v.calendar.google.com.
                if(!ownerName.contains("@group.v.calendar.google.com") && ownerName.contains("@"))
                    models.add(new CalendarModel(id
                            , displayName
                            , accountName
                            , ownerName));
            }
            cursor.close();

            // When no calendar passes the filter, result stays null rather than becoming a
            // zero-length array.
            if (models.size() > 0)
                result = models.toArray(new CalendarModel[models.size()]);
        }
        else {
            RequiredPermition = true;
            // Permission can only be requested from an Activity. With any other context the flag
            // is set, no prompt appears, and null is returned.
            if (mContext instanceof Activity)
                ActivityCompat.requestPermissions((Activity) mContext, new String[]{READ_CALENDAR, WRITE_CALENDAR}, CALENDAR_PERMISSION_CODE);
        }

        return result;
    }

    CalendarEventModel[] getCalendarEvents(long calendarId, Date begin, Date end){
        ContentResolver contentResolver = mContext.getContentResolver();
        Uri uri = CalendarContract.Events.CONTENT_URI;

        // Matches only events lying wholly inside the window: start at or after begin and end at
        // or before end, both in epoch milliseconds. An event from 9:00 to 11:00 is not found for
        // a 10:00 to 11:00 window.
        String whereClause = "((" + Events.CALENDAR_ID + " = ?) AND (" + CalendarContract.Events.DTSTART
                + " >= ?) AND (" + CalendarContract.Events.DTEND + " <= ?))";
        String[] whereParameters = new String[]{String.valueOf(calendarId), String.valueOf(begin.getTime()), String.valueOf(end.getTime())};
        Cursor cursor = contentResolver.query(uri, CALENDAR_EVENTS_PROJECTION, whereClause, whereParameters, null);

        ArrayList<CalendarEventModel> models = new ArrayList<>();
        while (cursor.moveToNext()) {
            final long id = cursor.getLong(CALENDAR_EVENT_ID_INDEX);
            final String title = cursor.getString(CALENDAR_EVENT_TITLE_INDEX);
            final String description = cursor.getString(CALENDAR_EVENT_DESCRIPTION_INDEX);
            final long beginDate = cursor.getLong(CALENDAR_EVENT_START_DATE_INDEX);
            final long endDate = cursor.getLong(CALENDAR_EVENT_END_DATE_INDEX);
            models.add(new CalendarEventModel(id
                    , calendarId
                    , title
                    , description
                    , beginDate
                    , endDate));
        }
        cursor.close();

        // Returns null, not an empty array, when nothing matches; isCalendarEventExists checks for
        // that null.
        return models.size() > 0 ? models.toArray(new CalendarEventModel[models.size()]) : null;
    }

    protected boolean isCalendarEventExists(long calendarId, CalendarItem calendarItem) {
        CalendarEventModel[] events = getCalendarEvents(calendarId
                , calendarItem.getBeginDate()
                , calendarItem.getEndDate());

        if (events != null) {
            for (CalendarEventModel event : events) {
                // A duplicate is an event within the same window whose title equals the item's
                // title, ignoring case; events with no title never match.
                if (event.getTitle() != null && event.getTitle().toLowerCase().equals(calendarItem.title.toLowerCase()))
                    return true;
            }
        }
        return false;
    }

    protected long addCalendarEvent(long calendarId, CalendarItem calendarItem){
        ContentValues values = new ContentValues();

        ContentResolver cr = mContext.getContentResolver();

        values.put(CalendarContract.Events.DTSTART, calendarItem.getBeginDate().getTime());
        values.put(CalendarContract.Events.DTEND, calendarItem.getEndDate().getTime());
        values.put(CalendarContract.Events.TITLE, calendarItem.title);
        values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        // The provider requires an event time zone for timed events, so the device default is
        // used. Start and end remain absolute millisecond instants.
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        // HAS_ALARM marks the event as having reminders; the reminder row itself is inserted after
        // the event id is known.
        values.put(CalendarContract.Events.HAS_ALARM, true);

        Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);

        // The insert returns the new event's URI, whose last path segment is its row id. The
        // reminder needs that id, so it can only be added after this insert.
        long eventID = Long.parseLong(uri.getLastPathSegment());
        addReminderForCalendarEvent(eventID);

        return eventID;
    }

    public void addCalendarItemsToCalendar(long calendarId, CalendarItem[] calendarItems) {
        // Each existence check queries the provider again, so an item repeated in the array is
        // skipped once its first copy has been inserted.
        for (CalendarItem calendarItem : calendarItems) {
            if (!isCalendarEventExists(calendarId, calendarItem))
                addCalendarEvent(calendarId, calendarItem);
        }
    }

    private void addReminderForCalendarEvent(long eventID) {
        ContentResolver cr = mContext.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Reminders.EVENT_ID, eventID);
        values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        // Reminder fires 10 minutes before the event
        values.put(CalendarContract.Reminders.MINUTES, Constants.Calendar.DEFAULT_REMINDER_INTERVAL_IN_MINUTES);

        cr.insert(CalendarContract.Reminders.CONTENT_URI, values);
    }

    private static final String[] CALENDAR_EVENTS_PROJECTION = new String[] {
            CalendarContract.Events._ID,                           // 0
            CalendarContract.Events.CALENDAR_ID,                   // 1
            CalendarContract.Events.TITLE,                         // 2
            CalendarContract.Events.DESCRIPTION,                   // 3
            CalendarContract.Events.DTSTART,                       // 4
            CalendarContract.Events.DTEND
    };

    /**
     * These positions must match the order of CALENDAR_EVENTS_PROJECTION; reordering either one
     * breaks the cursor reads in getCalendarEvents.
     */
    private static final int CALENDAR_EVENT_ID_INDEX = 0;
    private static final int CALENDAR_EVENT_CALENDAR_ID_INDEX = 1;
    private static final int CALENDAR_EVENT_TITLE_INDEX = 2;
    private static final int CALENDAR_EVENT_DESCRIPTION_INDEX = 3;
    private static final int CALENDAR_EVENT_START_DATE_INDEX = 4;
    private static final int CALENDAR_EVENT_END_DATE_INDEX = 5;

    /**
     * Positions into CALENDAR_PROJECTION, read by getAvailableCalendars; keep them in the same
     * order as that array.
     */
    private static final int CALENDAR_ID_INDEX = 0;
    private static final int CALENDAR_ACCOUNT_NAME_INDEX = 1;
    private static final int CALENDAR_DISPLAY_NAME_INDEX = 2;
    private static final int CALENDAR_OWNER_ACCOUNT_INDEX = 3;

    private static final String[] CALENDAR_PROJECTION = new String[] {
            CalendarContract.Calendars._ID,                           // 0
            Calendars.ACCOUNT_NAME,                             // 1
            Calendars.CALENDAR_DISPLAY_NAME,                    // 2
            Calendars.OWNER_ACCOUNT                             // 3
    };
}
