package fr.brisalio.binding.jface.utils.table;

import java.util.Comparator;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Table;

/**
 * Represent a column of a table. A TableManager handles the generic column work (column text, image,...).
 * When the user modifies a cell value in the table, the manager catches that using a cell modifier,
 * which ends in the invocation of <code>setValue</code>.
 * Use <code>setEditable(false)</code> to prevent the user from modifying the cells of the column.
 */
public abstract class AbstractColumn {
    
    /**
     * The fields are package-private, so classes in this package can read them without the
     * accessors.
     */
    String _title;
    boolean _editable;
    boolean _reorderable;
    CellEditor _editor;
    int _width;
    boolean _resizable;
    /**
     * _resizable and _sortable are set by no constructor, so they stay false until their setters
     * are called; _sortComparator likewise stays null.
     */
    boolean _sortable;
    Comparator _sortComparator;    
    
    public AbstractColumn(String title) {
        // Defaults: width 100, not editable, not reorderable and no editor.
        this(title, 100, false, false, null);
    }

    /**
     * Creates a column. Note that the editor is not initialized.
     * For TextCellEditor, it will be generated at the first use of 
     * getEditor.
     * 
     * @param title	the title of the column
     * @param width the width of the column
     */
    public AbstractColumn(String title, int width) {
        this(title, width, false, false, null);
    }
    
    /**
     * Creates a column. Note that the editor is not initialized.
     * For TextCellEditor, it will be generated at the first use of 
     * getEditor.
     * 
     * @param title	the title of the column
     * @param editable specifies if the column is editable
     */
    public AbstractColumn(String title, boolean editable) {
        this(title, 100, editable, false, null);
    }
    
    /**
     * Creates a column. Note that the editor is not initialized.
     * For TextCellEditor, it will be generated at the first use of 
     * getEditor.
     * 
     * @param title	the title of the column
     * @param width the width of the column
     * @param editable specifies if the column is editable
     * @param reorderable specifies if the column can be reordered
     * @param editor the CellEditor to use when modifying a cell in this column
     */
    public AbstractColumn(String title, int width, boolean editable, boolean reorderable, CellEditor editor) {
        _title = title;
        _width = width;
        _editable = editable;
        _reorderable = reorderable;
        _editor = editor;
    }    
    
    /**
     * The text shown in the cell. TableManager calls toString on it, and a null result gives the
     * cell null text.
     */
    public abstract Object getRendererValue(Object element);
    
    /**
     * TableManager.modify calls this after a user edit. Subclasses must override it to store the
     * value.
     */
    public void setValue(Object element, Object value) {
        // does nothing by default: the column is read only.
    }
    
    /** 
     * Returns a value whose type is "compatible" with the Editor associated with this column.
     * In the case where it must be a String (as for TextCellEditor), toString might be a good
     * API call.
     */
    public Object getEditorValue(Object element) {
        // The default hands the renderer value to the editor. Override this when the editor needs
        // another type, such as a String or an index.
        return getRendererValue(element);
    }
	/**
	 * @return whether this column is editable or not
	 */
	public boolean isEditable() {
		return _editable;
	}
	/**
	 * @param isEditable Editable to set.
	 */
	public void setEditable(boolean isEditable) {
		this._editable = isEditable;
	}
	/**
	 * @return whether this column is reorderable or not
	 */
	public boolean isReorderable() {
		return _reorderable;
	}
	/**
	 * @param reorderable Reorderable to set.
	 */
	public void setReorderable(boolean reorderable) {
		this._reorderable = reorderable;
	}
	/**
	 * @return Returns the title.
	 */
	public String getTitle() {
		return _title;
	}
	/**
	 * @param title The title to set.
	 */
	public void setTitle(String title) {
		this._title = title;
	}
	/**
	 * @return the CellEditor used to modify an item in this column 
	 */
	public CellEditor getEditor(Table parent) {
		// The TextCellEditor is created only for editable columns and then kept. It is still
		// returned if the column is later made read-only. A read-only column with no editor gets
		// null.
		if (isEditable() && _editor == null) {
			_editor = new TextCellEditor(parent);
		}
		return _editor;
	}
	/**
	 * @return the CellEditor used to modify an item in this column, without 
	 * 	       creating it if necessary 
	 */
	public CellEditor getEditor() {
		// Returns null until an editor has been passed in or created by getEditor(Table).
		return _editor;
	}
	/**
	 * @param editor The editor to set.
	 */
	public void setEditor(CellEditor editor) {
		this._editor = editor;
	}
	public int getWidth() {
		return _width;
	}

	public void setWidth(int width) {
		_width = width;
	}
	
	/**
	 * No image by default.
	 */
	public Image getRendererImage(Object element) {
        return null;
    }
	
	/**
	 * @return Returns the sortable.
	 */
	public boolean isSortable() {
		return _sortable;
	}
	/**
	 * @param sortable The sortable to set.
	 */
	public void setSortable(boolean sortable) {
		this._sortable = sortable;
	}
	
	public Comparator getSortComparator() {
		return _sortComparator;
	}
	/**
	 * Set the comparator to use when sorting elements with this column.
	 * 
	 * @param sortComparator the Comparator to use to sort the elements
	 * 		with this column
	 */
	public void setSortComparator(Comparator sortComparator) {
		this._sortComparator = sortComparator;
	}
    public boolean isResizable() {
        return _resizable;
    }
    
    public void setResizable(boolean resizable) {
        _resizable = resizable;
    }
    
}
