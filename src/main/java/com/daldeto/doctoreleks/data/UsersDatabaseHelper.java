/*
 * Opens the SQLite database holding saved user logins and creates its users table on first use.
 */
package com.daldeto.doctoreleks.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UsersDatabaseHelper extends SQLiteOpenHelper
{
    /**
     * Schema version passed to SQLiteOpenHelper; raising it makes onUpgrade run on existing
     * databases.
     */
    private static final int SCHEMA=1;
    private static UsersDatabaseHelper singleton = null;

    public UsersDatabaseHelper(Context context)
    {
        super(context, "UsersDatabase.db", null, SCHEMA);
    }

    synchronized public static UsersDatabaseHelper
    getInstance(Context context)
    {
        if (singleton == null)
        {
            // Uses the application context, so the shared helper does not keep an activity alive.
            singleton = new UsersDatabaseHelper(context.getApplicationContext());
        }

        return (singleton);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // remember_me stores 1 for true, which is how UserInfoBuilder reads it.
        db.execSQL("CREATE TABLE users (_id INTEGER PRIMARY KEY, user_login TEXT, user_name TEXT, "
                + "user_password TEXT, remember_me INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
                          int newVersion)
    {
        // no-op, since will not be called until 2nd schema
        // version exists
    }
}
