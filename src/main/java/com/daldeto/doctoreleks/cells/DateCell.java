/*
 * Binds a row holding a date: the stored id string is parsed by CellUtils, shown in the default
 * locale's long date style, and replaced through a date picker dialog. A tap on the field closes
 * the keyboard and opens DatePickerFragment seeded with the current value. Confirming the dialog
 * builds a date from the picked year, month and day, turns it back into a string with
 * CellUtils.convertDateToString and hands it to onCellEdit. The shown text and the stored string
 * are separate forms: the field holds localized display text, and the stored form comes only from
 * CellUtils.
 */
package com.daldeto.doctoreleks.cells;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.daldeto.doctoreleks.R;
import com.daldeto.doctoreleks.fragment.DatePickerFragment;
import com.daldeto.doctoreleks.model.DataContent;
import com.daldeto.doctoreleks.utils.Utils;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateCell extends BaseCell {

    public DateCell(Context context, View view, ViewGroup parentView, int position, DataContent cellData) {
        super(context, view, parentView, position, cellData);
    }

    @Override
    protected void setEventsListeners(int position, ViewHolder viewHolder, DataContent content) {
        // onTouch returns true for every event, so the field is never typed into directly and the
        // picker is the only editor.
        viewHolder.fieldEditor.setOnTouchListener(new DateFieldOnClickListener(position));
    }

    @Override
    protected void setCellControlsProperties(ViewHolder viewHolder, DataContent content) {
        setTextForCellTextView(viewHolder.text1, content.text1);
        setThumb(viewHolder, content);

        // Only the date part is displayed, in the LONG style; any time of day carried by value
        // does not appear in the field.
        Date value = CellUtils.convertStringToDateOrDateTime(content.id);
        String date_str = DateFormat.getDateInstance(DateFormat.LONG).format(value);

        viewHolder.fieldEditor.setText(date_str);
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
        return R.layout.item_ct_date_edit;
    }

    private class DateFieldOnClickListener implements View.OnTouchListener {
        private final int mPosition;

        public DateFieldOnClickListener(int position) {
            mPosition = position;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only the finger lifting opens the picker, so one tap gives one dialog.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                Utils.closeSoftKeyboard(mContext);

                // The value is parsed again from the stored id rather than read from the field,
                // because the field holds localized text that CellUtils does not produce.
                final Date dateValue = CellUtils.convertStringToDateOrDateTime(mCellData.id);
                final DatePickerFragment datePicker = DatePickerFragment.getInstance(dateValue);

                datePicker.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // Calendar.getInstance starts at the current moment and set(year, month,
                        // day) changes only those fields, so the time of day of now carries into
                        // the result. monthOfYear is zero-based, as Calendar expects, so it passes
                        // through unchanged.
                        Calendar tempDateValue = Calendar.getInstance();
                        tempDateValue.set(year, monthOfYear, dayOfMonth);

                        String date_str = CellUtils.convertDateToString(tempDateValue.getTime());

                        // Reported once per confirmed choice, with true like the other picker
                        // cells.
                        onCellEdit(mPosition, date_str, true);
                    }
                });

                datePicker.show(mFragmentManager, DatePickerFragment.TAG);
            }

            return true;
        }
    }

}
