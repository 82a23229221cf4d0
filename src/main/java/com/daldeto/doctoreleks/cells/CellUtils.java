/*
 * Static helpers for cells: reading a view's plain background color, and converting between Date
 * values and the fixed US-locale formats yyyy-MM-dd'T'HH:mm:ss and yyyy-MM-dd.
 */
package com.daldeto.doctoreleks.cells;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CellUtils {
    /**
     * Returns 0 when the background is absent or is not a ColorDrawable.
     */
    protected static int getBackgroundColor(View view){
        int resultColor = 0;

        Drawable viewBackground = view.getBackground();
        if(viewBackground instanceof ColorDrawable){
            resultColor = ((ColorDrawable) viewBackground).getColor();
        }

        return resultColor;
    }

    protected static String convertDateTimeToString(Date dateValue){
        // A new formatter is made on every call, so no SimpleDateFormat instance is shared between
        // callers. The output carries no time zone and uses the device default.
        SimpleDateFormat saveDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        return saveDateTimeFormat.format(dateValue);
    }

    protected static String convertDateToString(Date dateValue){
        SimpleDateFormat saveDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return saveDateFormat.format(dateValue);
    }

    protected static Date convertStringToDateTime(String stringDateValue){
        // Empty, null or unparseable input all yield the current time. Parse errors are swallowed,
        // so callers cannot tell a fallback from a real value.
        Date result = new Date();

        if(!TextUtils.isEmpty(stringDateValue)){
            SimpleDateFormat displayDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

            try {
                result = displayDateTimeFormat.parse(stringDateValue);
            } catch (ParseException e){
            }
        }

        return result;
    }

    protected static Date convertStringToDate(String stringDateValue){
        Date result = new Date();

        if(!TextUtils.isEmpty(stringDateValue)){
            SimpleDateFormat displayDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

            try {
                result = displayDateFormat.parse(stringDateValue);
            } catch (ParseException e){
            }
        }

        return result;
    }

    protected static Date convertStringToDateOrDateTime(String stringSource){
        Date dateValue;
        // A date-only value in yyyy-MM-dd has exactly 10 characters, so any longer string goes to
        // the date-time parser. A null source throws NullPointerException at length().
        if(stringSource.length() > 10){
            dateValue = convertStringToDateTime(stringSource);
        } else {
            dateValue = convertStringToDate(stringSource);
        }
        return dateValue;
    }
}
