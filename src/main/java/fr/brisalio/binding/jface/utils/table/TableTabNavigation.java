/*
 * Moves cell editing across a table when Tab or Shift+Tab is pressed, working as a traverse
 * listener. Tab steps to the next column, wrapping to the first column of the next row; Shift+Tab
 * steps back, wrapping to the last column of the previous row and from the first row to the last.
 * Past the last row, the row comes from a TableEndHandler stored in the table's data under
 * END_TABLE_REACHED_HANDLER_KEY, or is row 0 without one. Each move selects the cell on the
 * cursor, fires a selection event and opens the editor through TableUtils.editCell.
 */
package fr.brisalio.binding.jface.utils.table;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableCursor;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;

/**
 * In order to navigate through columns of the table.
 * In order to use that, a TableCursor will be needed as the cursor of a the table.
 */
public class TableTabNavigation  implements TraverseListener {    
   
    /**
     * Its result is used directly as the row to edit after Tab leaves the last cell of the last
     * row, starting from column 0.
     */
    public interface TableEndHandler {
        int getRowIndex();
    }
    
    public static final String END_TABLE_REACHED_HANDLER_KEY = "END_TABLE_REACHED_HANDLER";
    
    final TableCursor cursor;
    final TableViewer tableViewer;
    
    
    public TableTabNavigation(TableCursor cursor, TableViewer tableViewer) {
        this.cursor = cursor;
        this.tableViewer = tableViewer;        
    }    
    
    public void keyTraversed(TraverseEvent e) {        
        if (e.keyCode == SWT.TAB) {
            // tab pressed: apply the open editor's value, then refresh the current row when the
            // cursor is hidden
            if (!cursor.isVisible() && cursor.getRow() != null) {
                tableViewer.applyEditorValue();
                tableViewer.refresh(cursor.getRow().getData());
            }
            // Only plain Tab and Shift+Tab move the cell; with other modifiers the event keeps its
            // default traversal. Setting doit to false keeps the traversal from going ahead as
            // well.
            if (e.stateMask == SWT.NONE) {
                editNextCell(tableViewer, cursor);                            
                e.doit = false;
            } else if (e.stateMask == SWT.SHIFT) {
                editPreviousCell(tableViewer, cursor);                 
                e.doit = false;
            }
        }                    
    }   
    
    static void editNextCell(TableViewer tableViewer, TableCursor cursor) {
        int col = cursor.getColumn();
        if (cursor.getRow() != null) {            
            int row = tableViewer.getTable().indexOf(cursor.getRow());
            // The column count comes from the viewer's column properties; with 3 columns, Tab from
            // column 2 of row 4 goes to column 0 of row 5.
            if (col < tableViewer.getColumnProperties().length - 1) {
                col++;
            } else {
                col = 0;
                row++;
                if (row >= tableViewer.getTable().getItemCount()) {
                    // end of table: let the registered handler choose the row
                    row = handleTableEnd(tableViewer);
                }
            }
            
            // Moves forward to the first column at or after col that has a cell editor; if none
            // has one, col stays as computed.
            CellEditor[] cellEditors = tableViewer.getCellEditors();
            if (cellEditors != null && col < cellEditors.length) {
                for (int i = col; i < cellEditors.length; i++) {
                    if (cellEditors[i] != null) {
                        col = i;
                        break;
                    }
                }
            }
            
            
            editCell(tableViewer, cursor, row, col);                
        } 
    }

    private static int handleTableEnd(TableViewer tableViewer) {
        int rowIndex;
        // The handler is looked up on each wrap, so it can be set or replaced on the table at any
        // time.
        TableEndHandler handler = (TableEndHandler) tableViewer.getTable().getData(END_TABLE_REACHED_HANDLER_KEY);  
        if (handler != null) {
            rowIndex = handler.getRowIndex();
        } else {
            rowIndex = 0;
        }
        return rowIndex;
    }
    
    /**
     * Unlike editNextCell, no end handler is used and columns without an editor are not skipped;
     * from column 0 of row 0 it goes to the last column of the last row.
     */
    static void editPreviousCell(TableViewer tableViewer, TableCursor cursor) {
        int col = cursor.getColumn();
        if (cursor.getRow() != null) {            
            int row = tableViewer.getTable().indexOf(cursor.getRow());
            if (col > 0) {                    
                col--;
            } else {
                col = tableViewer.getColumnProperties().length - 1;
                row--;
                if (row < 0) {
                    row = tableViewer.getTable().getItemCount() - 1;
                }
            }
            
            editCell(tableViewer, cursor, row, col);            
        } 
    }

    private static void editCell(TableViewer tableViewer, TableCursor cursor, int row, int col) {
        // The Selection event is fired after setting the cursor so the cursor's listeners react as
        // to a user move before the editor opens.
        cursor.setSelection(row, col);
        cursor.notifyListeners(SWT.Selection, null);
        TableUtils.editCell(tableViewer, cursor);
    }    
}
