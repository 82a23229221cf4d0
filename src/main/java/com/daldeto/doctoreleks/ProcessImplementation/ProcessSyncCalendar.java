/*
 * Copies calendar items into an Android calendar that the user picks. execute asks a
 * CalendarController for the available calendars. If the controller reports that a permission is
 * required, the handler stores itself on a BaseActivity as pendingCalendarSync and shows nothing.
 * Otherwise a null or empty list brings up a notice dialog, while a non-empty list opens a picker
 * fragment. Choosing a calendar starts CalendarSyncTask, which reads items from CalendarProvider
 * in the background and writes them into the chosen calendar, showing a progress dialog and then a
 * toast.
 */
package com.daldeto.doctoreleks.ProcessImplementation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.daldeto.doctoreleks.R;
import com.daldeto.doctoreleks.activity.BaseActivity;
import com.daldeto.doctoreleks.adapter.CalendarsArrayAdapter;
import com.daldeto.doctoreleks.data.CalendarController;
import com.daldeto.doctoreleks.data.CalendarProvider;
import com.daldeto.doctoreleks.fragment.AndroidCalendarsPickerFragment;
import com.daldeto.doctoreleks.model.CalendarItem;
import com.daldeto.doctoreleks.model.CalendarModel;
import com.daldeto.doctoreleks.model.RequestParameter;
import com.daldeto.doctoreleks.utils.DialogUtils;
import com.daldeto.doctoreleks.utils.Utils;

public class ProcessSyncCalendar implements ProcessInterface {

    @Override
    public void execute(final Activity activity, RequestParameter[] parameters) {
        CalendarController controller = new CalendarController(activity);
        CalendarModel[] itemCalendarModel = controller.getAvailableCalendars();

        // The flag is read after getAvailableCalendars, so the calendar list is fetched even on
        // the permission path.
        if (controller.RequiredPermition) {

            // Activities that are not BaseActivity get no pending sync, so the request is dropped
            // for them.
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).pendingCalendarSync = this;
            }

        } else {
            // A list with no calendars gets a dismiss-only notice instead of a picker with nothing
            // in it.
            if (itemCalendarModel == null || itemCalendarModel.length <= 0) {

                new AlertDialog.Builder(activity)
                        .setTitle("")
                        .setMessage(activity.getString(R.string.doesnt_exists_calendars_message))
                        .setCancelable(true)
                        .setPositiveButton(activity.getString(R.string.exit_ok_button_name),
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                    }
                                }).create().show();
            } else {
                final AndroidCalendarsPickerFragment chooseCalendarDialog = AndroidCalendarsPickerFragment.getDialogInstance();
                chooseCalendarDialog.setItemOnClickListener(new CalendarsArrayAdapter.OnDialogItemClickListener() {

                    @Override
                    public void OnDialogItemClick(CalendarModel value) {
                        // Each pick starts a new task for that calendar, and the picker closes
                        // right after.
                        new CalendarSyncTask(activity).execute(value);
                        chooseCalendarDialog.dismiss();
                    }
                });

                chooseCalendarDialog.show(activity.getFragmentManager(), null);
            }
        }
    }

    /**
     * Holds the activity for the provider, the controller and the progress dialog, all of which
     * are created from it.
     */
    private class CalendarSyncTask extends AsyncTask<CalendarModel, Void, Void> {
        Activity activity;
        private Dialog mProgressDialog;

        public CalendarSyncTask(Activity act) {
            activity = act;
        }

        @Override
        protected Void doInBackground(CalendarModel... params) {
            // With no calendar given, nothing is written, but onPostExecute still shows the
            // success toast.
            if (params == null || params.length <= 0) {
                return null;
            }

            CalendarModel calendarModel = params[0];
            CalendarProvider provide = new CalendarProvider(activity);
            CalendarItem[] items = provide.getCalendarItems();
            // Items are written only when the provider returns at least one item; the success
            // toast is shown either way.
            if (items != null && items.length > 0) {
                CalendarController calendarController = new CalendarController(activity);
                calendarController.addCalendarItemsToCalendar(calendarModel.getId(), items);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            // The dialog may come back null, so show is guarded.
            mProgressDialog = DialogUtils.createIndeterminateDialog(activity, activity.getString(R.string.calendar_sync_message));
            if (mProgressDialog != null) {
                mProgressDialog.show();
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the UI thread after the background step returns.
            DialogUtils.hideDialog(mProgressDialog);
            Utils.toaster(R.string.successful_calendar_synchronization_message);
        }
    }
}
