/*
 * Exercises table viewers that JFaceComponentFactory builds over a SelectionInList of two test
 * persons. It covers column, text and image rendering and selection sync. It covers an editable
 * table whose TableCursor opens editors on Enter, refuses bad input, writes through to the beans
 * and moves with Tab and Shift+Tab, wrapping or handing off at the table's end. It also covers
 * cell editor value conversion to primitive and boxed types under several locales, and sortable
 * columns that reorder the list both ways while the selected person stays selected.
 */
package fr.brisalio.binding.jface.utils.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.jgoodies.binding.list.ArrayListModel;
import com.jgoodies.binding.list.SelectionInList;

import fr.brisalio.binding.Person;
import fr.brisalio.binding.SwtTestCase;
import fr.brisalio.binding.jface.adapter.JFaceComponentFactory;
import fr.brisalio.binding.swt.util.TableUtil;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

import javax.swing.ListModel;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableCursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

public class TableViewerTest extends SwtTestCase {
    /**
     * JUnit builds a new instance for each test, so every test starts with fresh persons and a
     * fresh list model. The age 9 sorts before 10 as a number but after it as text, and the sort
     * test relies on that.
     */
    private final Person ann = new Person("Ann", 30);
    private final Person bob = new Person("Bob", 9);
    private final ArrayListModel people = new ArrayListModel(Arrays.asList(new Person[] {ann, bob}));
    private final SelectionInList model = new SelectionInList((ListModel) people);

    @Test
    public void tableViewerShowsColumnsRowsAndSelection() {
        final Image image = new Image(shell.getDisplay(), 4, 4);
        // A column whose renderer value is null but which has an image; the test checks that the
        // image appears in that column's cell.
        AbstractColumn pictured = new AbstractColumn("Picture") {
            public Object getRendererValue(Object element) {
                return null;
            }

            public Image getRendererImage(Object element) {
                return image;
            }
        };
        TableViewer viewer = JFaceComponentFactory.createTableViewer(shell, model, new AbstractColumn[] {
            new PropertyColumn("Name", "name"), new PropertyColumn("Age", "age"), pictured});
        Table table = viewer.getTable();
        assertEquals(3, table.getColumnCount());
        assertEquals("Age", table.getColumn(1).getText());
        assertEquals(2, table.getItemCount());
        assertEquals("Bob", table.getItem(1).getText(0));
        assertEquals("9", table.getItem(1).getText(1));
        assertSame(image, table.getItem(0).getImage(2));

        people.add(new Person("Cy", 50));
        assertEquals("Cy", table.getItem(2).getText(0));
        // In SWT, setSelection notifies no listeners, so the test fires Selection itself for the
        // model to see the change.
        table.setSelection(1);
        fire(table, SWT.Selection);
        assertEquals(1, model.getSelectionIndex());
        model.setSelectionIndex(0);
        // Selecting 0 and then 2 checks that the earlier row is deselected, leaving one selected
        // row and not two.
        model.setSelectionIndex(2);
        assertEquals(1, table.getSelectionCount());
        assertEquals(2, model.getSelectionIndex());
        image.dispose();
    }

    /**
     * Builds the Traverse event that a Tab press would send, with detail TRAVERSE_TAB_PREVIOUS
     * when Shift is held. doit is true, so a listener can still veto the traversal.
     */
    private static void traverse(Control control, int stateMask) {
        Event event = new Event();
        event.keyCode = SWT.TAB;
        event.stateMask = stateMask;
        event.detail = stateMask == SWT.SHIFT ? SWT.TRAVERSE_TAB_PREVIOUS : SWT.TRAVERSE_TAB_NEXT;
        event.doit = true;
        control.notifyListeners(SWT.Traverse, event);
    }

    /**
     * editCell opens editors through asyncExec, so flush must run first. After it, an open editor
     * and a hidden cursor are both expected, and the method returns the editor of the cursor's
     * column.
     */
    private CellEditor activeEditor(TableViewer viewer, TableCursor cursor) {
        flush();
        assertTrue(viewer.isCellEditorActive());
        assertFalse(cursor.isVisible());
        return viewer.getCellEditors()[cursor.getColumn()];
    }

    @Test
    public void editableTableWritesCellsAndTabsThroughThem() {
        Table table = TableUtil.newDefaultTable(shell);
        ComboBoxCellEditor pick = new ComboBoxCellEditor(table, new String[] {"Zed", "Yan"});
        // The choice list stored under OBJECTS_ARRAY_KEY lets the converter map the combo's
        // selected index back to an element, so index 1 becomes the second choice.
        pick.getControl().setData(CellEditorValueConverter.OBJECTS_ARRAY_KEY, Arrays.asList(new String[] {"Zed", "Yan"}));
        // The Pick column edits the same name property through the combo. The last column has no
        // editor, so the cursor can rest on it without any editor opening.
        TableViewer viewer = JFaceComponentFactory.createTableViewer(table, model, new AbstractColumn[] {
            new PropertyColumn("Name", "name", true), new PropertyColumn("Age", "age", true),
            new PropertyColumn("Pick", "name", 100, true, true, pick), new PropertyColumn("Label", "name")}, true);
        TableCursor cursor = null;
        // The factory returns only the viewer, so the test finds the cursor among the table's
        // children.
        for (int i = 0; i < table.getChildren().length; i++) {
            if (table.getChildren()[i] instanceof TableCursor) {
                cursor = (TableCursor) table.getChildren()[i];
            }
        }
        // The shell is opened so that the cursor and the editors can become visible and take
        // focus, which the visibility asserts depend on.
        shell.open();

        cursor.setSelection(0, 1);
        fire(cursor, SWT.DefaultSelection);
        Text age = (Text) activeEditor(viewer, cursor).getControl();
        // Letters cannot become the int age, so nothing is written: the age stays 30, and the
        // cursor shows again once the edit ends.
        age.setText("abc");
        viewer.applyEditorValue();
        assertEquals(30, ann.getAge());
        assertTrue(cursor.isVisible());
        fire(cursor, SWT.DefaultSelection);
        activeEditor(viewer, cursor);
        age.setText("55");
        // DefaultSelection, the Enter key, in the editor applies 55. The row text follows because
        // the row is refreshed after the editor deactivates.
        fire(age, SWT.DefaultSelection);
        assertEquals(55, ann.getAge());
        assertTrue(cursor.isVisible());
        assertEquals("55", table.getItem(0).getText(1));

        cursor.setSelection(0, 0);
        fire(cursor, SWT.DefaultSelection);
        Text name = (Text) activeEditor(viewer, cursor).getControl();
        name.setText("Eve");
        // Tab from the name editor applies its value and moves to the age cell, where a new editor
        // opens.
        traverse(name, SWT.NONE);
        assertEquals("Eve", ann.getName());
        assertEquals("Eve", table.getItem(0).getText(0));
        assertEquals(1, cursor.getColumn());
        activeEditor(viewer, cursor);

        // The age editor's Text control is the same object on each activation, so the earlier
        // reference still reaches it; Tab from age leads to the combo column.
        traverse(age, SWT.NONE);
        CellEditor combo = activeEditor(viewer, cursor);
        // Value 1 is the index of the second choice, which the converter turns into that choice's
        // name.
        combo.setValue(Integer.valueOf(1));
        // Tab from the combo moves to the last column, which has no editor, so the cursor stays
        // shown and no editor is active.
        traverse(combo.getControl(), SWT.NONE);
        flush();
        assertEquals("Yan", ann.getName());
        assertEquals(3, cursor.getColumn());
        assertTrue(cursor.isVisible());
        assertFalse(viewer.isCellEditorActive());

        // Tab from the cursor on the last column of row 0 wraps to column 0 of row 1, moves the
        // model's selection to index 1 and opens that cell's editor.
        traverse(cursor, SWT.NONE);
        assertSame(table.getItem(1), cursor.getRow());
        assertEquals(0, cursor.getColumn());
        assertEquals(1, model.getSelectionIndex());
        activeEditor(viewer, cursor);
        // Shift+Tab from the first cell of row 1 goes back to the last column of row 0, which has
        // no editor, so the cursor shows.
        traverse(name, SWT.SHIFT);
        flush();
        assertSame(table.getItem(0), cursor.getRow());
        assertEquals(3, cursor.getColumn());
        assertTrue(cursor.isVisible());

        // With a TableEndHandler stored on the table, Tab from the last cell of the last row keeps
        // the cursor on row 1, as its getRowIndex returns, and opens an editor there.
        table.setData(TableTabNavigation.END_TABLE_REACHED_HANDLER_KEY, new TableTabNavigation.TableEndHandler() {
            public int getRowIndex() {
                return 1;
            }
        });
        cursor.setSelection(1, 3);
        traverse(cursor, SWT.NONE);
        assertSame(table.getItem(1), cursor.getRow());
        activeEditor(viewer, cursor);
        viewer.applyEditorValue();
        // With the handler removed, the same Tab wraps to the first cell of the first row.
        table.setData(TableTabNavigation.END_TABLE_REACHED_HANDLER_KEY, null);
        cursor.setSelection(1, 3);
        traverse(cursor, SWT.NONE);
        assertSame(table.getItem(0), cursor.getRow());
        assertEquals(0, cursor.getColumn());
    }


    @Test
    public void cellEditorValuesAreConvertedToThePropertyType() {
        Table table = TableUtil.newDefaultTable(shell);
        // A CheckboxCellEditor has no control and toggles its value as soon as it is activated, so
        // editElement alone turns the false active flag of the second person to true.
        TableViewer viewer = JFaceComponentFactory.createTableViewer(table, model, new AbstractColumn[] {
            new PropertyColumn("Active", "active", 100, true, true, new CheckboxCellEditor(table))}, true);
        viewer.editElement(bob, 0);
        assertTrue(bob.isActive());

        CellEditorValueConverter text = CellEditorValueConverter.get(new TextCellEditor(table));
        // Editor strings convert to the requested primitive or boxed type. A boolean target gives
        // null from text, and a null object shows as an empty string.
        assertEquals(Long.valueOf(7), text.editorValueToObject("7", long.class));
        assertEquals(Double.valueOf(2.5), text.editorValueToObject("2.5", double.class));
        assertEquals(Short.valueOf((short) 3), text.editorValueToObject("3", short.class));
        assertEquals(Float.valueOf(1.5f), text.editorValueToObject("1.5", Float.class));
        assertEquals("x", text.editorValueToObject("x", String.class));
        assertNull(text.editorValueToObject("true", boolean.class));
        assertEquals("", text.objectToEditorValue(null));

        // numbers written the locale's way, with grouping or a decimal comma
        Locale locale = Locale.getDefault();
        try {
            // The default locale is restored in finally so later tests see the original one. Under
            // the US locale the comma groups digits, so 1,200 gives 1200; under the French locale
            // it is the decimal mark, so 2,5 gives 2.5, and 2.5 is still accepted.
            Locale.setDefault(Locale.US);
            assertEquals(Integer.valueOf(1200), text.editorValueToObject("1,200", int.class));
            Locale.setDefault(Locale.FRANCE);
            assertEquals(Double.valueOf(2.5), text.editorValueToObject("2,5", double.class));
            assertEquals(Double.valueOf(2.5), text.editorValueToObject("2.5", double.class));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void sortableColumnSortsBothWays() {
        // Name sorts by its renderer text, and age by the comparator on the int age.
        PropertyColumn name = new PropertyColumn("Name", "name");
        name.setSortable(true);
        PropertyColumn age = new PropertyColumn("Age", "age");
        age.setSortable(true);
        age.setSortComparator(new Comparator() {
            public int compare(Object o1, Object o2) {
                return ((Person) o1).getAge() - ((Person) o2).getAge();
            }
        });
        Person cy = new Person("Cy", 10);
        people.add(cy);
        Table table = JFaceComponentFactory.createTableViewer(shell, model, new AbstractColumn[] {name, age}).getTable();

        // The first click on Name sorts descending (SWT.DOWN), so Cy, Bob, Ann puts Cy first and
        // Ann last.
        fire(table.getColumn(0), SWT.Selection);
        assertSame(table.getColumn(0), table.getSortColumn());
        assertEquals(SWT.DOWN, table.getSortDirection());
        assertEquals("Cy", table.getItem(0).getText(0));
        assertEquals("Ann", table.getItem(2).getText(0));
        // the clicked row is the model's selection, and the model's selection is the row shown
        table.setSelection(0);
        fire(table, SWT.Selection);
        assertSame(cy, model.getSelection());
        // The model's selection selects Ann's row 2. The next click sorts ascending, moving Ann to
        // row 0, and the table selection follows her there.
        model.setSelection(ann);
        assertEquals(2, table.getSelectionIndex());
        fire(table.getColumn(0), SWT.Selection);
        assertEquals(SWT.UP, table.getSortDirection());
        assertEquals("Ann", table.getItem(0).getText(0));
        assertSame(ann, model.getSelection());
        assertEquals(0, table.getSelectionIndex());

        // A new column's first click gives DOWN and its second UP, so Age ends ascending. The
        // comparator compares numbers, so 9 comes before 10, where text order would put 10 first.
        fire(table.getColumn(1), SWT.Selection);
        fire(table.getColumn(1), SWT.Selection);
        assertSame(table.getColumn(1), table.getSortColumn());
        assertEquals("9", table.getItem(0).getText(1));
        assertEquals("10", table.getItem(1).getText(1));
    }
}
