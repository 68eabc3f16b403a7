package fr.brisalio.binding.swt.adapter;

import com.jgoodies.binding.value.ValueModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Text;

/**
 * An adapter class that adapts a Text component to a <code> ValueModel </code>. 
 * It is able to synchronize the text displayed in the component with the <code> ValueModel </code>, 
 * and inversely its value with the text of the component.
 *   
 * @see org.eclipse.swt.widgets.Text
 * @see com.jgoodies.binding.value.ValueModel
 */
public class TextAdapter {
	
	/** The component. */
	private Text _textComponent;

	/** The model managing the value manipulated by the component. */
	private ValueModel _valueModel;

	/**
	 * Listener class for Text events. When text is modified, it notifies the model to change
	 *  according to the modification. 
	 */
	private ModifyListener _componentListener = new ModifyListener() {
		public void modifyText(ModifyEvent e) {
			String text = _textComponent.getText() ;
			// Skips the write only when the model holds no value and the field is empty, so a null
			// model is not replaced by "".
			if (  !(_valueModel.getValue() == null || _valueModel.getValue().toString() == null) || text.length() != 0) {
				// Detached so that setValue does not echo back through propertyChange and reset
				// the text while the user types.
				_valueModel.removeValueChangeListener(_modelListener);
				_valueModel.setValue(text);
				_valueModel.addValueChangeListener(_modelListener);
		   }
		}
	};

	/**
	 * Listener class for Model events. When model value is changed, it notifies the component 
	 * 	in order to synchronize it with the Model.
	 */
	private PropertyChangeListener _modelListener = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent evt) {
				// SWT widgets throw once disposed, so a late model event detaches the adapter
				// instead.
				if ( _textComponent.isDisposed()) {
					unadapt() ;
				} else {
					// Detached so that setText does not fire modifyText and write the value back
					// to the model.
					_textComponent.removeModifyListener(_componentListener);
					// A null model value shows as an empty field.
					_textComponent.setText( evt.getNewValue() != null ? evt.getNewValue().toString() : "" );
					_textComponent.addModifyListener(_componentListener);
				}
		}
	};
	
	/**
	 * Default Constructor.
	 * Creates a new TextAdapter object.
	 * 
	 * @param textComponent The Text to be adapted.
	 * @param valueModel The ValueModel managing the value.
	 */
	public TextAdapter(Text textComponent, ValueModel valueModel)  {
		_textComponent = textComponent;
		_valueModel = valueModel;

		// Set before listeners are attached, so this first setText is not written back to the
		// model.
		_textComponent.setText(valueModel.getValue() != null ? valueModel.getValue().toString() : "" );
		_valueModel.addValueChangeListener(_modelListener);
		_textComponent.addModifyListener(_componentListener);
		
		DisposeListener disposeListener = new DisposeListener() {

			public void widgetDisposed(DisposeEvent e) {
				unadapt() ;				
			}
		} ;
		_textComponent.addDisposeListener(disposeListener) ;
		// Keeps the dispose listener on the widget under this key so it can be found again through
		// getData.
		_textComponent.setData( SWTBindings.DISPOSE_LISTENER_DATA_KEY, disposeListener  );
	}

	/**
	 * Removes listeners.
	 */
	public void unadapt() {
		_textComponent.removeModifyListener(_componentListener);
		_valueModel.removeValueChangeListener(_modelListener);
	}
	
	/**
	 * Package-private constructor.
	 */
	TextAdapter() {}

}
