/*
 * Shows the elements of a SelectionInList as rows of an SWT Table, with one column per bean
 * property. setColumns builds the columns, and each column stores its property name under the
 * "prop" key. It then fills the rows and copies the list's selection into the table. Each row's
 * item data is its bean, and a single shared BeanAdapter is rebound to whichever bean is being
 * read. ListDataChangeHandler keeps the rows in step as the list grows, shrinks or changes, and
 * selection is mapped both ways between list values and row indexes.
 */
package fr.brisalio.binding.swt.adapter;

import com.jgoodies.binding.beans.BeanAdapter;
import com.jgoodies.binding.list.SelectionInList;

import fr.brisalio.binding.swt.util.TableUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Table Adapter
 * <br>
 * Binds a <code> Table </code> widget to a <code> SelectionInList </code>.
 * Each column displays a property of the list elements.
 * 
 * @see com.jgoodies.binding.list.SelectionInList 
 */


public class TableAdapter extends AbstractListAdapter {
	/**
	 * Pairs of {column title, property name} in column order. It stays null until setColumns first
	 * runs, and fillWidgetWithModel checks for that before building any rows.
	 */
	private String[][] _colPropertiesByName;
	/**
	 * One shared reader serves every row and is rebound to each row's bean in turn, so it holds
	 * whatever bean was read last.
	 */
	private BeanAdapter _adapter = new BeanAdapter(null);
	
	/**
	 * Constructor using a default Table widget. 
	 * @param parent The parent composite to contain the table widget.
	 * @param sel The SelectionInList
	 * @param colPropertiesByName a map (columnName, property)
	 */
	public TableAdapter(Composite parent,SelectionInList sel, Map colPropertiesByName) {
		this(TableUtil.newDefaultTable(parent),sel, colPropertiesByName);
	}
	
	/**
	 * Constructor. 
	 * @param table The existing table widget.
	 * @param sel The SelectionInList
	 * @param colPropertiesByName a map (columnName, property)
	 */
	public TableAdapter(Table table,SelectionInList sel, Map colPropertiesByName) {
		super(sel,table);
		// Column order follows the map's key iteration order, so an unordered map gives no fixed
		// column order.
		Set keyset = colPropertiesByName.keySet();
		String[][] colPropertiesByNameArray = new String[keyset.size()][];
		int i=0;
		for (Iterator iter = keyset.iterator(); iter.hasNext();) {
			String name = (String) iter.next();
			colPropertiesByNameArray[i++] = new String[] {name,(String)colPropertiesByName.get(name)};			
		}
		setColumns(colPropertiesByNameArray);
	}
	
	/**
	 * Constructor. 
	 * @param table The existing table widget.
	 * @param sel The SelectionInList
	 * @param colPropertiesByName a array of string (columnName, property)
	 */
	public TableAdapter(Table table,SelectionInList sel, String[][] colPropertiesByName) {
		super(sel,table);
		setColumns(colPropertiesByName);			
	}
	
	public void setColumns(String[][] colPropertiesByName) {
		// On a later call the old rows and columns are discarded first, so the new columns are not
		// appended after the old ones.
		if (_colPropertiesByName != null) {
			getTable().removeAll();
			TableColumn[] tcs = getTable().getColumns();
			for (int i=0;i<tcs.length;i++) {
				TableColumn column = tcs[i];
				column.dispose();
			}
		}
		_colPropertiesByName = colPropertiesByName;
		for (int i=0;i<colPropertiesByName.length;i++) {
			String[] nameAndPropertie = colPropertiesByName[i];
			TableColumn column = new TableColumn(getTable(),SWT.NONE);
			column.setText(nameAndPropertie[0]);
			// The property name is kept on the column itself, where getValueForColumn reads it
			// back.
			column.setData("prop",nameAndPropertie[1]);
		}
		fillWidgetWithModel();
		// Rows are rebuilt before selecting, since selection works by row index.
		updateWidgetSelection(selectionInList.getValue());
	}

	public Table getTable() {
		return (Table)_widget;
	}
	
	protected void fillWidgetWithModel() {
		getTable().removeAll();
		if (_colPropertiesByName != null) {
			int size = selectionInList.getSize();
			for (int i=0;i<size;i++) {
				addRow(selectionInList.getElementAt(i),i);
			}
			// Packs one column per configured pair, which matches the columns created in
			// setColumns.
			for (int i=0;i<_colPropertiesByName.length;i++) {
				getTable().getColumn(i).pack();
			}
			getTable().pack();
		}
	}
	
	private TableItem addRow(Object object, int index) {
		// Inserts at the given index so the row position matches the element's position in the
		// list.
		TableItem item = new TableItem(getTable(),SWT.NONE,index);
		_adapter.setBean(object);
		item.setData(object);
		populateRow(item);
		return item;
	}

	private void populateRow(TableItem item) {
		_adapter.setBean(item.getData());
		for (int j = 0; j < _colPropertiesByName.length; j++) {
			Object value = getValueForColumn(getTable().getColumn(j),item.getData());
			// An Image value fills the cell's image, and any other value becomes the cell's text.
			if (value instanceof Image) {
				item.setImage(j,(Image)value);
			} else {
				item.setText(j,nullSafetoString(value));
			}
		}
	}
	
	public Object getValueForColumn(TableColumn tc,Object bean) {
		// The identity check skips rebinding when the same bean is read for several columns of one
		// row.
		if (_adapter.getBean() != bean) {
			_adapter.setBean(bean);
		}
		String prop = (String) tc.getData("prop");			
		return _adapter.getValue(prop);
	}
	
	
	/**
	 * Answers a ListDataListener keeping the table rows in sync with the list.
	 */
	protected ListDataListener getDataChangeHandler() {
		return new ListDataChangeHandler();
	}
	
	public Object getSelectedObjectInWidget() {
		TableItem[] all = getTable().getSelection();
		// Returns null when no row is selected, the bean itself for one row, and a List of beans
		// for several rows.
		if (all == null || all.length <= 0)
			return null;
		if (all.length == 1)
			return (all[0]).getData();
		
		List allList = new ArrayList();
		for (int i=0;i<all.length;i++) {
			allList.add(all[i].getData());
		}
		return allList;
	}
	
	protected void installWidgetSelectionListener() {
		getTable().addSelectionListener(widgetSelectionListener);
	}	
	
	protected void uninstallWidgetSelectionListener() {
		getTable().removeSelectionListener(widgetSelectionListener);
	}

	protected void updateWidgetSelection(Object value) {
		Iterator iter = null;
		if (value instanceof Collection ) {
			iter = ((Collection)value).iterator();
		} else {
			// A single value is wrapped so the loop below handles both forms. For example, a
			// collection {a, x} with a at index 2 and x not in the list gives a selection of {2}.
			iter = Collections.singletonList(value).iterator();
		}
		List indexes = new ArrayList();
		for (;iter.hasNext();) {
			Object o = iter.next();
			int index = getIndexForObject(o);
			// Values that are not found (index -1) are skipped rather than selected.
			if (index > -1) {
				indexes.add(new Integer(index));
			}
		}
		int i=0;
		int[] sel = new int[indexes.size()];
		for (ListIterator iterator = indexes.listIterator(); iterator.hasNext();) {
			Integer index = (Integer) iterator.next();
			sel[i++] = index.intValue();
		}
		getTable().setSelection(sel);
	}
	
	private class ListDataChangeHandler implements ListDataListener {
		public void intervalAdded(ListDataEvent evt) {
			int start = evt.getIndex0();
			int end   = evt.getIndex1();
			// The indexes are inclusive, and inserting in ascending order puts each row at its
			// final position. For example, an add of 3..4 inserts at 3, then at 4.
			for (int i=start;i<=end;i++) {
				addRow(selectionInList.getElementAt(i),i);
			}			
		}

		public void intervalRemoved(ListDataEvent evt) {
			int start = evt.getIndex0();
			int end   = evt.getIndex1();
			// Both bounds are inclusive, matching the event's range.
			getTable().remove(start,end);			
		}

		public void contentsChanged(ListDataEvent evt) {
			// The event source must be a List, since its elements are read directly. Each changed
			// row is rebound to its new element and redrawn.
			List list = (List)evt.getSource();
			int start = evt.getIndex0();
			int end   = evt.getIndex1();
			for (int i=start;i<=end;i++) {
				TableItem it = getTable().getItem(i);
				it.setData(list.get(i));
				populateRow(it);
			}			
		}

	}

	
	
}
