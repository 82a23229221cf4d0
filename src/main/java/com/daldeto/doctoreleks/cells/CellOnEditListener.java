/*
 * Callback that receives a cell's position, its new value and whether the data set should update.
 */
package com.daldeto.doctoreleks.cells;

public interface CellOnEditListener {
    void OnEditCell(int position, String value, boolean updateDataSet);
}
