// Stand-in for the device's calendar provider (CalendarContract), for runs and tests only.
// Robolectric has none. It keeps Calendars, Events and Reminders rows in an in-memory SQLite
// database and applies the projection, selection and order the caller passes as real SQL.
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class CalendarProviderStandIn extends ContentProvider {

    private SQLiteDatabase mDatabase;
    /** Every cursor query handed out, so a run can check that its reader closed it. */
    public final List<Cursor> cursors = new ArrayList<>();

    /** Registers the stand-in for CalendarContract's authority in this run. */
    public static CalendarProviderStandIn install() {
        return Robolectric.setupContentProvider(CalendarProviderStandIn.class, CalendarContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        mDatabase = SQLiteDatabase.create(null);
        mDatabase.execSQL("CREATE TABLE Calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, "
                + "calendar_displayName TEXT, ownerAccount TEXT)");
        mDatabase.execSQL("CREATE TABLE Events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER, title TEXT, "
                + "description TEXT, dtstart INTEGER, dtend INTEGER, eventTimezone TEXT, hasAlarm INTEGER)");
        mDatabase.execSQL("CREATE TABLE Reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER, method INTEGER, "
                + "minutes INTEGER)");
        return true;
    }

    /** The table a content uri of CalendarContract names: calendars, events or reminders. */
    private static String table(Uri uri) {
        switch (uri.getPathSegments().get(0)) {
            case "calendars":
                return "Calendars";
            case "events":
                return "Events";
            case "reminders":
                return "Reminders";
            default:
                throw new IllegalArgumentException("not served by the calendar stand-in: " + uri);
        }
    }

    /** Adds a device calendar, as an account on the device would. */
    public long addCalendar(String accountName, String displayName, String ownerAccount) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, accountName);
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, displayName);
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, ownerAccount);
        return mDatabase.insert("Calendars", null, values);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = mDatabase.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
        cursors.add(cursor);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The device calendar rejects an event without a start time or time zone; this stub
        // inserts any values as given.
        long id = mDatabase.insert(table(uri), null, values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mDatabase.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mDatabase.update(table(uri), values, selection, selectionArgs);
    }
}
