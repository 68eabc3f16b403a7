package fr.brisalio.binding.jface.utils.table;

import com.jgoodies.binding.list.SelectionInList;

import fr.brisalio.binding.common.ColumnSortIndicator;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationListener;
import org.eclipse.jface.viewers.ColumnViewerEditorDeactivationEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableCursor;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Installs the columns, cell editors, cursor and tab navigation of a table viewer from its column
 * definitions.
 */
public class TableUtils {

    /**
     * One TableColumn per definition, in order. The titles are the viewer's column properties, so
     * TableManager finds a column by its title.
     */
    public static void installColumns(final TableViewer tableViewer, AbstractColumn[] colDefs) {
        final Table table = tableViewer.getTable();
        String[] properties = new String[colDefs.length];
        for (int i = 0; i < colDefs.length; i++) {
            final AbstractColumn def = colDefs[i];
            final TableColumn column = new TableColumn(table, SWT.NONE);
            column.setText(def.getTitle());
            column.setWidth(def.getWidth());
            column.setResizable(def.isResizable());
            column.setMoveable(def.isReorderable());
            properties[i] = def.getTitle();
            if (def.isSortable()) {
                column.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        sort(tableViewer, column, def);
                    }
                });
            }
        }
        tableViewer.setColumnProperties(properties);
    }

    /**
     * Flips the column's sort indicator and sorts the model's list with the column's comparator, or
     * by its renderer text when it has none: ascending for SWT.UP, descending for SWT.DOWN. The
     * selection is bound by index, so the list itself is reordered, and the selected element stays
     * selected.
     */
    private static void sort(TableViewer tableViewer, TableColumn column, final AbstractColumn def) {
        final int direction = ColumnSortIndicator.reverseSort(tableViewer.getTable(), column);
        SelectionInList model = (SelectionInList) tableViewer.getInput();
        Object selection = model.getSelection();
        List list = (List) model.getListModel();
        Object[] sorted = list.toArray();
        Arrays.sort(sorted, new Comparator() {
            public int compare(Object e1, Object e2) {
                Comparator comparator = def.getSortComparator();
                int result = comparator != null ? comparator.compare(e1, e2)
                        : String.valueOf(def.getRendererValue(e1)).compareTo(String.valueOf(def.getRendererValue(e2)));
                return direction == SWT.UP ? result : -result;
            }
        });
        for (int i = 0; i < sorted.length; i++) {
            list.set(i, sorted[i]);
        }
        // set relabels each row where it stands, so the rows take the new order on refresh
        tableViewer.refresh();
        model.setSelection(selection);
    }

    public static boolean hasEditableColumns(AbstractColumn[] colDefs) {
        for (int i = 0; i < colDefs.length; i++) {
            if (colDefs[i].isEditable()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The cell editors are the columns' own, null where a column has none.
     */
    public static void installEditors(TableViewer tableViewer, AbstractColumn[] colDefs) {
        CellEditor[] editors = new CellEditor[colDefs.length];
        for (int i = 0; i < colDefs.length; i++) {
            editors[i] = colDefs[i].getEditor(tableViewer.getTable());
        }
        tableViewer.setCellEditors(editors);
    }

    /**
     * Moving the cursor selects its row, and Enter on it edits the cell under it. When the edit
     * ends, applied or cancelled, the row is refreshed and the cursor shows again on that cell.
     */
    public static TableCursor installTableCursor(final TableViewer tableViewer) {
        final TableCursor cursor = new TableCursor(tableViewer.getTable(), SWT.NONE);
        cursor.addSelectionListener(new SelectionAdapter() {
            // the cursor takes the clicks and keys, so its row becomes the table's selection
            public void widgetSelected(SelectionEvent e) {
                tableViewer.getTable().setSelection(cursor.getRow());
                tableViewer.getTable().notifyListeners(SWT.Selection, new Event());
            }

            public void widgetDefaultSelected(SelectionEvent e) {
                editCell(tableViewer, cursor);
            }
        });
        tableViewer.getColumnViewerEditor().addEditorActivationListener(new ColumnViewerEditorActivationListener() {
            public void beforeEditorActivated(ColumnViewerEditorActivationEvent event) {
            }

            public void afterEditorActivated(ColumnViewerEditorActivationEvent event) {
            }

            public void beforeEditorDeactivated(ColumnViewerEditorDeactivationEvent event) {
            }

            public void afterEditorDeactivated(ColumnViewerEditorDeactivationEvent event) {
                if (!cursor.isDisposed()) {
                    // the cell modifier writes the bean only, so its row shows the new value once
                    // refreshed
                    tableViewer.refresh(((ViewerCell) event.getSource()).getElement());
                    cursor.setVisible(true);
                    cursor.setFocus();
                }
            }
        });
        return cursor;
    }

    /**
     * Tab and Shift+Tab move through the cells both from the cursor and from an open editor.
     */
    public static void installTabNavigation(TableViewer tableViewer, TableCursor cursor) {
        TableTabNavigation navigation = new TableTabNavigation(cursor, tableViewer);
        cursor.addTraverseListener(navigation);
        CellEditor[] editors = tableViewer.getCellEditors();
        for (int i = 0; i < editors.length; i++) {
            // A CheckboxCellEditor has no control.
            if (editors[i] != null && editors[i].getControl() != null) {
                editors[i].getControl().addTraverseListener(navigation);
            }
        }
    }

    /**
     * Hides the cursor, which marks an edit as open, and edits the cell under it. The editor starts
     * once the pending focus events are through, so that those of the editor just closed do not
     * close it again. Where the column has no editor, the cursor stays shown.
     */
    public static void editCell(final TableViewer tableViewer, final TableCursor cursor) {
        final TableItem row = cursor.getRow();
        final int column = cursor.getColumn();
        if (row == null || tableViewer.getCellEditors()[column] == null) {
            return;
        }
        cursor.setVisible(false);
        cursor.getDisplay().asyncExec(new Runnable() {
            public void run() {
                if (!row.isDisposed()) {
                    tableViewer.editElement(row.getData(), column);
                    // a column whose cell modifier refuses the edit opens nothing
                    if (!tableViewer.isCellEditorActive()) {
                        cursor.setVisible(true);
                    }
                }
            }
        });
    }
}
