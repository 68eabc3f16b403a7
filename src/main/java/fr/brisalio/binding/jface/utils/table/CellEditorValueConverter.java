package fr.brisalio.binding.jface.utils.table;

import java.lang.reflect.Constructor;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.TextCellEditor;

/**
 * Converts editors value into value coherent with objects property types.
 * Each editor has its own way to manipulate value. We want to convert that 
 * in object property values.
 * Instances of this abstract class are used by PropertyColumn class
 */
public abstract class CellEditorValueConverter {
    /**
     * This instance holds no state, so sharing it is harmless.
     */
    public static final CellEditorValueConverter NOCONVERSION = new NoConversionConverter();    

    public static final String OBJECTS_ARRAY_KEY = "OBJECTS"; //$NON-NLS-1$

    /**
     * Keys are exact editor classes. get uses getClass(), so a subclass of a registered editor
     * falls back to NOCONVERSION. Each converter is a single shared instance.
     */
    private static final Map EDITORS = new HashMap();

    static {
        // register the default converters.
        registerConverter(ComboBoxCellEditor.class, new ComboCellEditorValueConverter());
        
        registerConverter(TextCellEditor.class, new TextCellEditorValueConverter());
        
        registerConverter(CheckboxCellEditor.class, new CheckboxCellEditorValueConverter());
        
        
    }

    /**
     * Use to get a converter using given editor class.
     * @param cellEditor the editor to convert values for
     * @return the registered converter, or NOCONVERSION if none is registered
     */
    public static CellEditorValueConverter get(CellEditor cellEditor) {
        // cellEditor must not be null, because getClass() is called on it.
        CellEditorValueConverter converter = 
            (CellEditorValueConverter) EDITORS.get(cellEditor.getClass()); 
        if (converter == null) {
            converter = NOCONVERSION;
            System.out.println("CellEditorValueConverter : Unhandled CellEditor " + cellEditor + " using default"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        // This rebinds the shared converter to this editor. Use the returned converter before the
        // next call to get, which may rebind it.
        converter.setEditor(cellEditor);
        return converter;
    }

    /**
     * Registers the converter to use for the given editor class.
     * Use with caution, a badly constructed converter can have unpredictable results.
     * @param editorClazz
     * @param converter
     */
    public static void registerConverter(Class editorClazz, CellEditorValueConverter converter) {
        // This replaces any converter already registered for the same class.
        EDITORS.put(editorClazz, converter);
    } 
    
    
    
    /**
     * 
     * @param editorValue
     * @param destClass
     * @return an Object whose class is an instance of destClass.
     */
    public abstract Object editorValueToObject(Object editorValue, Class destClass);

    /**
     * Converts an Object into an editor object
     * @param o
     * @return
     */
    public abstract Object objectToEditorValue(Object o);
    
    /**
     * Set the editor on which converter acts.
     * @param editor
     */
    public abstract void setEditor(CellEditor editor);

    private static class NoConversionConverter extends CellEditorValueConverter {

        public Object editorValueToObject(Object editorValue, Class destClass) {
            return editorValue;
        }

        public Object objectToEditorValue(Object o) {
            return o;
        }

        public void setEditor(CellEditor editor) {
            // nothing.
        }


    }

    private static class CheckboxCellEditorValueConverter extends CellEditorValueConverter {

        private CheckboxCellEditor _cellEditor;

        public Object editorValueToObject(Object editorValue, Class destClass) {
            return editorValue;
        }

        public Object objectToEditorValue(Object o) {
            return o;
        }

        public void setEditor(CellEditor editor) {
            // The cast fails with ClassCastException if the editor is not a CheckboxCellEditor.
            this._cellEditor = (CheckboxCellEditor)editor;
        }


    }

    private static class TextCellEditorValueConverter extends CellEditorValueConverter {

        private TextCellEditor _textCellEditor;

        public Object editorValueToObject(Object editorValue, Class destClass) {
            // For a String property, the editor text is returned unchanged.
            if (destClass == String.class) {
                return editorValue;
            } else {
                // Only int, long, double, short and float are wrapped. Other primitives such as
                // boolean stay primitive, are not Numbers and end in the unhandled branch.
                if (destClass.isPrimitive()) {
                    // try to wrap the primitive type
                    if (destClass == Integer.TYPE) {
                        destClass = Integer.class;
                    } else 
                        if (destClass == Long.TYPE) {
                            destClass = Long.class;
                        } else 
                            if (destClass == Double.TYPE) {
                                destClass = Double.class;
                            } else 
                                if (destClass == Short.TYPE) {
                                    destClass = Short.class;
                                } else 
                                    if (destClass == Float.TYPE) {
                                        destClass = Float.class;
                                    } else 
                                        if (destClass == Double.TYPE) {
                                            destClass = Double.class;
                                        } 
                }

                // This branch covers Number types. The parse rejects text with no leading number.
                // Text that the locale reads as a whole, such as "1,200" or a decimal comma, goes to
                // the String constructor as the parsed number; other text goes as it is, so "12abc"
                // passes here and then fails in the Integer constructor.
                if (Number.class.isAssignableFrom(destClass)) {
                    // editorValue must be a String, or a ClassCastException is thrown.
                    ParsePosition position = new ParsePosition(0);
                    Number number = NumberFormat.getNumberInstance().parse( (String) editorValue, position);
                    if (number == null) {
                        throw new IllegalArgumentException(editorValue + " is not a number"); //$NON-NLS-1$
                    } 
                    String text = position.getIndex() == ((String) editorValue).length() ? number.toString() : (String) editorValue;
                    Constructor constructor;
                    try {
                        // destClass needs a public String constructor. Number itself has none, so
                        // it ends in IllegalStateException.
                        constructor = destClass.getConstructor(new Class[] { String.class } );
                    } catch (Exception e) {
                        e.printStackTrace();
                        throw new IllegalStateException("Unable to found a constructor for class: " + destClass); //$NON-NLS-1$
                    } 
                    try {
                        return constructor.newInstance(new Object[] { text });
                    } catch (Exception e) {
                        e.printStackTrace();
                        throw new IllegalStateException("Unable to create a new: " + destClass + " with" + //$NON-NLS-1$ //$NON-NLS-2$
                                "args :" +  editorValue); //$NON-NLS-1$
                    }
                } else {
                    System.out.println("TextCellEditorValueConverter.editorValueToObject() Unhandled conversion from String to:" + destClass); //$NON-NLS-1$
                    // Unhandled property types get null as the new value.
                    return null;
                }
            }
        }

        public Object objectToEditorValue(Object o) {

            // null becomes "", so the text editor never receives null.
            if (o == null)
                return "";
            else
                return String.valueOf(o);
        }

        public void setEditor(CellEditor textCellEditor) {
            this._textCellEditor = (TextCellEditor)textCellEditor;
        }


    }

    private static class ComboCellEditorValueConverter extends CellEditorValueConverter {

        private ComboBoxCellEditor _comboBoxCellEditor;


        public Object editorValueToObject(Object editorValue, Class destClass) {
            // editorValue is the selected index into the attached list, and destClass is ignored.
            // An index outside the list throws IndexOutOfBoundsException.
            return getArray().get(((Number)editorValue).intValue());
        }

        /**
         * Matching uses equals. A null value or one not in the list maps to index 0, which selects
         * the first item.
         */
        public Object objectToEditorValue(Object o) {
            // it's an integer which represent combo selected item
            if (o != null) {
                List all = getArray();
                for (int i = 0; i < all.size(); i++) {
                    if (o == null && all.get(i) == o) {
                        return new Integer(i);
                    }
                    if (o.equals(all.get(i))) {
                        return new Integer(i);
                    }
                }
            }
            return new Integer(0);
        }

        private List getArray() {
            // The list must be attached to the combo control with setData(OBJECTS_ARRAY_KEY,
            // list), in the same order as the combo items.
            List objects = (List)_comboBoxCellEditor.getControl().getData(OBJECTS_ARRAY_KEY);
            if (objects == null)
                throw new IllegalArgumentException("Object arrays must be attached to he Combo with key OBJECTS_ARRAY_KEY");
            return objects;
        }

        public void setEditor(CellEditor comboBoxCellEditor) {
            this._comboBoxCellEditor = (ComboBoxCellEditor)comboBoxCellEditor;
        }


    }
}
