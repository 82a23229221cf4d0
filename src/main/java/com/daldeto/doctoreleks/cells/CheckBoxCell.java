/*
 * A checkbox cell on item_ct_checkbox_edit. The item's id holds the state, text1 becomes the
 * label, and the thumbnail is loaded through setThumb. Toggling closes the soft keyboard and
 * reports 1 or 0 as the new value through onCellEdit, with updateDataSet false.
 */
package com.daldeto.doctoreleks.cells;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.daldeto.doctoreleks.R;
import com.daldeto.doctoreleks.model.DataContent;
import com.daldeto.doctoreleks.utils.Utils;

public class CheckBoxCell extends BaseCell {

    private static final String STRING_BOOLEAN_TRUE = "1";
    private static final String STRING_BOOLEAN_FALSE = "0";

    public CheckBoxCell(Context context, View convertView, ViewGroup parentView, int position, DataContent cellData) {
        super(context, convertView, parentView, position, cellData);
    }

    @Override
    protected void setEventsListeners(final int position, final ViewHolder cellHolder, DataContent cellData) {
        if(cellHolder.checkBox != null){
            cellHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    Utils.closeSoftKeyboard(mContext);

                    String newValue = isChecked ? STRING_BOOLEAN_TRUE : STRING_BOOLEAN_FALSE;

                    CheckBoxCell.this.onCellEdit(position, newValue, false);
                }
            });
        }
    }

    @Override
    protected void setCellControlsProperties(ViewHolder cellHolder, DataContent cellData) {

        if(cellHolder.checkBox != null){
            // Only the exact string 1 checks the box; 0, an empty id or any other text leaves it
            // unchecked.
            boolean checkboxValue = cellData.id.equals(STRING_BOOLEAN_TRUE);
            // The previous row's listener goes first, so setChecked on a recycled view reports to
            // no row.
            cellHolder.checkBox.setOnCheckedChangeListener(null);
            cellHolder.checkBox.setChecked(checkboxValue);

            if(!TextUtils.isEmpty(cellData.text1)){
                cellHolder.checkBox.setText(cellData.text1);
            } else {
                // Cleared explicitly so a recycled checkbox does not keep the previous row's
                // label.
                cellHolder.checkBox.setText(null);
            }

            // Thumbnail loading depends on the checkbox being present; a layout without the
            // checkbox also skips the thumbnail.
            setThumb(cellHolder, cellData);
        }

    }

    @Override
    protected ViewHolder getViewHolder(View convertView) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.layoutName = (TextView) convertView.findViewById(R.id.layoutName);
        viewHolder.defaultItemBackgroundColor = CellUtils.getBackgroundColor(convertView);
        viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBoxFieldEditor);
        return viewHolder;
    }

    @Override
    protected int getCellLayout(DataContent cellData) {
        return R.layout.item_ct_checkbox_edit;
    }
}
