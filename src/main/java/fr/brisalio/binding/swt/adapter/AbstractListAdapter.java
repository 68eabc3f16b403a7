/*
 * Keeps an SWT list-like widget and a JGoodies SelectionInList in step. Subclasses supply the
 * widget-specific parts: filling, reading and writing the selection, and the list-data handler.
 * This base class wires the listeners. The constructor fills the widget, copies the model's
 * selection into it, then attaches the widget selection listener, the model value listener, and
 * the list-data and "list" property listeners. Widget selections reach the model through
 * updateModelSelection, and model value changes come back through updateWidgetSelection. Disposing
 * the widget or calling unadapt detaches these listeners again.
 */
package fr.brisalio.binding.swt.adapter;

import com.jgoodies.binding.list.SelectionInList;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.ListModel;
import javax.swing.event.ListDataListener;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Widget;

public abstract class AbstractListAdapter {
    protected SelectionInList selectionInList;
    protected PropertyChangeListener modelSelectionListener;
    protected SelectionAdapter widgetSelectionListener;
    PropertyChangeListener _listInModelChangeListener;
    protected Widget _widget;
    /**
     * Null means no list-data handler is registered. installModelListener registers one only while
     * this is null, which keeps a single handler attached at a time.
     */
    private ListDataListener _dataChangeHandler;

    public AbstractListAdapter(SelectionInList selection, final Widget list) {
        this.modelSelectionListener = new PropertyChangeListener() {
            public void propertyChange(final PropertyChangeEvent evt) {
                updateWidgetSelection(evt.getNewValue());
            }
        };
        this.widgetSelectionListener = new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                updateModelSelection();
            }
        };
        // Runs when the whole list is replaced. The handler is set to null so that
        // installModelListener builds and registers a fresh one, because it does nothing while a
        // handler is present. The model already holds the new list, so the handler is also taken
        // off the old one.
        _listInModelChangeListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                uninstallModelListener();
                if (evt.getOldValue() instanceof ListModel) {
                    ((ListModel) evt.getOldValue()).removeListDataListener(_dataChangeHandler);
                }
                fillWidgetWithModel();
                _dataChangeHandler = null;
                installModelListener();
            }
        };
        this.selectionInList = selection;
        this._widget = list;
        // The dispose listener goes on first, so disposing the widget leads to unadapt. The widget
        // is then filled and given the model's current value before the remaining listeners are
        // attached.
        this.installDisposeListener();
        this.fillWidgetWithModel();
        this.updateWidgetSelection(selection.getValue());
        this.installWidgetSelectionListener();
        this.installModelSelectionListener();
        this.installModelListener();
    }

    private void installDisposeListener() {
        this._widget.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                _widget.removeDisposeListener(this);
                unadapt();
            }
        });
    }

    protected void updateModelSelection() {
        Object sel = getSelectedObjectInWidget();
        if (sel instanceof List) {
            List selections = (List) sel;
            if (selections.size() > 0) {
                // on ne prend que le premier element
                sel = selections.get(0);
            }
        }
        this.selectionInList.setValue(sel);
    }

    abstract public Object getSelectedObjectInWidget();

    protected void installModelListener() {
        // Guarded so that a second call while a handler is registered adds nothing. The "list"
        // property listener is added only together with a new handler.
        if (this._dataChangeHandler == null) {
            this._dataChangeHandler = this.getDataChangeHandler();
            selectionInList.getListModel().addListDataListener(this._dataChangeHandler);
            this.selectionInList.addPropertyChangeListener("list", this._listInModelChangeListener);
        }
    }

    protected void installModelSelectionListener() {
        selectionInList.addValueChangeListener(modelSelectionListener);
    }

    /**
     * Retourne un handler Gere les ajout et retraits d'objets a la liste.
     */
    protected abstract ListDataListener getDataChangeHandler();

    /**
     * Installe le listener sur la selection du widget.
     */
    protected abstract void installWidgetSelectionListener();

    protected abstract void uninstallWidgetSelectionListener();

    /**
     * Reinitialise la list avec les elements de selectionInList.
     */
    protected abstract void fillWidgetWithModel();

    protected abstract void updateWidgetSelection(Object newValue);

    /**
     * Detaches the widget selection listener first, then the model value listener, then the
     * list-data and "list" listeners. Nothing here attaches them again.
     */
    public void unadapt() {
        this.uninstallWidgetSelectionListener();
        this.uninstallModelSelectionListener();
        this.uninstallModelListener();
    }

    /**
     * Uninstalls the list data handler and the "list" property listener previously installed on selectionInList.
     */
    private void uninstallModelListener() {
        if (this.selectionInList != null) {
            this.selectionInList.getListModel().removeListDataListener(this._dataChangeHandler);
            this.selectionInList.removePropertyChangeListener("list", this._listInModelChangeListener);
        }
    }

    private void uninstallModelSelectionListener() {
        if (this.selectionInList != null) {
            this.selectionInList.removeValueChangeListener(modelSelectionListener);
        }
    }

    /**
     * Linear scan of the list model using equals that returns the first match. For elements [a, b,
     * c] and o equal to b, the result is 1. A null argument or no match gives -1.
     */
    protected int getIndexForObject(Object o) {
        if (o != null) {
            int size = this.selectionInList.getListModel().getSize();
            for (int i = 0; i < size; i++) {
                if (o.equals(selectionInList.getListModel().getElementAt(i))) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Turns a null element into an empty string, so the widget receives no null text.
     */
    protected String nullSafetoString(Object obj) {
        return obj != null ? obj.toString() : "";
    }
}
