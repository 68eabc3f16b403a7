/*
 * Binds an SWT Combo to a SelectionInList. It fills the combo with the elements' strings, mirrors
 * the selected element in both directions, and replays list-data events onto the combo's items by
 * index.
 */
package fr.brisalio.binding.swt.adapter;

import com.jgoodies.binding.list.SelectionInList;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.eclipse.swt.widgets.Combo;

public class ComboAdapter extends AbstractListAdapter {
    public ComboAdapter(final Combo combo, final SelectionInList selectionInList) {
        super(selectionInList, combo);
    }


    public void unadapt() {
        super.unadapt();
        if (this.selectionInList != null) {
            this.selectionInList.removeValueChangeListener(modelSelectionListener);
        }
    }


    public Combo getCombo() {
        return (Combo) this._widget;
    }

    protected void fillWidgetWithModel() {
        getCombo().removeAll();
        for (int i = 0; i < this.selectionInList.getSize(); i++) {
            getCombo().add(nullSafetoString(selectionInList.getElementAt(i)), i);
        }
    }

    protected ListDataListener getDataChangeHandler() {
        return new ListDataChangeHandler();
    }

    protected void installWidgetSelectionListener() {
        getCombo().addSelectionListener(widgetSelectionListener);
    }

    @Override
    protected void uninstallWidgetSelectionListener() {
        getCombo().removeSelectionListener(this.widgetSelectionListener);
    }

    /**
     * Maps the combo's selected index to the model element at the same index, which relies on
     * items and elements sharing positions. An index of -1 gives null, and an index at or past the
     * model's size throws IllegalStateException.
     */
    public Object getSelectedObjectInWidget() {
        int selectionIndex = getCombo().getSelectionIndex();
        if (selectionIndex == -1) {
            return null;
        } else if (selectionIndex < selectionInList.getSize()) {
            return selectionInList.getElementAt(selectionIndex);
        } else {
            throw new IllegalStateException("index:" + selectionIndex + " > " + selectionInList.getSize());
        }
    }

    /**
     * Writes the value into the model, then selects the first item whose element equals it. If the
     * value is null or not in the list, both the edit-field text selection and the item selection
     * are cleared.
     */
    protected void updateWidgetSelection(Object selection) {
        updateSelectionInListSilently(selection);
        if (selection != null) {
            int indexForObject = getIndexForObject(selection);
            if (indexForObject > -1) {
                getCombo().select(indexForObject);
                return;
            }
        }
        getCombo().clearSelection();
        getCombo().deselectAll();
    }


    /**
     * Detaching modelSelectionListener around setValue keeps the resulting value change from
     * calling updateWidgetSelection again.
     */
    private void updateSelectionInListSilently(Object newValue) {
        selectionInList.removeValueChangeListener(modelSelectionListener); // if null nothing is removed
        selectionInList.setValue(newValue);
        selectionInList.addValueChangeListener(modelSelectionListener);
    }

    private class ListDataChangeHandler implements ListDataListener {
        public void intervalAdded(ListDataEvent evt) {
            int start = evt.getIndex0();
            int end = evt.getIndex1();
            // The index0 to index1 range is inclusive, so an event for 2..3 inserts elements 2 and
            // 3 at positions 2 and 3. A null element is shown as an empty string.
            for (int i = start; i <= end; i++) {
                Object value = selectionInList.getElementAt(i);
                if (value == null || value.toString() == null) {
                    value = "";
                }
                getCombo().add(String.valueOf(value), i);
            }
        }

        public void intervalRemoved(ListDataEvent evt) {
            int start = evt.getIndex0();
            int end = evt.getIndex1();
            // Combo.remove(start, end) deletes the inclusive range, matching the event's bounds.
            getCombo().remove(start, end);
        }

        public void contentsChanged(ListDataEvent evt) {
            int start = evt.getIndex0();
            int end = evt.getIndex1();
            for (int i = start; i <= end; i++) {
                // Each changed item is removed and its new text inserted at the same index,
                // keeping item positions aligned with the model.
                getCombo().remove(i);
                Object value = selectionInList.getElementAt(i);
                if (value == null || value.toString() == null) {
                    value = "";
                }
                getCombo().add(String.valueOf(value), i);
            }
        }
    }
}
