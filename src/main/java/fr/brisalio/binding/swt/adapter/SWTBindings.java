/*
 * Static helpers that bind SWT buttons, labels, links and text widgets to JGoodies ValueModels.
 * Each bind method rejects a control that is already bound, copies the model's value into the
 * widget and registers listeners in one or both directions. It also stores a dispose listener in
 * the control's data under DISPOSE_LISTENER_DATA_KEY, so disposal or unbind can detach them.
 * createCommitOnFocusLostModel stores its own dispose listener under DISPOSE_LISTENER_DATA_KEY_2,
 * and isBinded looks only at the first key.
 */
package fr.brisalio.binding.swt.adapter;

import com.jgoodies.binding.value.BufferedValueModel;
import com.jgoodies.binding.value.Trigger;
import com.jgoodies.binding.value.ValueModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

public class SWTBindings {

    /**
     * Widget data keys holding the dispose listeners that undo a binding. The second key is used
     * only for the focus-lost commit wiring.
     */
    static final String DISPOSE_LISTENER_DATA_KEY = "DISPOSE_LISTENER_KEY";
    static final String DISPOSE_LISTENER_DATA_KEY_2 = "DISPOSE_LISTENER_DATA_KEY_2";

    /**
     * Model-to-button direction: pushes a Boolean model value into the button's checked state.
     */
    private static final class BeanListener implements PropertyChangeListener {
        private final Button button;
        private final SelectionAdapter buttonSelectionListener;

        private BeanListener(Button button, SelectionAdapter buttonSelectionListener) {
            this.button = button;
            this.buttonSelectionListener = buttonSelectionListener;
        }

        /**
         * The button listener is detached during the update, so setSelection and notifyListeners
         * do not write the value back into the model. syncExec blocks until the UI thread has run
         * the update, which detaches and re-adds the listener there, as SWT requires.
         */
        public void propertyChange(final PropertyChangeEvent evt) {
            button.getDisplay().syncExec(new Runnable() {
                public void run() {
                    // the button may have been disposed in the meantime
                    if (!button.isDisposed()) {
                        button.removeSelectionListener(buttonSelectionListener);
                        // A null model value shows the button as unselected, and a non-Boolean
                        // value fails the cast.
                        Boolean nv = (Boolean) evt.getNewValue();
                        button.setSelection(nv != null ? nv.booleanValue() : false);
                        // Fires a Selection event without event data, so the button's other
                        // selection listeners see the model-driven change.
                        button.notifyListeners(SWT.Selection, null);
                        button.addSelectionListener(buttonSelectionListener);
                    }
                }
            });
        }
    }

    /**
     * Button-to-model direction. It holds the model's change listener and detaches it while
     * writing, so the model's change does not come back to the button.
     */
    private static final class ButtonListener extends SelectionAdapter {
        private ValueModel valueModel;

        private ButtonListener(ValueModel valueModel, PropertyChangeListener listener) {
            this.valueModel = valueModel;
            this._changeListener = listener;
        }


        public void widgetSelected(SelectionEvent e) {
            valueModel.removeValueChangeListener(_changeListener);
            valueModel.setValue(((Button) e.getSource()).getSelection());
            valueModel.addValueChangeListener(_changeListener);
        }

        private PropertyChangeListener _changeListener;

        public PropertyChangeListener getChangeListener() {
            return _changeListener;
        }

        public void setChangeListener(PropertyChangeListener changeListener) {
            this._changeListener = changeListener;
        }
    }


    /**
     * Runs the stored dispose listeners directly, as if the control were disposed, then clears the
     * data keys so isBinded returns false and the control can be bound again. The dispose
     * listeners created here ignore their event, so passing null works for them.
     */
    public static void unbind(Control ctrl) {
        if (isBinded(ctrl)) {
            DisposeListener dl = (DisposeListener) ctrl.getData(DISPOSE_LISTENER_DATA_KEY);
            dl.widgetDisposed(null);
            ctrl.setData(DISPOSE_LISTENER_DATA_KEY, null);
            if (ctrl.getData(DISPOSE_LISTENER_DATA_KEY_2) != null) {
                dl = (DisposeListener) ctrl.getData(DISPOSE_LISTENER_DATA_KEY_2);
                dl.widgetDisposed(null);
                ctrl.setData(DISPOSE_LISTENER_DATA_KEY_2, null);
            }
        }
    }

    /**
     * Only the first key counts, so a control carrying just the focus-lost listener is not
     * reported as bound.
     */
    public static boolean isBinded(Control ctrl) {
        return ctrl.getData(DISPOSE_LISTENER_DATA_KEY) != null;
    }

    public static void bind(final Button button, ValueModel valueModel) {
        if (isBinded(button)) {
            throw new IllegalArgumentException("Button already binded !-" + button);
        }

        Object bool = valueModel.getValue();

        button.setSelection(bool != null ? ((Boolean) bool).booleanValue() : false);
        // The two listeners refer to each other, so the button listener starts with a null model
        // listener and receives the BeanListener once that exists.
        final ButtonListener buttonSelectionListener = new ButtonListener(valueModel, null);
        button.addSelectionListener(buttonSelectionListener);

        final PropertyChangeListener beanListener = new BeanListener(button, buttonSelectionListener);
        buttonSelectionListener.setChangeListener(beanListener);

        valueModel.addValueChangeListener(beanListener);

        // Detaches both directions and itself. unbind calls it directly, and widget disposal calls
        // it through the SWT dispose event.
        DisposeListener disposeListener = new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                button.removeDisposeListener(this);
                button.removeSelectionListener(buttonSelectionListener);
                valueModel.removeValueChangeListener(beanListener);
            }
        };
        button.addDisposeListener(disposeListener);
        button.setData(DISPOSE_LISTENER_DATA_KEY, disposeListener);
    }

    public static void bind(final Label label, ValueModel valueModel) {
        bind(label, valueModel, "");
    }

    /**
     * An Image value is shown as the label's image without touching its text. Any other value
     * becomes text, with null giving labelIfNull, and the image is cleared. The same rule is
     * applied on every later model change.
     */
    public static void bind(final Label label, ValueModel valueModel, final String labelIfNull) {
        if (isBinded(label)) {
            throw new IllegalArgumentException("Label already binded !-" + label);
        }

        Object value = valueModel.getValue();
        if (value instanceof Image) {
            label.setImage((Image) value);
        } else {
            label.setText(value != null ? value.toString() : labelIfNull);
            label.setImage(null);
        }
        final PropertyChangeListener propChangeListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                Object value = evt.getNewValue();
                if (value instanceof Image) {
                    label.setImage((Image) value);
                } else {
                    label.setText(value != null ? value.toString() : labelIfNull);
                    label.setImage(null);
                }
            }
        };
        valueModel.addValueChangeListener(propChangeListener);

        DisposeListener disposeListener = new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                label.removeDisposeListener(this);
                valueModel.removeValueChangeListener(propChangeListener);
            }
        };
        label.addDisposeListener(disposeListener);
        label.setData(DISPOSE_LISTENER_DATA_KEY, disposeListener);
    }

    public static void bind(final Link link, ValueModel valueModel, final String labelIfNull) {
        if (isBinded(link)) {
            throw new IllegalArgumentException("Link already binded !-" + link);
        }
        // Builds SWT Link markup whose href holds the value's string form and whose visible text
        // is the value, or labelIfNull when the value is null.
        link.setText("<a href=\"" + valueModel.getValue() + "\">" + (valueModel.getValue() != null ? valueModel.getValue().toString() : labelIfNull) + "</a>");

        final PropertyChangeListener propChangeListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                String string = (evt.getNewValue() != null ? evt.getNewValue().toString() : labelIfNull);
                link.setText("<a href=\"" + evt.getNewValue() + "\">" + string + "</a>");
            }
        };
        valueModel.addValueChangeListener(propChangeListener);

        DisposeListener disposeListener = new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                link.removeDisposeListener(this);
                valueModel.removeValueChangeListener(propChangeListener);
            }
        };
        link.addDisposeListener(disposeListener);
        link.setData(DISPOSE_LISTENER_DATA_KEY, disposeListener);
    }

    /**
     * With commitOnFocusLost, the adapter works on a buffered model that reaches valueModel only
     * when the text loses focus; otherwise edits go straight to valueModel. A null model is
     * rejected before the bound check.
     */
    public static TextAdapter bind(Text textComponent, final ValueModel valueModel, boolean commitOnFocusLost) {
        if (valueModel == null) {
            throw new NullPointerException("The value model must not be null.");
        }
        if (isBinded(textComponent)) {
            throw new IllegalArgumentException("Text already binded !-" + textComponent);
        }

        ValueModel textModel = commitOnFocusLost
                ? createCommitOnFocusLostModel(valueModel, textComponent)
                : valueModel;
        return new TextAdapter(textComponent, textModel);
    }

    /**
     * Same wiring as the Text variant, applied to a StyledText.
     */
    public static StyledTextAdapter bind(StyledText styleTextComponent, final ValueModel valueModel, boolean commitOnFocusLost) {
        if (valueModel == null) {
            throw new NullPointerException("The value model must not be null.");
        }
        if (isBinded(styleTextComponent)) {
            throw new IllegalArgumentException("Text already binded !-" + styleTextComponent);
        }

        ValueModel textModel = commitOnFocusLost
                ? createCommitOnFocusLostModel(valueModel, styleTextComponent)
                : valueModel;
        return new StyledTextAdapter(styleTextComponent, textModel);
    }

    /**
     * Wraps valueModel in a BufferedValueModel whose Trigger commits the buffered value to
     * valueModel on each SWT FocusOut event. The returned model is the buffer, so the widget must
     * be bound to it rather than to valueModel for the commit to have an effect. The focus
     * listener is removed on disposal, or by unbind through DISPOSE_LISTENER_DATA_KEY_2.
     */
    public static ValueModel createCommitOnFocusLostModel(ValueModel valueModel, final Widget widget) {
        if (valueModel == null) {
            throw new NullPointerException("The value model must not be null.");
        }
        final Trigger trigger = new Trigger();
        final ValueModel model = new BufferedValueModel(valueModel, trigger);
        final Listener focusLostHandler = new Listener() {
            public void handleEvent(Event event) {
                trigger.triggerCommit();
            }
        };
        widget.addListener(SWT.FocusOut, focusLostHandler);

        DisposeListener disposeListener = new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                widget.removeDisposeListener(this);
                widget.removeListener(SWT.FocusOut, focusLostHandler);
            }
        };
        widget.addDisposeListener(disposeListener);
        widget.setData(DISPOSE_LISTENER_DATA_KEY_2, disposeListener);
        return model;
    }
}
