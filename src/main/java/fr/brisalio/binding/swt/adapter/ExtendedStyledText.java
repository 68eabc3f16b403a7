/*
 * Extends StyledText so each of the three overridden style setters notifies registered
 * StyleModifyListener objects after the superclass has applied the change.
 */
package fr.brisalio.binding.swt.adapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;

public class ExtendedStyledText extends StyledText {

    public ExtendedStyledText(Composite parent, int style) {
        super(parent, style);
    }

    public void setStyleRange(StyleRange range) {
        super.setStyleRange(range);
        fireStyleChanged();
    }

    public void setStyleRanges(StyleRange[] ranges) {
        super.setStyleRanges(ranges);
        fireStyleChanged();
    }

    public void replaceStyleRanges(int start, int length, StyleRange[] ranges) {
        super.replaceStyleRanges(start, length, ranges);
        fireStyleChanged();
    }

    private List _listeners = new ArrayList();

    /**
     * checkWidget rejects calls from outside the UI thread or on a disposed widget. A null
     * listener raises an SWT null-argument error, and a listener already present is not added
     * twice.
     */
    public void addStyleModificationListener(StyleModifyListener listener) {
        checkWidget();
        if (listener == null) {
            SWT.error(SWT.ERROR_NULL_ARGUMENT);
        }
        if (!_listeners.contains(listener)) {
            _listeners.add(listener);
        }
    }

    public boolean removeStyleModificationListener(StyleModifyListener listener) {
        return _listeners.remove(listener);
    }

    public void removeAllStyleModificationListener() {
        _listeners.clear();
    }


    /**
     * Calls modifiedStyle on each listener in registration order. Because it is public, callers
     * can also fire it without a style change.
     */
    public void fireStyleChanged() {
        for (Iterator iter = _listeners.iterator(); iter.hasNext();) {
            StyleModifyListener element = (StyleModifyListener) iter.next();
            element.modifiedStyle();
        }
    }

}
