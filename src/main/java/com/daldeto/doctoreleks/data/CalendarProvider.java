package com.daldeto.doctoreleks.data;

import android.content.Context;
import android.text.TextUtils;

import com.daldeto.doctoreleks.model.CalendarItem;
import com.daldeto.doctoreleks.server.WebServerMethods;
import com.daldeto.doctoreleks.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Calendar items are held statically and loaded again by each instance, so every sync gets what
 * the portal gives the signed-in user at that time.
 */
public class CalendarProvider {
    private final Context mContext;
    private static CalendarItem[] sCalendarItems;

    public CalendarProvider(Context context) {
        mContext = context;
        reload();
    }

    /**
     * Read JSON from file and fill sCalendarItems from JSON
     */
    private void reload() {
        // Fetches the server data before the same name is read back from the local file below.
        WebServerMethods.getServerData(mContext, "spzIBWApplicationCalendarDetails", null);

        String json = null;
        try {
            json = Utils.getFileSources(mContext, "spzIBWApplicationCalendarDetails", null);

        } catch (IOException e) {
            e.printStackTrace();
        }

        // Empty or missing file yields an empty array, as does a JSON array with no items.
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            ArrayList<CalendarItem> buffer = new ArrayList<>();

            JsonParser parser = new JsonParser();
            JsonElement rootElement = parser.parse(json);
            JsonObject rootObj = rootElement.getAsJsonObject();
            JsonArray calendarItems = rootObj.get("calendarItem").getAsJsonArray();

            for(JsonElement calendarItemElem : calendarItems) {
                CalendarItem model = gson.fromJson(calendarItemElem, CalendarItem.class);
                buffer.add(model);
            }

            sCalendarItems = buffer.toArray(new CalendarItem[buffer.size()]);
        }
        else
            sCalendarItems = new CalendarItem[0];
    }

    public CalendarItem[] getCalendarItems() {
        return sCalendarItems;
    }
}
