/*
 * Immutable description of one calendar: its numeric id plus display, account and owner names,
 * readable only through getters.
 */
package com.daldeto.doctoreleks.model;

public class CalendarModel {
    private final long mCalendarId;
    private final String mDisplayName;
    private final String mAccountName;
    private final String mOwnerName;

    public CalendarModel(long calendarId, String displayName, String accountName, String ownerName) {
        mCalendarId = calendarId;
        mDisplayName = displayName;
        mAccountName = accountName;
        mOwnerName = ownerName;
    }

    public long getId() {
        return mCalendarId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getAccountName() {
        return mAccountName;
    }

    public String getOwnerName() {
        return mOwnerName;
    }

}
