/*
 * Binds a row showing one image with a thumb, in its own layout, where the main image view has the
 * id image_view and a progress view is also looked up. The image goes into the holder's image1
 * field, the same field GeneralCell fills from R.id.image1, so setImageForCellImage works for both
 * cell types.
 */
package com.daldeto.doctoreleks.cells;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.daldeto.doctoreleks.R;
import com.daldeto.doctoreleks.model.DataContent;

public class ImageCell extends BaseCell {

    public ImageCell(Context context, View view, ViewGroup parentView, int position, DataContent cellData) {
        super(context, view, parentView, position, cellData);
    }

    @Override
    protected int getCellLayout(DataContent cellData) {
        return R.layout.item_ct_image_view;
    }

    @Override
    protected void setEventsListeners(int position, ViewHolder viewHolder, DataContent cellData) {
        viewHolder.image1.setOnTouchListener(new ImageViewOnClickListener(position));
    }

    @Override
    protected void setCellControlsProperties(ViewHolder viewHolder, DataContent content) {
        setThumb(viewHolder, content);
        setImageForCellImage(viewHolder, content);
    }

    @Override
    protected ViewHolder getViewHolder(View cellView) {
        ViewHolder viewHolder = new ViewHolder();
        // Stored as image1 although the layout id differs, so shared image code finds it.
        viewHolder.image1 = (ImageView) cellView.findViewById(R.id.image_view);
        viewHolder.progress = cellView.findViewById(R.id.progress);
        viewHolder.defaultItemBackgroundColor = CellUtils.getBackgroundColor(cellView);
        return viewHolder;
    }

    private class ImageViewOnClickListener implements ImageView.OnTouchListener {
        private final int mPosition;

        public ImageViewOnClickListener(int position) {
            mPosition = position;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
            }

            // Returning true consumes every touch, so the image view's own click handling never
            // runs.
            return true;
        }
    }

}
