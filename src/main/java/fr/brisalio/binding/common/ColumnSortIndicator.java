package fr.brisalio.binding.common;

import java.lang.reflect.Method;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Indicates the current column sorting order : adds little up/down arrow, when the
 * Table class provides the sort column and sort direction API.
 */
public class ColumnSortIndicator {
	
    /**
     * Key under which each column keeps its last applied direction (SWT.UP or SWT.DOWN) as widget
     * data.
     */
    private static final String SORT_KEY = "current_sort";
    
    /**
     * Apply reverse sort of the given column on the given table
     */
    public static int reverseSort(Table table, TableColumn column) {
    	// A column with no stored order starts with DOWN, then alternates UP and DOWN on each
    	// call.
    	Integer sortingOrder = (Integer) column.getData(SORT_KEY);
		if (sortingOrder == null || (sortingOrder.intValue() == SWT.UP)) {
            sortingOrder = new Integer(SWT.DOWN);
        } else {
            sortingOrder = new Integer(SWT.UP);
		}
		column.setData(SORT_KEY, sortingOrder);
		
		// looked up by reflection, the API may be missing
		try {
            // If either sort method cannot be found or invoked, the indicator is left unchanged but
            // the new order is still stored and returned.
            Method setSortColumn = Table.class.getMethod("setSortColumn", TableColumn.class);
            setSortColumn.invoke(table, new Object[] {column});
            Method setSortDirection = Table.class.getMethod("setSortDirection", new Class[] {int.class});
			setSortDirection.invoke(table, new Object[] {sortingOrder});
		} catch (Exception e) {
            // sort indicator not available
		}
		return sortingOrder.intValue();
	}
}
