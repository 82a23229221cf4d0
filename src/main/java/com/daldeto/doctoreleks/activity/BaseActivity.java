package com.daldeto.doctoreleks.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.daldeto.doctoreleks.ProcessImplementation.ProcessSyncCalendar;
import com.daldeto.doctoreleks.data.CalendarController;
import com.daldeto.doctoreleks.manager.ActionManager;
import com.daldeto.doctoreleks.model.DataContent;
import com.daldeto.doctoreleks.model.Event;
import com.daldeto.doctoreleks.model.EventType;
import com.daldeto.doctoreleks.utils.Constants;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of the list screens: runs a clicked row's actions while the screen is started, and retries
 * a calendar sync once its permission is granted.
 */
public class BaseActivity extends AppCompatActivity {

    protected Context mContext;
    /**
     * True only when ActionManager handled the last click event; every event resets it, including
     * events of other types.
     */
    protected boolean isEventProcessed;
    // The calendar sync that waits for the calendar permission.
    public ProcessSyncCalendar pendingCalendarSync;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, so a screen in the back stack does not act on clicks.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) throws Exception {
        isEventProcessed = false;
        // A list-item click must carry a DataContent as its data, or the cast throws.
        if (event != null && event.getEventType() == EventType.CLICK_ON_LIST_ITEM && event.getData() != null) {
            isEventProcessed = new ActionManager(this).process((DataContent) event.getData());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CalendarController.CALENDAR_PERMISSION_CODE && pendingCalendarSync != null
                && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // The field is cleared before the sync runs, so a sync that stores itself here again
            // is not wiped afterwards. A denial leaves the pending sync in place, and only the
            // first grant result is checked.
            ProcessSyncCalendar pendingSync = pendingCalendarSync;
            pendingCalendarSync = null;
            pendingSync.execute(this, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A logout asked for by a screen started from here is handed on to this screen's caller.
        if (requestCode == Constants.REQUEST_FOR_RESULT && resultCode == Constants.LOGOUT) {
            setResult(Constants.LOGOUT);
            finish();
        }
    }
}
