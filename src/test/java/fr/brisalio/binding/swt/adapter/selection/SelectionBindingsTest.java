/*
 * Checks that SelectionBindings keeps an Integer index in a ValueHolder and the selection of an
 * SWT Combo, Table or List in step both ways, and that unadapt ends the link. Each test builds
 * widgets on the shared shell, binds them to one holder, then changes either side. Because SWT's
 * programmatic select calls send no Selection event, the tests call fire to stand in for the
 * user's click. That event is what pushes the widget's index back into the holder.
 */
package fr.brisalio.binding.swt.adapter.selection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.jgoodies.binding.value.ValueHolder;

import fr.brisalio.binding.SwtTestCase;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.Test;

public class SelectionBindingsTest extends SwtTestCase {

    @Test
    public void comboSelectionFollowsTheIndexUntilUnadapted() {
        Combo combo = new Combo(shell, SWT.READ_ONLY);
        combo.setItems(new String[] {"a", "b", "c"});
        ValueHolder index = new ValueHolder(Integer.valueOf(1));
        SelectionBindings.adaptCombo(combo, index);
        // Adapting applies the holder's current value at once, so index 1 is selected before any
        // change.
        assertEquals(1, combo.getSelectionIndex());
        index.setValue(Integer.valueOf(2));
        assertEquals(2, combo.getSelectionIndex());
        combo.select(0);
        // Without this event the holder would keep 2, since combo.select(0) alone notifies no
        // listener.
        fire(combo, SWT.Selection);
        assertEquals(Integer.valueOf(0), index.getValue());
        SelectionBindings.unadapt(combo, index);
        index.setValue(Integer.valueOf(1));
        // The combo stays on 0 because unadapt removed the holder listener.
        assertEquals(0, combo.getSelectionIndex());
    }

    @Test
    public void multiSelectionTableAndListShowOnlyTheIndex() {
        // SWT.MULTI would allow many rows, but the binding still selects exactly the one row the
        // index names.
        Table table = new Table(shell, SWT.MULTI);
        List list = new List(shell, SWT.MULTI);
        for (int i = 0; i < 3; i++) {
            new TableItem(table, SWT.NONE).setText("row" + i);
            list.add("row" + i);
        }
        ValueHolder index = new ValueHolder(Integer.valueOf(0));
        SelectionBindings.adaptTable(table, index);
        SelectionBindings.adaptList(list, index);
        index.setValue(Integer.valueOf(2));
        assertArrayEquals(new int[] {2}, table.getSelectionIndices());
        assertArrayEquals(new int[] {2}, list.getSelectionIndices());
        assertEquals(Integer.valueOf(2), index.getValue());
        // An index of -1 clears the selection instead of selecting a row.
        index.setValue(Integer.valueOf(-1));
        assertEquals(0, table.getSelectionCount());
        table.setSelection(1);
        fire(table, SWT.Selection);
        assertEquals(Integer.valueOf(1), index.getValue());
        // The list was never touched: the table's index went into the shared holder, and the
        // holder then moved the list.
        assertArrayEquals(new int[] {1}, list.getSelectionIndices());
        list.setSelection(0);
        fire(list, SWT.Selection);
        assertEquals(Integer.valueOf(0), index.getValue());

        SelectionBindings.unadapt(table, index);
        SelectionBindings.unadapt(list, index);
        index.setValue(Integer.valueOf(2));
        // Both widgets keep row 0 from before the unbinding, so the holder's 2 no longer reaches
        // them.
        assertArrayEquals(new int[] {0}, table.getSelectionIndices());
        assertArrayEquals(new int[] {0}, list.getSelectionIndices());
    }

    @Test(expected = IllegalArgumentException.class)
    public void aSelectionIndexMustBeANumber() {
        // The value is the String "1", not an Integer, and it is rejected rather than parsed.
        SelectionUtils.updateControlSelection(new Combo(shell, SWT.NONE), "1");
    }
}
