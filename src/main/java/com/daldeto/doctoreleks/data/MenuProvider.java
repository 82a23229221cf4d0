/*
 * Loads the navigation menu, the user name and a show-menu-on-startup setting from a JSON file
 * chosen by whether the user is authenticated. These are kept in static fields shared by all
 * instances. GetInstance hands out one instance per context. A new instance reloads only while the
 * menu array is null, so after clearMenu the next instance built reads the file again. Lookups by
 * name ignore case and return the first match.
 */
package com.daldeto.doctoreleks.data;

import android.content.Context;
import android.text.TextUtils;

import com.daldeto.doctoreleks.model.MenuItem;
import com.daldeto.doctoreleks.utils.Prefs;
import com.daldeto.doctoreleks.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Menu items, user name and startup flag are static and outlive instances; clearMenu() forces the
 * next instance to reload.
 */
public class MenuProvider {
    private final Context mContext;
    private static MenuProvider sInstance;
    private static MenuItem[] sMenuItems;
    private static String sUserName;
    public static boolean ShowMenuOnStartup;

    public static MenuProvider GetInstance(Context context) {
        // A different context replaces the instance, but the static menu data carries over unless
        // clearMenu ran first.
        if (sInstance == null || sInstance.mContext != context) {
            sInstance = new MenuProvider(context);
        }
        return sInstance;
    }

    private MenuProvider(Context context) {
        mContext = context;
        if (sMenuItems == null)
            reload();

    }

    public static void clearMenu() {
        sMenuItems = null;
    }

    public String getUserName() {
        return sUserName;
    }

    /**
     * Read JSON from file and fill sMenuItems and sUserName from JSON
     */
    public void reload() {
        String json = null;
        try {
            String fileName = Prefs.isAuthenticated() ? "spzIBWApplicationDetails"
                    : "spzIBWAnonymousApplicationDetails";
            json = Utils.getFileSources(mContext, fileName, null);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The literal text null is treated the same as an empty or missing file.
        if (!TextUtils.isEmpty(json) && !json.equals("null")) {
            Gson gson = new Gson();
            ArrayList<MenuItem> menuItemsShadow = new ArrayList<>();

            JsonParser parser = new JsonParser();
            JsonElement rootElement = parser.parse(json);
            JsonObject rootObj = rootElement.getAsJsonObject();
            JsonArray menu = rootObj.get("menu").getAsJsonArray();

            for(JsonElement menuElem : menu) {
                MenuItem model = gson.fromJson(menuElem, MenuItem.class);
                menuItemsShadow.add(model);
            }
            // An empty menu array leaves sMenuItems unchanged, so after clearMenu it stays null
            // and the next new instance reloads again.
            if (menuItemsShadow.size() > 0)
                sMenuItems = menuItemsShadow.toArray(new MenuItem[menuItemsShadow.size()]);

            sUserName = getUserNameFromJson(rootElement);
            // Set only on this branch; when the file is empty, the previous value remains.
            ShowMenuOnStartup = getMenuExpandedFromJson(rootElement);

        }
        else {
            sMenuItems = new MenuItem[0];
            sUserName = null;
        }
    }

    private String getUserNameFromJson(JsonElement rootElement) {
        String result = null;

        JsonElement headerJson = rootElement.getAsJsonObject().get("header");
        if (headerJson != null) {
            JsonArray header = headerJson.getAsJsonArray();
            if (header != null && header.size() > 0) {
                JsonObject objHeader = header.get(0).getAsJsonObject();
                // Only the first header entry is read; an empty or absent header gives a null user
                // name.
                result = objHeader.get("userName").getAsString();
            }
        }
        return result;
    }

    private boolean getMenuExpandedFromJson(JsonElement rootElement) {
        JsonElement settingJson = rootElement.getAsJsonObject().get("setting");
        if (settingJson != null) {
            JsonArray setting = settingJson.getAsJsonArray();
            if (setting != null && setting.size() > 0) {
                JsonObject objSetting = setting.get(0).getAsJsonObject();
                JsonElement menuExpandedJson = objSetting.get("menuExpanded");
                if (menuExpandedJson != null)
                    return menuExpandedJson.getAsInt() == 1;
            }
        }

        return false;
    }

    public MenuItem getMenuItemByName(String itemName) {
        MenuItem menuItem = null;
        if (sMenuItems != null && itemName != null) {
            for (MenuItem item : sMenuItems) {
                // Both names are lowercased before comparing, so Home and home match.
                if (item.name.toLowerCase().equals(itemName.toLowerCase())) {
                    menuItem = item;
                    break;
                }
            }
        }
        return menuItem;
    }

    public MenuItem[] getMenuItems() {
        return sMenuItems;
    }
}
