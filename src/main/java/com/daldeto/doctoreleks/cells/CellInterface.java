/*
 * Contract used to get a cell's view and to attach click and edit listeners to it.
 */
package com.daldeto.doctoreleks.cells;

import android.view.View;

public interface CellInterface {
    public View getCellView();

    void setOnCellClickListener(CellOnClickListener listener);

    void setOnCellEditListener(CellOnEditListener listener);
}
