/*
 * A tappable text cell on item_ct_button. It shows text1, can recolor that text from a hex color
 * found in the editor data, and reports taps on its container through onCellClick with the row's
 * position.
 */
package com.daldeto.doctoreleks.cells;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daldeto.doctoreleks.R;
import com.daldeto.doctoreleks.model.DataContent;
import com.daldeto.doctoreleks.utils.XmlUtils;

public class ButtonCell extends BaseCell{

    public ButtonCell(Context context, View convertView, ViewGroup parentView, int position, DataContent cellData) {
        super(context, convertView, parentView, position, cellData);
    }

    @Override
    protected void setEventsListeners(int position, ViewHolder cellHolder, DataContent cellData) {
        if(cellHolder.itemContainer != null){
            // A new listener on every bind keeps the reported position in step with recycled
            // views; a layout without itemContainer gets no click handling.
            cellHolder.itemContainer.setOnClickListener(new CellViewOnClickListener(position));
        }
    }

    @Override
    protected void setCellControlsProperties(ViewHolder cellHolder, DataContent cellData) {
        this.setTextForCellTextView(cellHolder.text1, cellData.text1);

        String hexFontColor = XmlUtils.getColorHex(cellData.editorData);
        // An empty or missing color keeps the layout's text color; a non-empty string that
        // Color.parseColor cannot read throws IllegalArgumentException.
        if(!TextUtils.isEmpty(hexFontColor)){
            cellHolder.text1.setTextColor(Color.parseColor(hexFontColor));
        }
    }

    @Override
    protected ViewHolder getViewHolder(View convertView) {
        ViewHolder viewHolder = new ViewHolder();

        viewHolder.text1 = (TextView) convertView.findViewById(R.id.text1);
        viewHolder.itemContainer = convertView.findViewById(R.id.itemContainer);
        viewHolder.defaultItemBackgroundColor = CellUtils.getBackgroundColor(convertView);

        return viewHolder;
    }

    @Override
    protected int getCellLayout(DataContent cellData) {
        return R.layout.item_ct_button;
    }

    private class CellViewOnClickListener implements View.OnClickListener{

        private final int mPosition;

        public CellViewOnClickListener(int position) {
            this.mPosition = position;
        }

        @Override
        public void onClick(View view) {
            // Goes through the outer cell's listener list, so every registered CellOnClickListener
            // receives the position.
            ButtonCell.this.onCellClick(this.mPosition);
        }
    }
}
