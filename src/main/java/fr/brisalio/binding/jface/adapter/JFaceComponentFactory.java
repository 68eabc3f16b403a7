/*
 * Builds JFace combo, list and table viewers over a SelectionInList model, with every overload
 * ending in the variant that takes an existing SWT widget. Each of those variants sets a fresh
 * SelectionInListProvider as content provider and then passes the model to setInput, which makes
 * the provider bind the control's selection and listen to the model. When the model is non-null,
 * the model's current selection index is then pushed into the control through SelectionUtils. The
 * table variant can also install columns, a TableManager label provider and, for editable tables,
 * editors, a table cursor and tab navigation.
 */
package fr.brisalio.binding.jface.adapter;

import com.jgoodies.binding.list.SelectionInList;

import fr.brisalio.binding.jface.utils.table.AbstractColumn;
import fr.brisalio.binding.jface.utils.table.TableManager;
import fr.brisalio.binding.jface.utils.table.TableUtils;
import fr.brisalio.binding.swt.adapter.selection.SelectionUtils;
import fr.brisalio.binding.swt.util.TableUtil;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableCursor;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Table;

/**
 * Factory for JFace viewers bound to a SelectionInList model.
 *
 */
public class JFaceComponentFactory
{
	
	public static ComboViewer createComboViewer(final Composite parent, final SelectionInList model)
	{
		// READ_ONLY stops the user typing free text, so the combo can only show the model's
		// elements.
		return createComboViewer(new Combo(parent, SWT.READ_ONLY), model);
	}
	
	public static ComboViewer createComboViewer(final Combo combo, final SelectionInList model)
	{
		ComboViewer comboViewer = new ComboViewer(combo);
		// The content provider has to be in place before setInput, because setInput calls its
		// inputChanged, which attaches the viewer to the model.
		comboViewer.setContentProvider(new SelectionInListProvider());
		comboViewer.setInput(model);
		
		// With a null model the viewer gets no elements, and there is no selection to copy.
		if (model != null)
			SelectionUtils.updateControlSelection(comboViewer.getCombo(), model.getSelectionIndexHolder());
		
		return comboViewer;
	}

	public static ListViewer createListViewer(final Composite parent, final SelectionInList model)
	{
		// MULTI lets the user select several rows in the list.
		return createListViewer(new List(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER), model);
	}
	
	public static ListViewer createListViewer(final List list, final SelectionInList model)
	{
		ListViewer listViewer = new ListViewer(list);
		listViewer.setContentProvider(new SelectionInListProvider());
		listViewer.setInput(model);
		
		if (model != null)
			SelectionUtils.updateControlSelection(listViewer.getControl(), model.getSelectionIndexHolder());
		
		return listViewer;
	}

	public static TableViewer createTableViewer(final Composite parent, final SelectionInList model)
	{
		// Null column definitions mean no columns, label provider or editing support are
		// installed.
		return createTableViewer(parent, model, (AbstractColumn[]) null);
	}
	
	public static TableViewer createTableViewer(final Composite parent, final SelectionInList model, final AbstractColumn[] colDefs)
	{
		return createTableViewer(TableUtil.newDefaultTable(parent), model, colDefs);
	}

	public static TableViewer createTableViewer(final Composite parent, final SelectionInList model, final AbstractColumn[] colDefs, final boolean editable)
	{
		return createTableViewer(TableUtil.newDefaultTable(parent), model, colDefs, editable);
	}
	
	public static TableViewer createTableViewer(final Table table, final SelectionInList model)
	{
		return createTableViewer(table, model, (AbstractColumn[]) null);
	}

	public static TableViewer createTableViewer(final Table table, final SelectionInList model, final AbstractColumn[] colDefs)
	{
		// Tables built without an explicit flag are never editable.
		return createTableViewer(table, model, colDefs, false);
	}
	
	public static TableViewer createTableViewer(final Table table, final SelectionInList model, final AbstractColumn[] colDefs, final boolean editable)
	{
		TableViewer tableViewer = new TableViewer(table);
		tableViewer.setContentProvider(new SelectionInListProvider());
		
		if (colDefs != null)
		{
			// The same TableManager acts as label provider and, for editable tables, as cell
			// modifier.
			TableManager manager = new TableManager(colDefs);			
			TableUtils.installColumns(tableViewer, colDefs);
			
			// Editing is switched on only when the caller asks for it and TableUtils reports
			// editable columns. For example, editable=true with only read-only columns still gives
			// a plain table.
			boolean reallyEditable = editable && TableUtils.hasEditableColumns(colDefs);
			if(reallyEditable)
			{
				tableViewer.setCellModifier(manager);			
				// Editors are installed after the cell modifier that applies their values.
				TableUtils.installEditors(tableViewer, colDefs);
			}
			
			tableViewer.setLabelProvider(manager);			
			
			if(reallyEditable)
			{
				// Cursor and tab navigation are only installed on editable tables, so the user can
				// move from cell to cell.
				TableCursor cursor = TableUtils.installTableCursor(tableViewer);
				TableUtils.installTabNavigation(tableViewer, cursor);	
			}
				
		}
		
		// Input is set last so that columns and the label provider already exist when the provider
		// starts feeding elements.
		tableViewer.setInput(model);
		
		if (model != null)
			SelectionUtils.updateControlSelection(tableViewer.getControl(), model.getSelectionIndexHolder());
		return tableViewer;
	}

}
