/*
 * Reads and writes the selected index of Combo, Table and List widgets, throwing
 * IllegalArgumentException for any other widget type. Setting a non-negative index selects that
 * item and fires a Selection event by hand, so bound listeners see programmatic changes. A
 * negative index clears the selection and fires no event.
 */
package fr.brisalio.binding.swt.adapter.selection;

import com.jgoodies.binding.value.ValueModel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

public class SelectionUtils {
    /**
     * Returns -1 when no item is selected, as reported by each SWT widget.
     */
    public static int getSelectionIndex(Widget widget) {
        if (widget instanceof Combo) {
            return ((Combo) widget).getSelectionIndex();
        } else if (widget instanceof Table) {
            return ((Table) widget).getSelectionIndex();
        } else if (widget instanceof List) {
            return ((List) widget).getSelectionIndex();
        } else {
            throw new IllegalArgumentException(widget + " not handled by WidgetSelectionUpdater");
        }
    }

    public static void updateControlSelection(Widget control, ValueModel selection) {
        updateControlSelection(control, selection.getValue());
    }


    /**
     * The Number check comes first, so a null or non-numeric value throws before the widget type
     * is examined. For example, a Long of 3 becomes index 3, and an Integer of -1 clears the
     * selection.
     */
    public static void updateControlSelection(Widget control, Object selection) {
        if (selection instanceof Number) {
            int index = ((Number) selection).intValue();
            if (control instanceof Combo) {
                updateComboSelection((Combo) control, index);
            } else if (control instanceof Table) {
                updateTableSelection((Table) control, index);
            } else if (control instanceof List) {
                updateListSelection((List) control, index);
            } else {
                throw new IllegalArgumentException(control + " not handled by WidgetSelectionUpdater");
            }
        } else {
            throw new IllegalArgumentException(selection + " must be a Number");
        }
    }

    public static void updateListSelection(List list, int index) {
        if (index >= 0) {
            // setSelection() replaces the old selection but raises no event on its own, so
            // Selection is fired by hand to let listeners see the programmatic change.
            list.setSelection(index);
            list.notifyListeners(SWT.Selection, null);
        } else {
            // No Selection event is fired on clearing, so a bound model keeps its old value.
            list.deselectAll();
        }
    }

    public static void updateComboSelection(Combo combo, int index) {
        if (index >= 0) {
            // select() raises no event itself, hence the manual Selection notification.
            combo.select(index);
            combo.notifyListeners(SWT.Selection, null);
        } else {
            combo.deselectAll();
        }
    }

    public static void updateTableSelection(Table table, int index) {
        if (index >= 0) {
            // For a Table, setSelection(index) replaces any previous selection with the single
            // row.
            table.setSelection(index);
            table.notifyListeners(SWT.Selection, null);
        } else {
            table.deselectAll();
        }
    }
}
