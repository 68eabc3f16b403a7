/*
 * Checks that a JFace combo viewer and a list viewer built on one SelectionInList show the list's
 * elements in order through adds, removes, inserts and whole-list replacement. It also checks that
 * selection flows both ways between the model and each viewer until one viewer is unadapted. The
 * last step replaces the list from a background thread and expects both widgets to show the new
 * elements once the UI thread has dispatched its events.
 */
package fr.brisalio.binding.jface.adapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.jgoodies.binding.list.ArrayListModel;
import com.jgoodies.binding.list.SelectionInList;

import fr.brisalio.binding.SwtTestCase;

import java.util.Arrays;

import javax.swing.ListModel;

import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.List;
import org.junit.Test;

public class JFaceViewersTest extends SwtTestCase {

    @Test
    public void comboAndListViewersFollowTheListAndTheSelection() {
        ArrayListModel list = new ArrayListModel(Arrays.asList(new String[] {"one", "two", "three"}));
        SelectionInList model = new SelectionInList((ListModel) list);
        Combo combo = JFaceComponentFactory.createComboViewer(shell, model).getCombo();
        ListViewer listViewer = JFaceComponentFactory.createListViewer(shell, model);
        List widget = listViewer.getList();
        assertArrayEquals(new String[] {"one", "two", "three"}, combo.getItems());
        list.add("four");
        list.remove(0);
        assertArrayEquals(new String[] {"two", "three", "four"}, combo.getItems());
        assertArrayEquals(new String[] {"two", "three", "four"}, widget.getItems());

        // Two selections in a row check that the later one, not only the first, reaches both
        // widgets.
        model.setSelectionIndex(1);
        model.setSelectionIndex(2);
        assertEquals(2, combo.getSelectionIndex());
        assertArrayEquals(new int[] {2}, widget.getSelectionIndices());
        assertEquals(2, model.getSelectionIndex());
        widget.setSelection(0);
        fire(widget, SWT.Selection);
        assertEquals(0, model.getSelectionIndex());
        assertEquals(0, combo.getSelectionIndex());

        // Once unadapted, the list widget keeps its old index 0 while the model moves to 1.
        JFaceSelectionBindings.unadaptViewer(listViewer, model.getSelectionIndexHolder());
        model.setSelectionIndex(1);
        assertArrayEquals(new int[] {0}, widget.getSelectionIndices());

        // elements added in the middle of the list stand at their index in the viewers
        list.add(1, "mid");
        // Inserting mid at 1 and then a and b at 1 pushes mid to index 3, giving two, a, b, mid,
        // three, four.
        list.addAll(1, Arrays.asList(new String[] {"a", "b"}));
        assertArrayEquals(new String[] {"two", "a", "b", "mid", "three", "four"}, combo.getItems());
        assertArrayEquals(new String[] {"two", "a", "b", "mid", "three", "four"}, widget.getItems());

        model.setList(Arrays.asList(new String[] {"x", "y"}));
        assertArrayEquals(new String[] {"x", "y"}, combo.getItems());
        // runInBackground keeps dispatching UI events while the other thread runs, so any update
        // the viewers hand to the UI thread has run before the asserts.
        runInBackground(new Runnable() {
            public void run() {
                model.setList(Arrays.asList(new String[] {"p", "q", "r"}));
            }
        });
        assertArrayEquals(new String[] {"p", "q", "r"}, combo.getItems());
        assertArrayEquals(new String[] {"p", "q", "r"}, widget.getItems());
    }
}
