/*
 * Binds a row whose integer value is edited with a SeekBar, with bounds taken from a min/max pair
 * parsed out of the editorData XML, or from SpinnerEntry defaults when there is no XML or parsing
 * yields null. Binding maps the stored value to bar progress by subtracting min and prints the
 * value next to the bar. The change listener maps progress back by adding min, updates that label
 * and reports the value through onCellEdit. Both directions parse the bounds from the same XML, so
 * they agree as long as it is unchanged between bind and drag.
 */
package com.daldeto.doctoreleks.cells;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.daldeto.doctoreleks.R;
import com.daldeto.doctoreleks.model.DataContent;
import com.daldeto.doctoreleks.model.SpinnerEntry;
import com.daldeto.doctoreleks.utils.Utils;
import com.daldeto.doctoreleks.utils.XmlUtils;

public class SpinnerCell extends BaseCell {

    public SpinnerCell(Context context, View view, ViewGroup parentView, int position, DataContent cellData) {
        super(context, view, parentView, position, cellData);
    }

    @Override
    protected void setEventsListeners(int position, ViewHolder viewHolder, DataContent content) {
        viewHolder.spinner.setOnSeekBarChangeListener(new SpinnerOnChangeListener(viewHolder, position));
    }

    @Override
    protected void setCellControlsProperties(ViewHolder viewHolder, DataContent content) {
        setThumb(viewHolder, content);
        setTextForCellTextView(viewHolder.text1, content.text1);
        SpinnerEntry spinnerBorders = null;
        // value stays 0 when id cannot be parsed.
        int value = 0;

        if (!TextUtils.isEmpty(content.editorData)) {
            spinnerBorders = XmlUtils.getSpinnerValuesFromXml(content.editorData);
        }

        if (spinnerBorders == null) {
            spinnerBorders = new SpinnerEntry();
        }

        try {
            // Integer.parseInt throws NumberFormatException for null as well as for non-numeric
            // text, so both cases leave value at 0.
            value = Integer.parseInt(content.id);
        } catch (NumberFormatException ex) {
        }

        // SeekBar counts from 0, so the range is shifted by min; e.g. min 10, max 50 gives a bar
        // of 0..40 and value 25 sits at progress 15. The previous row's listener goes first, so
        // setMax and setProgress on a recycled view report to no row.
        viewHolder.spinner.setOnSeekBarChangeListener(null);
        viewHolder.spinner.setMax(spinnerBorders.max - spinnerBorders.min);
        // SeekBar keeps progress within 0 to max, so a value outside min..max puts the bar at the
        // nearest end while the label shows the value as parsed.
        viewHolder.spinner.setProgress(value - spinnerBorders.min);
        viewHolder.spinnerValue.setText(String.valueOf(value));
    }

    @Override
    protected ViewHolder getViewHolder(View cellView) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.defaultItemBackgroundColor = CellUtils.getBackgroundColor(cellView);
        viewHolder.text1 = (TextView) cellView.findViewById(R.id.text1);
        viewHolder.layoutName = (TextView) cellView.findViewById(R.id.layoutName);
        viewHolder.spinner = (SeekBar) cellView.findViewById(R.id.spinner);
        viewHolder.spinnerValue = (TextView) cellView.findViewById(R.id.spinnerValue);
        return viewHolder;
    }

    @Override
    protected int getCellLayout(DataContent cellData) {
        return R.layout.item_ct_spinner_edit;
    }

    private class SpinnerOnChangeListener implements SeekBar.OnSeekBarChangeListener {
        /**
         * The holder is kept so the listener can update the label beside this bar.
         */
        private final ViewHolder mViewHolder;
        private final int mPosition;

        public SpinnerOnChangeListener(ViewHolder viewHolder, int position) {
            mViewHolder = viewHolder;
            mPosition = position;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Called for every progress change after binding, since fromUser is not checked;
            // binding sets the bar before this listener is attached.
            Utils.closeSoftKeyboard(mContext);

            // Bounds are parsed again on every change rather than captured at bind time; a null
            // result falls back to SpinnerEntry defaults, as in binding.
            SpinnerEntry spinnerBorders = XmlUtils.getSpinnerValuesFromXml(mCellData.editorData);

            if (spinnerBorders == null) {
                spinnerBorders = new SpinnerEntry();
            }

            // e.g. min 10 and progress 15 give "25", undoing the bind-time shift.
            String value_str = String.valueOf(progress + spinnerBorders.min);
            mViewHolder.spinnerValue.setText(value_str);

            // false is passed here and in TextCell, which report on every step of a drag or
            // keystroke, while the picker cells pass true once per confirmed choice.
            onCellEdit(mPosition, value_str, false);
        }

    }

}
