/*
 * Calendar entry mapped by Gson from the itemStart, itemEnd and itemText keys; the getters parse
 * the start and end strings into Dates.
 */
package com.daldeto.doctoreleks.model;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CalendarItem {

    @SerializedName("itemStart")
    public String beginDate;

    @SerializedName("itemEnd")
    public String endDate;

    @SerializedName("itemText")
    public String title;

    /**
     * Returns null instead of throwing when the text does not fit the format.
     */
    public Date getBeginDate() {
        try {
            return getDateFromIsoString(beginDate);
        } catch (ParseException e) {
            return null;
        }
    }

    public Date getEndDate() {
        try {
            return getDateFromIsoString(endDate);
        } catch (ParseException e) {
            return null;
        }
    }

    private Date getDateFromIsoString(String isoDateString) throws ParseException {
        // The pattern is the date, a literal T, hours and minutes with no seconds, then a numeric
        // zone offset such as +0100. A new SimpleDateFormat is made per call, since that class is
        // not thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ", Locale.getDefault());
        return sdf.parse(isoDateString);
    }
}
