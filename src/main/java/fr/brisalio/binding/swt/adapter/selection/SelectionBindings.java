/*
 * Binds the selected index of an SWT Combo, Table or List to a JGoodies ValueModel in both
 * directions. Each adapt method first pushes the model's current value into the widget. It then
 * attaches a SelectionUpdater that copies user selections into the model, and a
 * WidgetSelectionUpdater that copies model changes back into the widget. A dispose listener, also
 * stored on the widget under "DisposeListener", detaches both when the widget dies or when unadapt
 * runs it early.
 */
package fr.brisalio.binding.swt.adapter.selection;

import com.jgoodies.binding.value.ValueModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

public class SelectionBindings {

    public static void adaptCombo(final Combo combo, final ValueModel selectionIndex) {
        final WidgetSelectionUpdater wsu = new WidgetSelectionUpdater(combo);
        // The initial sync runs before any listener is attached, so a non-Number model value
        // throws here and leaves nothing registered.
        SelectionUtils.updateControlSelection(combo, selectionIndex.getValue());

        final SelectionAdapter selectionAdapter = new SelectionUpdater(selectionIndex, wsu);
        combo.addSelectionListener(selectionAdapter);

        // Removes itself, the selection listener and the model listener, so neither the widget nor
        // the model keeps the other reachable once the binding ends.
        DisposeListener disposeListener = new DisposeListener() {
            public void widgetDisposed(DisposeEvent event) {
                combo.removeDisposeListener(this);
                combo.removeSelectionListener(selectionAdapter);
                selectionIndex.removeValueChangeListener(wsu);
            }
        };
        combo.addDisposeListener(disposeListener);
        // Stored so unadapt can find this exact listener instance and run the same cleanup without
        // waiting for disposal.
        combo.setData("DisposeListener", disposeListener);

        selectionIndex.addValueChangeListener(wsu);
    }

    public static void adaptTable(final Table table, ValueModel selectionIndexHolder) {
        final WidgetSelectionUpdater wsu = new WidgetSelectionUpdater(table);
        SelectionUtils.updateControlSelection(table, selectionIndexHolder.getValue());

        final SelectionAdapter selectionAdapter = new SelectionUpdater(selectionIndexHolder, wsu);
        table.addSelectionListener(selectionAdapter);

        DisposeListener disposeListener = new DisposeListener() {
            public void widgetDisposed(DisposeEvent event) {
                table.removeDisposeListener(this);
                table.removeSelectionListener(selectionAdapter);
                selectionIndexHolder.removeValueChangeListener(wsu);
            }
        };
        table.addDisposeListener(disposeListener);

        selectionIndexHolder.addValueChangeListener(wsu);
        table.setData("DisposeListener", disposeListener);
    }

    public static void adaptList(final List list, ValueModel selectionIndexHolder) {
        final WidgetSelectionUpdater wsu = new WidgetSelectionUpdater(list);
        SelectionUtils.updateControlSelection(list, selectionIndexHolder.getValue());

        final SelectionAdapter selectionAdapter = new SelectionUpdater(selectionIndexHolder, wsu);
        list.addSelectionListener(selectionAdapter);

        DisposeListener disposeListener = new DisposeListener() {
            public void widgetDisposed(DisposeEvent event) {
                list.removeDisposeListener(this);
                list.removeSelectionListener(selectionAdapter);
                selectionIndexHolder.removeValueChangeListener(wsu);
            }
        };
        list.addDisposeListener(disposeListener);

        selectionIndexHolder.addValueChangeListener(wsu);
        list.setData("DisposeListener", disposeListener);
    }

    /**
     * On an already disposed control it does nothing, because disposal has already run the
     * cleanup. The event argument is never read by the stored listener, so passing null is enough.
     */
    public static void unadapt(Control control, ValueModel selectionIndexHolder) {
        if (!control.isDisposed()) {
            DisposeListener disposeListener = (DisposeListener) control.getData("DisposeListener");
            // The listener is removed first and then called directly, and its own
            // removeDisposeListener call is then harmless.
            control.removeDisposeListener(disposeListener);
            disposeListener.widgetDisposed(null);
        }
    }


    /**
     * Copies the widget's current selection index into the model whenever the widget reports a
     * selection, including the Selection events that SelectionUtils fires by hand.
     */
    private static final class SelectionUpdater extends SelectionAdapter {
        private final ValueModel selection;
        private final WidgetSelectionUpdater wsu;

        private SelectionUpdater(ValueModel selection, WidgetSelectionUpdater wsu) {
            this.selection = selection;
            this.wsu = wsu;
        }

        public void widgetSelected(SelectionEvent se) {
            // The model listener is detached during setValue. Otherwise the model change would be
            // pushed back into the widget, which fires Selection again and would recurse.
            this.selection.removeValueChangeListener(wsu);
            // SWT reports -1 when nothing is selected, and that value is stored unchanged.
            int selectionIndex = SelectionUtils.getSelectionIndex((Widget) se.getSource());
            this.selection.setValue(new Integer(selectionIndex));
            this.selection.addValueChangeListener(wsu);
        }
    }

    /**
     * Pushes each new model value into the widget; a value that is not a Number makes
     * SelectionUtils throw inside the model's change notification.
     */
    private static final class WidgetSelectionUpdater implements PropertyChangeListener {
        private Widget _widget;

        WidgetSelectionUpdater(Widget widget) {
            _widget = widget;
        }

        /** {@inheritDoc} */
        public void propertyChange(PropertyChangeEvent evt) {
            SelectionUtils.updateControlSelection(_widget, evt.getNewValue());
        }
    }
}
