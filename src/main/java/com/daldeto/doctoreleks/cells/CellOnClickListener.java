/*
 * Callback that receives the position of a tapped cell.
 */
package com.daldeto.doctoreleks.cells;

public interface CellOnClickListener {
    void OnClickCell(int position);
}
