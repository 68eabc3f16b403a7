/*
 * Shows and edits one named bean property as a table column. A single PropertyAdapter, created
 * with no bean, is pointed at each row's bean before every read or write, so rendering, editing
 * and storing all go through the same adapter. Values are mapped to and from the editor's form by
 * the CellEditorValueConverter registered for the column editor's class, while rendering shows the
 * property value's toString text.
 */
package fr.brisalio.binding.jface.utils.table;

import com.jgoodies.binding.beans.BeanUtils;
import com.jgoodies.binding.beans.PropertyAdapter;

import java.beans.PropertyDescriptor;

import org.eclipse.jface.viewers.CellEditor;

/**
 * A column displaying and editing a bean property. Values typed in the cell editor
 * are converted to the property type with a CellEditorValueConverter.
 */
public class PropertyColumn extends AbstractColumn {
    
    /**
     * The name of the bean property displayed by the column
     */
    String _boundedProperty;

    /**
     * Shared by all rows and holding only the last bean given, so setBean must come before each
     * getValue or setValue.
     */
    private PropertyAdapter _propertyAdapter;
        
    public PropertyColumn(String title, String boundedProperty) {
        this(title, boundedProperty, false);
    }
    
    public PropertyColumn(String title, String boundedProperty, boolean editable) {
        // Unlike the shorter AbstractColumn constructors, these default reorderable to true; width
        // defaults to 100.
        this(title, boundedProperty, 100, editable, true, null);
    }
    
    public PropertyColumn(String title, String boundedProperty, int width) {
        this(title, boundedProperty, width, false, true, null);
    }
    
    public PropertyColumn(String title, String boundedProperty, int width, boolean editable) {
        this(title, boundedProperty, width, editable, true, null);
    }
    
    public PropertyColumn(String title, String boundedProperty, int width, boolean editable, boolean reorderable, CellEditor editor) {
        super(title, width, editable, reorderable, editor);
        _boundedProperty = boundedProperty;

        // Property adapter is used to read and modify bean's properties
        _propertyAdapter = new PropertyAdapter(null, _boundedProperty);
        
    }
        
    public Object getRendererValue(Object element) {
        if (element != null) {
            // bean property
            _propertyAdapter.setBean(element);
            final Object value = _propertyAdapter.getValue();
            // A null property value renders as an empty string, not null.
            return value != null ? value.toString() : ""; //$NON-NLS-1$
        } else 
            return ""; //$NON-NLS-1$
    }
    
    public Object getEditorValue(Object element) {
        _propertyAdapter.setBean(element);
        final Object value = _propertyAdapter.getValue(); 
        // getEditor() here never creates an editor; the converter lookup also points the shared
        // converter at this editor before converting, e.g. a TextCellEditor gets
        // String.valueOf(value), or "" for null.
        return CellEditorValueConverter.get(getEditor()).objectToEditorValue(value);
    }
    
    public void setValue(Object bean, Object newValue) {
        try {
            // The target type is read from the bean's property descriptor, so text "42" for an int
            // property becomes the Integer 42.
            final PropertyDescriptor pd = BeanUtils.getPropertyDescriptor(bean, getBoundedProperty());
            final Class destClass = pd.getPropertyType();
            Object goodValue = CellEditorValueConverter.get(getEditor()).editorValueToObject(newValue, destClass);            
            
            _propertyAdapter.setBean(bean);
            _propertyAdapter.setValue(goodValue);
        } catch (Exception e) {
            // Failures in lookup or conversion happen before the adapter's setValue, so text such
            // as "abc" for a number property only prints a message and leaves the property
            // unchanged.
            System.out.println("PropertyColumn.setValue(): unable to set value! error= " + e.getMessage()); //$NON-NLS-1$
        }
    }

    public String getBoundedProperty() {
        return _boundedProperty;
    }
    public void setBoundedProperty(String boundedProperty) {
        _boundedProperty = boundedProperty;
    }
    
}
