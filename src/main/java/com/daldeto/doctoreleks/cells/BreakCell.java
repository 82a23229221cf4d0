/*
 * A cell with no controls and no event handling that only inflates the item_ct_break layout. Its
 * holder carries just the layout's default background color, read with
 * CellUtils.getBackgroundColor.
 */
package com.daldeto.doctoreleks.cells;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.daldeto.doctoreleks.R;
import com.daldeto.doctoreleks.model.DataContent;

public class BreakCell extends BaseCell {

    public BreakCell(Context context, View convertView, ViewGroup parentView, int position, DataContent cellData) {
        super(context, convertView, parentView, position, cellData);
    }

    /**
     * Nothing is bound, so a break cell never reports clicks or edits.
     */
    @Override
    protected void setEventsListeners(int position, ViewHolder cellHolder, DataContent cellData) {
    }

    @Override
    protected void setCellControlsProperties(ViewHolder cellHolder, DataContent cellData) {

    }

    @Override
    protected ViewHolder getViewHolder(View convertView) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.defaultItemBackgroundColor = CellUtils.getBackgroundColor(convertView);
        return viewHolder;
    }

    @Override
    protected int getCellLayout(DataContent cellData) {
        return R.layout.item_ct_break;
    }
}
