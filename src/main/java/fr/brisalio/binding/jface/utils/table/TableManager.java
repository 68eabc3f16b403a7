package fr.brisalio.binding.jface.utils.table;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.TableItem;

/**
 * This class represent the manager for a table viewer.
 * It provides the column texts and images, and acts as cell modifier:
 * columns are looked up by their title, used as the column property,
 * and a modification of a cell ends in the invocation of <code>setValue</code>
 * on the matching column.
 */
public class TableManager extends LabelProvider implements ITableLabelProvider, ICellModifier {
	/** definition of the table */
	private AbstractColumn[] _definition;	
	
	/**
	 * Column titles are the keys. With duplicate titles the later column wins here, while
	 * _definition keeps both.
	 */
	private Map defByName = new HashMap();
	
	public TableManager(AbstractColumn[] definition) {
		_definition = definition;
		for (int i = 0; i < definition.length; i++) {
            final AbstractColumn def = definition[i];
            defByName.put(def.getTitle(), def);
        }
	}
		
	public boolean canModify(Object element, String property) {            
        // property must equal a column title. An unknown one yields null and a
        // NullPointerException.
        return getDefinition(property).isEditable();
	}

    private AbstractColumn getDefinition(String property) {
        return (AbstractColumn)defByName.get(property);
    }

    public Object getValue(Object element, String property) {
        final AbstractColumn colDefinition = getDefinition(property);
        return colDefinition.getEditorValue(element);        
    }
	
	public void modify(Object element, String property, Object value) {
		// The viewer may pass the TableItem rather than the element, so it is unwrapped to its
		// data.
		if (element instanceof TableItem) {	
			element = ((TableItem)element).getData();
		}		
		final AbstractColumn colDefinition = getDefinition(property);
        colDefinition.setValue(element, value);
	}
	
	public String getColumnText(Object element, int columnIndex) {
		String result = null; 
		if (element instanceof TableItem) {
			element = ((TableItem)element).getData();
		}				
		// A column index out of range, or a null column, gives null text instead of an exception.
		if (_definition != null && _definition.length > columnIndex && _definition[columnIndex] != null) {			
			Object rendererValue = _definition[columnIndex].getRendererValue(element);
			if (rendererValue != null) {				
				result = rendererValue.toString();				
			}
		}		
		return result;		
	}
	
	public Image getColumnImage(Object element, int columnIndex) {
		// Unlike getColumnText, this method does not check the index or null columns.
		return _definition[columnIndex].getRendererImage(element);
	}
}
