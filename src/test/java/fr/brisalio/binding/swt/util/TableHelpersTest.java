/*
 * Checks TableUtil's table factories and ColumnSortIndicator on tables hosted by the shared shell.
 * One test sizes a default table and checks that its last column takes the remaining width. The
 * other checks that repeated reverseSort calls alternate the sort direction.
 */
package fr.brisalio.binding.swt.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import fr.brisalio.binding.SwtTestCase;
import fr.brisalio.binding.common.ColumnSortIndicator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.junit.Test;

public class TableHelpersTest extends SwtTestCase {

    @Test
    public void lastColumnFillsTheFreeWidth() {
        Table table = TableUtil.newDefaultTable(shell);
        new TableColumn(table, SWT.NONE).setWidth(50);
        TableColumn last = new TableColumn(table, SWT.NONE);
        last.setWidth(50);
        table.setSize(400, 200);
        // After the resize, the last column's width is the client width minus the first column's
        // 50 pixels minus one more pixel.
        assertEquals(table.getClientArea().width - 51, last.getWidth());
        // The single-selection factory must set the SWT.SINGLE style bit.
        assertTrue((TableUtil.newDefaultSingleSelectionTable(shell, false).getStyle() & SWT.SINGLE) != 0);
    }

    @Test
    public void sortIndicatorFlipsBetweenDownAndUp() {
        Table table = new Table(shell, SWT.NONE);
        TableColumn column = new TableColumn(table, SWT.NONE);
        // A column that is not yet sorted becomes the sort column with DOWN. The call returns the
        // direction it set.
        assertEquals(SWT.DOWN, ColumnSortIndicator.reverseSort(table, column));
        assertSame(column, table.getSortColumn());
        assertEquals(SWT.DOWN, table.getSortDirection());
        // A second call on the same column flips DOWN to UP.
        assertEquals(SWT.UP, ColumnSortIndicator.reverseSort(table, column));
        assertEquals(SWT.UP, table.getSortDirection());
    }
}
