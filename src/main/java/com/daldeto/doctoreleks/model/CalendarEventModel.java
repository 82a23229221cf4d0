/*
 * Immutable value for one calendar event: the event id and its calendar's id, a title, a
 * description, and start and end times kept as millisecond timestamps.
 */
package com.daldeto.doctoreleks.model;

import java.util.Date;

public class CalendarEventModel {
    private final long mCalendarEventId;
    private final long mCalendarId;
    private final String mTitle;
    private final String mDescription;
    private final long mStartDate;
    private final long mEndDate;

    public CalendarEventModel(long calendarEventId, long calendarId, String title, String description, long startDate, long endDate) {
        mCalendarEventId = calendarEventId;
        mCalendarId = calendarId;
        mTitle = title;
        mDescription = description;
        mStartDate = startDate;
        mEndDate = endDate;
    }

    public String getDescription() {
        return mDescription;
    }

    public long getCalendarEventId() {
        return mCalendarEventId;
    }

    public long getCalendarId() {
        return mCalendarId;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Each call builds a new Date from the stored milliseconds, so a caller changing the returned
     * object does not change the stored time.
     */
    public Date getStartDate() {
        return new Date(mStartDate);
    }

    public Date getEndDate() {
        return new Date(mEndDate);
    }
}
