/*
 * Binds a row holding a date and time, shown as the long localized date, one space and the short
 * localized time, and edits it with two dialogs in sequence. A tap opens a date picker seeded with
 * the stored value; confirming it opens a time picker seeded with the picked date and the old time
 * of day. Only confirming the second dialog reports a new value through onCellEdit. One Calendar
 * is shared by both callbacks, so the date picked in the first step is still in it when the time
 * is set.
 */
package com.daldeto.doctoreleks.cells;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.daldeto.doctoreleks.R;
import com.daldeto.doctoreleks.fragment.DatePickerFragment;
import com.daldeto.doctoreleks.fragment.TimePickerFragment;
import com.daldeto.doctoreleks.model.DataContent;
import com.daldeto.doctoreleks.utils.Utils;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeCell extends BaseCell {

    public DateTimeCell(Context context, View view, ViewGroup parentView, int position, DataContent cellData) {
        super(context, view, parentView, position, cellData);
    }

    @Override
    protected void setEventsListeners(int position, ViewHolder viewHolder, DataContent content) {
        // onTouch returns true for every event, so the field itself never takes typed input.
        viewHolder.fieldEditor.setOnTouchListener(new DateTimeFieldOnClickListener(position));
    }

    @Override
    protected void setCellControlsProperties(ViewHolder viewHolder, DataContent content) {
        setTextForCellTextView(viewHolder.text1, content.text1);
        setThumb(viewHolder, content);

        // Date and time are formatted separately and joined with a single space, each part
        // following its own locale style.
        Date value = CellUtils.convertStringToDateTime(content.id);
        String date_str = DateFormat.getDateInstance(DateFormat.LONG).format(value);
        String time_str = DateFormat.getTimeInstance(DateFormat.SHORT).format(value);
        String datetime_str = date_str + " " + time_str;

        viewHolder.fieldEditor.setText(datetime_str);
    }

    @Override
    protected ViewHolder getViewHolder(View cellView) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.text1 = (TextView) cellView.findViewById(R.id.text1);
        viewHolder.layoutName = (TextView) cellView.findViewById(R.id.layoutName);
        viewHolder.defaultItemBackgroundColor = CellUtils.getBackgroundColor(cellView);
        viewHolder.fieldEditor = (EditText) cellView.findViewById(R.id.fieldEditor);
        return viewHolder;
    }

    @Override
    protected int getCellLayout(DataContent cellData) {
        return R.layout.item_ct_datetime_edit;
    }

    private class DateTimeFieldOnClickListener implements View.OnTouchListener {
        private final int mPosition;

        public DateTimeFieldOnClickListener(int position) {
            mPosition = position;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                Utils.closeSoftKeyboard(mContext);

                // Parsed from the stored id, not the displayed text, and captured final so both
                // nested callbacks can reach it.
                final Date datetimeValue = CellUtils.convertStringToDateTime(mCellData.id);
                final DatePickerFragment datePicker = DatePickerFragment.getInstance(datetimeValue);

                datePicker.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // Seeded from the old value and then given the new year, month and day, so
                        // the old hour and minute stay until the time picker replaces them; the
                        // old seconds and milliseconds are never touched and carry into the
                        // result.
                        final Calendar tempDateTimeValue = Calendar.getInstance();
                        tempDateTimeValue.setTime(datetimeValue);
                        tempDateTimeValue.set(year, monthOfYear, dayOfMonth);

                        // The time picker opens on the new date with the old time of day.
                        final TimePickerFragment timePicker = TimePickerFragment
                                .getInstance(tempDateTimeValue.getTime());

                        timePicker.setOnTimeSetListener(new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                // HOUR_OF_DAY takes 0 to 23, the same range as hourOfDay, so no
                                // AM/PM conversion is needed; e.g. 14 and 30 set half past two in
                                // the afternoon.
                                tempDateTimeValue.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                tempDateTimeValue.set(Calendar.MINUTE, minute);

                                String datetime_str = CellUtils.convertDateTimeToString(tempDateTimeValue.getTime());

                                // Reported once, after both choices, with true like the other
                                // picker cells.
                                onCellEdit(mPosition, datetime_str, true);
                            }
                        });

                        // Shown from inside the date callback, so the time dialog appears only
                        // after a date is confirmed, never alongside it.
                        timePicker.show(mFragmentManager, TimePickerFragment.TAG);
                    }
                });

                datePicker.show(mFragmentManager, DatePickerFragment.TAG);
            }

            return true;
        }
    }

}
