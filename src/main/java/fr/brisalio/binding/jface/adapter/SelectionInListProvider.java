/*
 * Feeds a SelectionInList's elements to a structured viewer and keeps the viewer in step with
 * later model changes. inputChanged detaches from the previous model and attaches to the new one:
 * a dispose listener, a "list" property listener, a list data listener and the selection-index
 * binding. _viewer and _model are shared by all the listeners. Model events are applied through
 * Display.syncExec, so a thread that fires them waits until the UI thread has updated the viewer.
 */
package fr.brisalio.binding.jface.adapter;

import com.jgoodies.binding.list.SelectionInList;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.eclipse.jface.viewers.AbstractListViewer;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Control;

/**
 * This ContentProvider is responsible to adapted the SelectionInList model to the different viewers.
 *
 */
final class SelectionInListProvider implements IStructuredContentProvider
{
	StructuredViewer _viewer;
	SelectionInList _model;
	
	final class ViewerUpdater implements ListDataListener
    {
		/**
		 * A single index is refreshed directly. A range is refreshed element by element, but only
		 * if it fits the model. For example, indexes 2 to 4 refresh three elements when the size
		 * is 5, and none when the size is 4.
		 */
		public void contentsChanged(final ListDataEvent e) {
			_viewer.getControl().getDisplay().syncExec(new Runnable()
			{
				public void run()
				{
					int endIndex = e.getIndex1();
					int startIndex = e.getIndex0();
					if (startIndex == endIndex) 
						_viewer.refresh(_model.getElementAt(startIndex), true);
					else if (startIndex >= 0 && endIndex < _model.getSize())
					{
						for (int i=startIndex;i<=endIndex;i++)
						{
							_viewer.refresh(_model.getElementAt(i), true);
						}
					}
				}
			});
		}

		public void intervalAdded(final ListDataEvent e) {
			_viewer.getControl().getDisplay().syncExec(new Runnable()
			{
				public void run()
				{
					// Elements are inserted at their model index, so the viewer keeps the model's
					// order.
					for (int i=e.getIndex0();i<=e.getIndex1();i++)
					{
						// Only list-style viewers and TableViewer support positional insert, so
						// any other viewer throws.
						if (_viewer instanceof AbstractListViewer)
							((AbstractListViewer)_viewer).insert(_model.getElementAt(i), i);
						else if (_viewer instanceof TableViewer)
							((TableViewer)_viewer).insert(_model.getElementAt(i), i);
						else
							throw new IllegalArgumentException("Viewer not supported :" + _viewer);
					}
				}
			});
		}

		public void intervalRemoved(final ListDataEvent e) {
			_viewer.getControl().getDisplay().syncExec(new Runnable()
			{
				public void run()
				{
					// A removal refreshes the whole viewer instead of removing items by index.
					_viewer.refresh(true);
				}
			});
		}
    }
	
    ListDataListener _viewerUpdater = new ViewerUpdater();
    private final PropertyChangeListener _listChangeListener = new PropertyChangeListener()
    {
    	public void propertyChange(final PropertyChangeEvent evt) {
    		// Replacing the whole list needs a full refresh rather than per-element updates, run on
    		// the UI thread like the list data events.
    		if ("list".equals(evt.getPropertyName()))
    			_viewer.getControl().getDisplay().syncExec(new Runnable()
    			{
    				public void run()
    				{
    					_viewer.refresh(true);
    				}
    			});
    	}
    };

	private DisposeListener _disposeListener = new DisposeListener()
	{
		// Removing itself keeps the listener from firing twice, and detaching the list data
		// listener stops model events from reaching a disposed control.
		public void widgetDisposed(final DisposeEvent e) {
			((Control) e.getSource()).removeDisposeListener(this);
			
			if (_model != null)
				_model.removeListDataListener(_viewerUpdater);
		}
	};
    /**
     * inputElement is ignored; the elements are copied in model order from the model saved by
     * inputChanged, and null is returned when there is no model.
     */
    public Object[] getElements(final Object inputElement)
	{
        if (_model != null)
		{
        	Object[] all = new Object[_model.getSize()];
        	for (int i=0;i<all.length;i++)
        	{
        		all[i] = _model.getElementAt(i);
        	}
        	return all;
		}
        return null;
	}

	public void dispose()
	{
		// Only the model reference is cleared; listener removal happens in inputChanged or on
		// widget disposal.
		_model = null;
	}

    public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput)
    {
    	// The old model is detached through the previous _viewer before that field is overwritten.
    	if (_model != null)
    	{
    		_viewer.getControl().removeDisposeListener(_disposeListener);
        	_model.removePropertyChangeListener("list", _listChangeListener);
    		_model.removeListDataListener(_viewerUpdater);
    		JFaceSelectionBindings.unadaptViewer(viewer, _model.getSelectionIndexHolder());
    	}
    	
		_viewer = (StructuredViewer) viewer;
		_viewer.getControl().addDisposeListener(_disposeListener);
		
    	_model = (SelectionInList) newInput;
    	if (_model != null)
    	{
    		// The selection index is bound before the listeners are added, which is the reverse of
    		// the removal order above.
    		JFaceSelectionBindings.adaptViewer(viewer, _model.getSelectionIndexHolder());
        	_model.addPropertyChangeListener("list", _listChangeListener);
       		_model.addListDataListener(_viewerUpdater);
    	}
    }

}
