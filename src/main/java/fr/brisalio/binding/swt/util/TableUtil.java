/*
 * Builds SWT tables with visible headers and grid lines. On request it keeps the last column
 * stretched to fill the space left by the other columns. The stretch runs once at creation and
 * again on each resize event whose timestamp differs from the last one handled. The timestamp is
 * stored on the table under a data key.
 */
package fr.brisalio.binding.swt.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class TableUtil {

    
    public static Table newDefaultTable(Composite parent) {
        // Defaults to stretching the last column.
        return newDefaultTable(parent, true);
    }

    public static Table newDefaultTable(Composite parent, boolean lastColumnGrabSpace) {
        // Multi-row, full-row selection with a border and both scrollbars.
        return newDefaultTable(parent, lastColumnGrabSpace, SWT.MULTI | SWT.BORDER
                |SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
    }
    public static Table newDefaultSingleSelectionTable(Composite parent,
        boolean lastColumnGrabSpace) {
    return newDefaultTable(parent, lastColumnGrabSpace, 68416);
}

    public static Table newDefaultTable(Composite parent, boolean lastColumnGrabSpace, int style) {
        final Table table = new Table(parent, style);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        
        // The initial call only has an effect if the table already has columns and a client area
        // at this point.
        if (lastColumnGrabSpace) {
            makeLastColumnfillEmptySpace(table);
            table.addControlListener(new ControlAdapter() {
                public void controlResized(ControlEvent e) {
                	// skip repeated resize events carrying the same timestamp
                	Integer time = (Integer)table.getData("LAST_RESIVE_EVENT_TIME");
                	// Several resize events can carry the same time value; only the first one
                	// triggers a recompute.
                	if (time!=null && time.intValue()==e.time) {
                		return;
                	}
                	makeLastColumnfillEmptySpace(table);
                	table.setData("LAST_RESIVE_EVENT_TIME", new Integer(e.time));
                    
                    
                }
            });
        }
        return table;
        
    }
    /**
     * Sums the widths of every column but the last. The last column is widened only if the client
     * area exceeds that sum by more than 60 pixels, and it is then set to area width minus the sum
     * minus 1. For example, with area 500 and other columns 300, the last column becomes 199. With
     * other columns at 450, 510 is not below 500, so its width stays unchanged.
     */
    public static void makeLastColumnfillEmptySpace(final Table table) {
        Rectangle area = table.getClientArea();
        Point preferredSize = table.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        int width = area.width - 2 * table.getBorderWidth();
        if (preferredSize.y > area.height) {
            // Subtract the scrollbar width from the total column width
            // if a vertical scrollbar will be required
            Point vBarSize = table.getVerticalBar().getSize();
            width -= vBarSize.x;
        }
        int colsWidth = 0;
        int columnCount = table.getColumnCount();
        // With no columns, nothing is resized.
        if (columnCount>0) {
            for (int i=0; i<columnCount-1; i++) {
                colsWidth += table.getColumn(i).getWidth();
            }
            final TableColumn lastColumn = table.getColumn(columnCount - 1);
            if (colsWidth+60<area.width) {
                lastColumn.setWidth(area.width - colsWidth-1);    
            }
        }
    }
}
