/*
 * Creates a single-selection, bordered SWT List under the given parent and binds it to a
 * SelectionInList through the base adapter. It mirrors the element strings, the selected element
 * and list-data events.
 */
package fr.brisalio.binding.swt.adapter;

import com.jgoodies.binding.list.SelectionInList;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;

public final class ListAdapter extends AbstractListAdapter {

    public ListAdapter(Composite parent, SelectionInList selection) {
        super(selection, new List(parent, SWT.SINGLE | SWT.BORDER));
    }

    protected void installWidgetSelectionListener() {
        getList().addSelectionListener(widgetSelectionListener);
    }

    protected void uninstallWidgetSelectionListener() {
        getList().removeSelectionListener(this.widgetSelectionListener);
    }

    protected void fillWidgetWithModel() {
        getList().removeAll();
        for (int i = 0; i < this.selectionInList.getSize(); i++) {
            getList().add(nullSafetoString(selectionInList.getElementAt(i)));
        }
    }

    protected ListDataListener getDataChangeHandler() {
        return new ListDataChangeHandler();
    }

    /**
     * Matches by identity (==) rather than equals, so an item is selected only for the very
     * instance held in the model. Otherwise, or for null, everything is deselected. Unlike the
     * combo variant, this does not write the model value.
     */
    protected void updateWidgetSelection(Object selection) {
        if (selection != null) {
            int size = this.selectionInList.getListModel().getSize();
            for (int i = 0; i < size; i++) {
                if (this.selectionInList.getListModel().getElementAt(i) == selection) {
                    getList().select(i);
                    return;
                }
            }
        }
        getList().deselectAll();
    }

    public List getList() {
        return (List) this._widget;
    }

    /**
     * Relies on list items sharing positions with model elements. An index of -1 gives null, and
     * an index at or past the model size throws IllegalStateException.
     */
    public Object getSelectedObjectInWidget() {
        int selectionIndex = getList().getSelectionIndex();
        if (selectionIndex == -1) {
            return null;
        } else if (selectionIndex < selectionInList.getSize()) {
            return selectionInList.getElementAt(selectionIndex);
        } else {
            throw new IllegalStateException("index:" + selectionIndex + " > " + selectionInList.getSize());
        }
    }

    private class ListDataChangeHandler implements ListDataListener {
        public void intervalAdded(ListDataEvent evt) {
            int start = evt.getIndex0();
            int end = evt.getIndex1();
            // The event range is inclusive. Each element's String.valueOf text is inserted at its
            // own index.
            for (int i = start; i <= end; i++) {
                getList().add(String.valueOf(selectionInList.getElementAt(i)), i);
            }
        }

        public void intervalRemoved(ListDataEvent evt) {
            int start = evt.getIndex0();
            int end = evt.getIndex1();
            getList().remove(start, end);
        }

        public void contentsChanged(ListDataEvent evt) {
            int start = evt.getIndex0();
            int end = evt.getIndex1();
            for (int i = start; i <= end; i++) {
                // Replaces each changed item in place, so later items keep their indices.
                getList().remove(i);
                getList().add(String.valueOf(selectionInList.getElementAt(i)), i);
            }
        }
    }
}
