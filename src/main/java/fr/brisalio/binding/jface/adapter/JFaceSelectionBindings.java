/*
 * Maps a JFace viewer to the SelectionBindings adapter for its underlying SWT Table, List or
 * Combo, binding that control's selection to an index ValueModel. Unadapting works directly on the
 * viewer's control, so it needs no check of the viewer type.
 */
package fr.brisalio.binding.jface.adapter;

import com.jgoodies.binding.value.ValueModel;

import fr.brisalio.binding.swt.adapter.selection.SelectionBindings;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;

/**
 * This class completes the SelectionBindings by handling the JFace viewers.
 *
 */
public class JFaceSelectionBindings
{
	public static void adaptViewer(final Viewer viewer, final ValueModel selectionIndexHolder)
	{
		// TableViewer is tested before the other viewer types, and each branch passes the viewer's
		// own widget to the matching adapter.
		if (viewer instanceof TableViewer)
		{
			TableViewer tableViewer = (TableViewer) viewer;
			SelectionBindings.adaptTable(tableViewer.getTable(), selectionIndexHolder);
		}
		else if (viewer instanceof ListViewer)
		{
			ListViewer listViewer = (ListViewer) viewer;
			SelectionBindings.adaptList(listViewer.getList(), selectionIndexHolder);
		}
		else if (viewer instanceof ComboViewer)
		{
			ComboViewer comboViewer = (ComboViewer) viewer;
			SelectionBindings.adaptCombo(comboViewer.getCombo(), selectionIndexHolder);
		}
		else
		{
			// Any other viewer type is rejected instead of being left silently unbound.
			throw new IllegalArgumentException("Not yet handled viewer:" + viewer.getClass());
		}
	}
	
	public static void unadaptViewer(final Viewer viewer, final ValueModel selectionIndexHolder)
	{
		SelectionBindings.unadapt(viewer.getControl(), selectionIndexHolder);
	}
}
