/*
 * Runs CalendarController against the in-memory calendar provider that setUp registers under
 * CalendarContract's authority with one calendar. addEvent inserts rows straight through the
 * ContentResolver to model events already on the device. titles reads every event back in _id
 * order, so one list shows both the earlier rows and whatever the controller added.
 */
package com.daldeto.doctoreleks.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.CalendarContract.Events;

import com.daldeto.doctoreleks.model.CalendarEventModel;
import com.daldeto.doctoreleks.model.CalendarItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import device.CalendarProviderStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The device-calendar rules of calendar sync: which events match a range, and what counts as a duplicate. */
@RunWith(RobolectricTestRunner.class)
public class CalendarControllerTest {

    /**
     * Id of the one calendar added in setUp; mCalendar + 1 is an id with no calendar row, used to
     * place an event in another calendar.
     */
    private long mCalendar;
    private CalendarProviderStandIn mProvider;
    private final CalendarController mController = new CalendarController(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        mProvider = CalendarProviderStandIn.install();
        mCalendar = mProvider.addCalendar("doctor@example.org", "Work", "doctor@example.org");
    }

    @Test
    public void onlyEventsWhollyInsideTheRangeMatch() {
        // For the range 1000 to 2000, the event 1000–2000 matches with both ends on the bounds.
        // 900–1500 starts too early, 1500–2100 ends too late, and 1200–1300 belongs to another
        // calendar, so exactly one result is expected.
        addEvent(mCalendar, "inside", 1000, 2000);
        addEvent(mCalendar, "starts before", 900, 1500);
        addEvent(mCalendar, "ends after", 1500, 2100);
        addEvent(mCalendar + 1, "other calendar", 1200, 1300);

        CalendarEventModel[] events = mController.getCalendarEvents(mCalendar, new Date(1000), new Date(2000));
        assertEquals(1, events.length);
        assertEquals("inside", events[0].getTitle());
        // A range with no events gives null rather than an empty array.
        assertNull(mController.getCalendarEvents(mCalendar, new Date(3000), new Date(4000)));
    }

    @Test
    public void theDuplicateCheckIgnoresCase() {
        CalendarItem known = item("Maria Lopez - follow-up");
        // Two events already sit at the item's exact times: one without a title and one whose
        // title is the item's title in upper case.
        addEvent(mCalendar, null, known.getBeginDate().getTime(), known.getEndDate().getTime());
        addEvent(mCalendar, "MARIA LOPEZ - FOLLOW-UP", known.getBeginDate().getTime(), known.getEndDate().getTime());

        // Of the two items only the new one is inserted, because the upper-case title counts as a
        // duplicate; the untitled event at the same times does not stop that match.
        mController.addCalendarItemsToCalendar(mCalendar, new CalendarItem[]{known, item("Jonas Weber")});
        // Every cursor the provider handed out during the sync must have been closed by its
        // reader.
        for (Cursor cursor : mProvider.cursors) {
            assertTrue(cursor.isClosed());
        }
        assertEquals(Arrays.asList(null, "MARIA LOPEZ - FOLLOW-UP", "Jonas Weber"), titles());
    }

    private static CalendarItem item(String title) {
        CalendarItem item = new CalendarItem();
        // The events in theDuplicateCheckIgnoresCase take their times from this item's
        // getBeginDate and getEndDate, so they line up with it exactly.
        item.beginDate = "2027-03-11T09:30+0100";
        item.endDate = "2027-03-11T10:00+0100";
        item.title = title;
        return item;
    }

    /**
     * Writes through the ContentResolver, bypassing CalendarController; title may be null, which
     * ContentValues stores as a null column.
     */
    private static void addEvent(long calendar, String title, long start, long end) {
        ContentValues values = new ContentValues();
        values.put(Events.CALENDAR_ID, calendar);
        values.put(Events.TITLE, title);
        values.put(Events.DTSTART, start);
        values.put(Events.DTEND, end);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Events.CONTENT_URI, values);
    }

    /**
     * All event titles in _id order, nulls included; the expected list above depends on that
     * order.
     */
    private static List<String> titles() {
        List<String> titles = new ArrayList<>();
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(Events.CONTENT_URI, new String[]{Events.TITLE}, null, null, "_id");
        while (cursor.moveToNext()) {
            titles.add(cursor.getString(0));
        }
        cursor.close();
        return titles;
    }
}
