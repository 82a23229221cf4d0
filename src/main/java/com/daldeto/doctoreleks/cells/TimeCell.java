/*
 * Cell that shows a stored date-time as a locale short time and lets the user change it through a
 * time picker dialog. Binding parses the cell data's id with CellUtils and formats it. A touch on
 * the editor opens the picker, seeded from the same id. The picked time is converted back to a
 * string and passed to onCellEdit for that cell's position.
 */
package com.daldeto.doctoreleks.cells;

import android.app.TimePickerDialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.daldeto.doctoreleks.R;
import com.daldeto.doctoreleks.fragment.TimePickerFragment;
import com.daldeto.doctoreleks.model.DataContent;
import com.daldeto.doctoreleks.utils.Utils;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeCell extends BaseCell {

    public TimeCell(Context context, View convertView, ViewGroup parent
            , int position
            , DataContent cellData) {
        super(context, convertView, parent, position, cellData);
    }

    @Override
    protected void setEventsListeners(int position, ViewHolder viewHolder
            , DataContent cellData) {
        viewHolder.fieldEditor.setOnTouchListener(new TimeFieldOnClickListener(position));
    }

    @Override
    protected void setCellControlsProperties(ViewHolder viewHolder, DataContent cellData) {
        setTextForCellTextView(viewHolder.text1, cellData.text1);
        setThumb(viewHolder, cellData);

        Date date = CellUtils.convertStringToDateTime(cellData.id);
        // DateFormat.SHORT gives a locale short form such as 9:05 AM or 09:05, so only the time
        // part of the parsed value is shown.
        String time = DateFormat.getTimeInstance(DateFormat.SHORT).format(date);
        viewHolder.fieldEditor.setText(time);
    }

    @Override
    protected ViewHolder getViewHolder(View convertView) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.text1 = (TextView) convertView.findViewById(R.id.text1);
        viewHolder.layoutName = (TextView) convertView.findViewById(R.id.layoutName);
        viewHolder.defaultItemBackgroundColor = CellUtils.getBackgroundColor(convertView);
        viewHolder.fieldEditor = (EditText) convertView.findViewById(R.id.fieldEditor);
        return viewHolder;
    }

    @Override
    protected int getCellLayout(DataContent cellData) {
        return R.layout.item_ct_time_edit;
    }

    /**
     * Keeps the position captured at bind time, so the edit is reported for the row this listener
     * was attached to.
     */
    private class TimeFieldOnClickListener implements View.OnTouchListener {
        private final int mPosition;

        public TimeFieldOnClickListener(int position) {
            mPosition = position;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if(event.getAction() == MotionEvent.ACTION_UP) {
                Utils.closeSoftKeyboard(mContext);

                // The picker is seeded from mCellData.id as read at touch time, so it opens at the
                // currently stored time.
                Date dateTime = CellUtils.convertStringToDateTime(mCellData.id);
                TimePickerFragment timePicker = TimePickerFragment.getInstance(dateTime);
                timePicker.setOnTimeSetListener(new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Starts from the current date and time and replaces only hour and minute.
                        // The stored value therefore carries today's date and the present seconds:
                        // picking 14:30 stores today at 14:30.
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        calendar.set(Calendar.MINUTE, minute);

                        String time = CellUtils.convertDateTimeToString(calendar.getTime());
                        onCellEdit(mPosition, time, true);
                    }
                });
                timePicker.show(mFragmentManager, TimePickerFragment.TAG);
            }
            // Returning true consumes every touch event, including the down event, so the editor
            // never handles the touch itself and does not take focus or raise its keyboard. The
            // picker opens only on ACTION_UP.
            return true;
        }
    }
}
