/*
 * Builds SWT widgets and ties each one's content to a JGoodies ValueModel. Check boxes, labels,
 * links and plain text widgets are handed to SWTBindings.bind, and combos to ComboAdapter. Radio,
 * date and numeric fields get listeners built here instead: a model listener rewrites the widget,
 * a modify listener parses the text and writes the model (usually through a commit-on-focus-lost
 * wrapper), and a verify listener filters typed characters. Each direction detaches the opposite
 * listener around its write so a change is not echoed back, and a dispose listener removes them
 * all when the widget is destroyed. StringConverter lets labels show values through a
 * java.text.Format.
 */
package fr.brisalio.binding.swt.adapter;

import com.jgoodies.binding.list.SelectionInList;
import com.jgoodies.binding.value.AbstractConverter;
import com.jgoodies.binding.value.AbstractValueModel;
import com.jgoodies.binding.value.ValueModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class SWTComponentFactory{
	
	/**
	 * Protected, so the class cannot be instantiated from outside its package, while subclasses
	 * may still add factories.
	 */
	protected SWTComponentFactory(){}

	/**
     * Creates and returns a Check Box component.
     *
     * @return the constructed Check Box component
     */
	public static Button createCheckBox(
            Composite parent,
            ValueModel valueModel,
	final String text){
		return createButton(parent,valueModel,text,SWT.CHECK);
	}
	
	public static Button createCheckBox(
            Composite parent,
            ValueModel valueModel,
	final String text,
	final int extraType){
		// extraType is OR-ed into SWT.CHECK, so a caller can add further button style bits to the
		// check style.
		return createButton(parent,valueModel,text,SWT.CHECK|extraType);
	}
	
	public static Button createRadio(
			final Composite parent,
            final ValueModel valueModel,
            final Object choice, 
	final String text){
		final Button radio = new Button(parent,SWT.RADIO);
		radio.setText(text);
		// The radio starts selected only when the model already holds a value equal to choice.
		// equals is called on choice, so choice must not be null, while the model value may be.
		radio.setSelection(choice.equals(valueModel.getValue()));
		
		final PropertyChangeListener modelListener = new PropertyChangeListener()
		{
			  // Every radio of a group listens to the same model, so a model change selects the
			  // radio whose choice matches and clears the others. The disposed check skips a radio
			  // already destroyed but still registered.
			  public void propertyChange(PropertyChangeEvent evt) {
				  if (! radio.isDisposed()) {
					  radio.setSelection(choice.equals(evt.getNewValue()));
				  }
			  }
		};

		final SelectionAdapter selectionAdapter = new SelectionAdapter() { //Update the model without echoing the change back to the radio
			public void widgetSelected(SelectionEvent e) {
				// SWT also sends a selection event to the radio being cleared, so only the newly
				// selected radio writes its choice into the model.
				if (radio.getSelection()) {
					valueModel.removeValueChangeListener(modelListener);
					valueModel.setValue(choice);
					valueModel.addValueChangeListener(modelListener);
				}
			}
		};

		radio.addSelectionListener(selectionAdapter);
		valueModel.addValueChangeListener(modelListener);

		DisposeListener disposeListener = new DisposeListener() { //Cleanup listeners when disposed
			public void widgetDisposed(DisposeEvent e) {
				radio.removeSelectionListener(selectionAdapter);
				valueModel.removeValueChangeListener(modelListener);
			}
		};
		radio.addDisposeListener(disposeListener);
		// The dispose listener is also kept in the widget's data under
		// SWTBindings.DISPOSE_LISTENER_DATA_KEY, as in the other hand-built bindings below.
		radio.setData(SWTBindings.DISPOSE_LISTENER_DATA_KEY, disposeListener);
		return radio;
	}
	
    /**
     * Shared by the check-box factories; the style passed in always carries SWT.CHECK, and the
     * binding is set before the text.
     */
    private static Button createButton(
            Composite parent,
            ValueModel valueModel,
            final String text,
            int type){
        Button button = new Button(parent, type);
        SWTBindings.bind(button, valueModel);
        button.setText(text);
        return button;
    }
    
    /**
     * Creates and returns an SWT Label component
     *
     * @param valueModel   the ValueModel that provides the label text
     * @return the created Label
     */
    public static Label createLabel(
            Composite parent,
            ValueModel valueModel,
            int style){
        Label label = new Label(parent,style);
        SWTBindings.bind(label, valueModel);
        return label;
    }

 
    /**
     * Creates and returns an SWT Label component 
     *
     * @param valueModel   the ValueModel that provides the label text
     * @return the created Label
     */
    public static Label createLabel(
            Composite parent,
            ValueModel valueModel,
            int style,
            String labelIfNull){
        Label label = new Label(parent,style);
        SWTBindings.bind(label, valueModel, labelIfNull);
        return label;
    }

    /**
     * Creates and returns an SWT Label component.
     *
     * @param valueModel   the ValueModel that provides the label text
     * @return the created Label
     */
    public static Label createLabel(
            Composite parent,
            ValueModel valueModel){
        return createLabel(parent, valueModel, SWT.HORIZONTAL);
    }


    /**
     * Creates and returns an SWT Label component the specified labelIfNull.
     *
     * @param valueModel   the ValueModel that provides the label text
     * @return the created Label
     */
    public static Label createLabel(
            Composite parent,
            ValueModel valueModel,
            String labelIfNull){
        return createLabel(parent, valueModel, SWT.HORIZONTAL, labelIfNull);
    }


    /**
     * Creates and returns an SWT Label component. Useful if you like to use
     * a Format to convert and format label text for values, for example
     * number and date formats.
     *
     * @param valueModel the ValueModel that provides the label text
     * @param format     the format used to convert values to text
     * @return the created Label
     */
	public static Label createLabel(
            Composite parent,
            ValueModel valueModel,
            Format format, int type){
        // The model is wrapped in a StringConverter so the label receives formatted text. For
        // example, a NumberFormat for an English locale shows 1234.5 as "1,234.5".
        return createLabel(parent, createStringConverter(valueModel, format), type);
    }
    /**
     * Creates and returns an SWT Label component. Useful if you like to use
     * a Format to convert and format label text for values, for example
     * number and date formats.
     *
     * @param valueModel the ValueModel that provides the label text
     * @param format     the format used to convert values to text
     * @return the created Label
     */
	public static Label createLabel(
			Composite parent,
			ValueModel valueModel,
			Format format, 
			int type,
			String labelIfNull){
		return createLabel(parent, createStringConverter(valueModel, format), type,labelIfNull);
	}



	public static Link createLink(Composite parent, ValueModel valueModel) {
		Link link = new Link(parent,SWT.NONE);
		// An empty string is given as the text to show when the model value is null.
		SWTBindings.bind(link, valueModel,"");
		return link;
	}
	
    /**
     * Creates and returns an SWT Text Field component. This text field is editable.
     *
     * @param valueModel Model of text field
     * @return the created Text Field component
     */
    public static Text createTextField(
            Composite parent,
            ValueModel valueModel) {
        return createTextField(parent, valueModel, SWT.BORDER | SWT.SINGLE);
    }

    /**
     * Creates and returns an SWT Text Field component. This text field is editable.
     *
     * @param valueModel Model of text field
     * @param type       Type of style of text field (SWT)
	 * @return the created Text Field component
	 */
	public static Text createTextField(
	        Composite parent,
	        ValueModel valueModel, int type) {
    // Passes true for commitOnFocusLost; the overload below lets the caller choose.
    return createText(parent, valueModel, type,true);
}
    /**
     * Creates and returns an SWT Text Field component. This text field is editable.
     *
     * @param valueModel Model of text field
     * @return the created Text Field component
     */
    public static Text createTextField(
            Composite parent,
            ValueModel valueModel,
            boolean commitOnFocusLost) {
        return createText(parent, valueModel, SWT.BORDER | SWT.SINGLE,commitOnFocusLost);
    }

    public static Text createTextArea(
	        Composite parent,
	        ValueModel valueModel) {
    return createTextArea(parent, valueModel, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.WRAP);
}

	public static Text createTextArea(
	        Composite parent,
	        ValueModel valueModel, int type){
		// SWT.MULTI is always OR-ed into the caller's style, so the widget is multi-line even when
		// type omits it. The border, scroll and wrap defaults of the other overloads are not added
		// here.
		return createText(parent, valueModel, SWT.MULTI|type,true);
	}

    public static Text createTextArea(
            Composite parent,
            ValueModel valueModel,
            boolean commitOnFocusLost) {
        return createText(parent, valueModel, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.WRAP,commitOnFocusLost);
    }

	public static Text createText(
			Composite parent,
			ValueModel valueModel,
			int type,
			boolean commitOnFocusLost){
	    Text textField = new Text(parent, type);
	    SWTBindings.bind(textField, valueModel, commitOnFocusLost);
	    return textField;
	}
    public static StyledText createStyleText(
            Composite parent,
            ValueModel valueModel,
            int type,
            boolean commitOnFocusLost){
        StyledText textField = new ExtendedStyledText(parent, type);
        SWTBindings.bind(textField, valueModel, commitOnFocusLost);
        return textField;
    }
    
    public static Text createPasswordField(
            Composite parent,
            final AbstractValueModel valueModel){
        Text passText = createTextField(parent, valueModel, SWT.SINGLE | SWT.BORDER);
        // Only the display is masked with '*'; the binding set up by createTextField is unchanged.
        passText.setEchoChar('*');
        return passText;
    }
    
    public static Text createDateField(
            Composite parent,
            final ValueModel valueModel){
        // Defaults to a day/month/two-digit-year pattern, which uses only the digits and '/' that
        // the verify filter lets through, and to DateHelper.FRENCH for reading typed text.
        return createDateField(parent, valueModel, new SimpleDateFormat("dd/MM/yy"), DateHelper.FRENCH);
    }
    
    public static Text createDateField(
			Composite parent,
            final ValueModel valueModel,
			DateFormat dateFormat){
		// With a null helper, typed text is parsed by dateFormat itself.
		return createDateField(parent, valueModel, dateFormat, null);
	}
	
	public static Text createDateField(
			Composite parent,
            final ValueModel valueModel,
			final DateFormat dateFormat,
			final DateHelper helper){
		final Text dateText = new Text(parent, SWT.SINGLE | SWT.BORDER);
		if(valueModel == null)
			throw new NullPointerException("The value model must not be null.");
		
		// A newly built Text is checked before any listener is added.
		if(SWTBindings.isBinded(dateText))
			throw new IllegalArgumentException("Text already binded !-"+dateText);
	
		//Set initial value
		if(valueModel.getValue() != null){
			try{
				dateText.setText(dateFormat.format(valueModel.getValue()));
			}catch(Exception err){
				err.printStackTrace();
			}
		}
		// Edits are written to textModel, built by SWTBindings around valueModel and this Text.
		// Reads and listener registration stay on valueModel.
		final ValueModel textModel = SWTBindings.createCommitOnFocusLostModel(valueModel, dateText);
		// The model listener must refer to the modify listener, which is only created after it.
		// This final one-element slot lets both anonymous classes share a reference that is filled
		// in later.
		final ModifyListener[] componentListener = new ModifyListener[1];//Listen component modified value
		
		final PropertyChangeListener modelListener = new PropertyChangeListener()//Listen model modified value
		{
			// A new value that is not a Date, null included, clears the field. The modify listener
			// is detached during setText so the programmatic text is not parsed and written back.
			public void propertyChange(PropertyChangeEvent evt){
				String value = null;
				if(evt.getNewValue() instanceof Date){
					Date d = (Date)evt.getNewValue();
					value = dateFormat.format(d);	
				}
				dateText.removeModifyListener(componentListener[0]);
				
				dateText.setText(value == null ? "" : value);
				dateText.addModifyListener(componentListener[0]);
			}
		};
		valueModel.addValueChangeListener(modelListener);
		componentListener[0] = new ModifyListener(){
			public void modifyText(ModifyEvent e) {
				Date o = null;
				String textDate = dateText.getText();
				if(helper != null) o = helper.geDateFromString(textDate);
				else{
					try{
						o = (Date)dateFormat.parseObject(textDate);
					}catch(Exception err){o = new Date(); }
				}
				// The model listener is detached around the write, so the parsed value is not
				// formatted back into the field in the middle of an edit.
				valueModel.removeValueChangeListener(modelListener);
				textModel.setValue(o);		
				valueModel.addValueChangeListener(modelListener);
			}
		};
		dateText.addModifyListener(componentListener[0]);
		// e.text is the text about to be inserted. A deletion has empty text and always passes. A
		// paste of "12a" is refused as a whole because one character fails.
		Listener verifyListener = new Listener () { //Limit input to '0-9' and '/'
			public void handleEvent (Event e) {
				String text = e.text;
				char [] chars = new char [text.length ()];
				text.getChars (0, chars.length, chars, 0);
				for (int i=0; i<chars.length; i++) {
					if ((('0' <= chars [i]) && (chars [i] <= '9')) || (chars[i] == '/'))continue;
					e.doit = false;
					return;
				}
			}
		};
		dateText.addListener (SWT.Verify, verifyListener);
		
		DisposeListener disposeListener = new DisposeListener() { //Cleanup listeners when disposed
	        public void widgetDisposed(DisposeEvent e) {
	        	dateText.removeDisposeListener(this);
	        	dateText.removeListener(SWT.Verify, verifyListener);
	        	dateText.removeModifyListener(componentListener[0]);
	            valueModel.removeValueChangeListener(modelListener);
	        }
	    };
	    dateText.addDisposeListener(disposeListener);
	    dateText.setData(SWTBindings.DISPOSE_LISTENER_DATA_KEY, disposeListener);
		return dateText;
	}

    public static Text createIntegerField(
            Composite parent,
            final ValueModel valueModel){
        return createIntegerField(parent, valueModel, false);
    }
	public static Text createIntegerField(
			Composite parent,
            final ValueModel valueModel,
			final boolean nullable){
		final Text intText = new Text(parent, SWT.SINGLE | SWT.BORDER);
		if(valueModel == null)
			throw new NullPointerException("The value model must not be null.");
		final ValueModel textModel = SWTBindings.createCommitOnFocusLostModel(valueModel, intText);

		final ModifyListener componentListener[] = new ModifyListener[1];
		final PropertyChangeListener modelListener = new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				// The cast requires the model to hold Integer values or null; any other type
				// throws ClassCastException.
				Integer integer = (Integer)evt.getNewValue();
				
				intText.removeModifyListener(componentListener[0]);							
				intText.setText(integer != null ? integer.toString() : "");
				intText.addModifyListener(componentListener[0]);
			}
		};
		valueModel.addValueChangeListener(modelListener);
		componentListener[0] = new ModifyListener(){
			public void modifyText(ModifyEvent e) {
				// Empty text writes null when nullable and 0 otherwise. "99999999999" passes the
				// digit filter but overflows Integer.valueOf, so the error is printed and the same
				// fallback is written.
				Object o = nullable ? null : new Integer(0);
				String text = intText.getText();
				if(! text.equals("")){
					try{
						o = Integer.valueOf(text);
					}catch(Exception err){
						err.printStackTrace();//Bad integer value
					}
				}
				valueModel.removeValueChangeListener(modelListener);
				textModel.setValue(o);		
				valueModel.addValueChangeListener(modelListener);
			}
		};
		intText.addModifyListener(componentListener[0]);
			
		Listener verifyListener = new Listener () { //Limit input to '0-9'
			public void handleEvent (Event e) {
				String text = e.text;
				char [] chars = new char [text.length ()];
				text.getChars (0, chars.length, chars, 0);
				for (int i=0; i<chars.length; i++) {
					if (('0' <= chars [i]) && (chars [i] <= '9'))continue;
					e.doit = false;
					return;
				}
			}
		};
		intText.addListener (SWT.Verify, verifyListener);
		// Unlike createLongField, the initial text is set after the modify listener is attached.
		// This setText therefore also parses the text and writes the value through textModel.
		intText.setText(valueModel.getValue() != null ? valueModel.getValue().toString() : "");//set initial value
		
		DisposeListener disposeListener = new DisposeListener() { //Cleanup listeners when disposed
	        public void widgetDisposed(DisposeEvent e) {
	        	intText.removeDisposeListener(this);
	        	intText.removeListener(SWT.Verify, verifyListener);
	        	intText.removeModifyListener(componentListener[0]);
	            valueModel.removeValueChangeListener(modelListener);
	        }
	    };
	    intText.addDisposeListener(disposeListener);
	    intText.setData(SWTBindings.DISPOSE_LISTENER_DATA_KEY, disposeListener);
		return intText;
	}
    public static Text createLongField(
            Composite parent,
            final ValueModel valueModel) {
        return createLongField(parent, valueModel, false);
    }
	public static Text createLongField(
			Composite parent,
            final ValueModel valueModel,
            final boolean nullable
            ){	
		final Text longText = new Text(parent, SWT.SINGLE | SWT.BORDER);
		if(valueModel == null)
			throw new NullPointerException("The value model must not be null.");
		final ValueModel textModel = SWTBindings.createCommitOnFocusLostModel(valueModel, longText);
		final ModifyListener componentListener[] = new ModifyListener[1];
		final PropertyChangeListener modelListener = new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				// The cast requires the model to hold Long values or null; any other type throws
				// ClassCastException.
				Long l = (Long)evt.getNewValue();
				
				longText.removeModifyListener(componentListener[0]);
				longText.setText(l != null ? l.toString() : "");
				longText.addModifyListener(componentListener[0]);
			}
		};
		valueModel.addValueChangeListener(modelListener);
		// The text is set before the modify listener is attached, so the initial value is not
		// written back to the model.
		longText.setText(valueModel.getValue() != null ? valueModel.getValue().toString() : "");//set initial value
		componentListener[0] = new ModifyListener(){
			public void modifyText(ModifyEvent e) {
				// The same fallback applies: empty or unparsable text gives null or 0L.
				// "9223372036854775808" is one more than Long.MAX_VALUE, so Long.valueOf fails and
				// the fallback is written.
				Object o = nullable ? null:new Long(0L);
				String text = longText.getText();
				if(! text.equals("")){
					try{
						o = Long.valueOf(text);
					}catch(Exception err){
						err.printStackTrace();//Bad long value
					}
				}
				valueModel.removeValueChangeListener(modelListener);
				textModel.setValue(o);		
				valueModel.addValueChangeListener(modelListener);
			}
		};
		longText.addModifyListener(componentListener[0]);
		Listener verifyListener = new Listener () { //Limit input to '0-9'
			public void handleEvent (Event e) {
				String text = e.text;
				char [] chars = new char [text.length ()];
				text.getChars (0, chars.length, chars, 0);
				for (int i=0; i<chars.length; i++) {
					if (('0' <= chars [i]) && (chars [i] <= '9'))continue;
					e.doit = false;
					return;
				}
			}
		};
		longText.addListener (SWT.Verify, verifyListener);
		
		DisposeListener disposeListener = new DisposeListener() { //Cleanup listeners when disposed
	        public void widgetDisposed(DisposeEvent e) {
	        	longText.removeDisposeListener(this);
	        	longText.removeListener(SWT.Verify, verifyListener);
	        	longText.removeModifyListener(componentListener[0]);
	            valueModel.removeValueChangeListener(modelListener);
	        }
	    };
	    longText.addDisposeListener(disposeListener);
	    longText.setData(SWTBindings.DISPOSE_LISTENER_DATA_KEY, disposeListener);
		return longText;
	}

	public static Text createDoubleField(
			Composite parent,
            final ValueModel valueModel){
		// The default-locale NumberFormat is cast to DecimalFormat; a locale whose instance is not
		// a DecimalFormat makes this cast throw ClassCastException.
		return createDoubleField(parent, valueModel, (DecimalFormat)DecimalFormat.getInstance());
	}
	public static Text createDoubleField(
			Composite parent,
            final ValueModel valueModel,
			final DecimalFormat decimalFormat){
		return createDoubleField(parent, valueModel, decimalFormat, SWT.SINGLE|SWT.BORDER);
	}
	public static Text createDoubleField(
			Composite parent,
            final ValueModel valueModel,
			final DecimalFormat decimalFormat,
			int type){
		return createDoubleField(parent, valueModel, decimalFormat, type, false);
	}
	public static Text createDoubleField(
			Composite parent,
            final ValueModel valueModel,
			final DecimalFormat decimalFormat,
			int type,
			final boolean nullable){
		return createDoubleField(parent, valueModel, decimalFormat, type, nullable, true);
	}
	public static Text createDoubleField(
			Composite parent,
            final ValueModel valueModel,
			final DecimalFormat decimalFormat,
			int type,
			final boolean nullable,
			final boolean commitOnFocus){
		
		// The separator is read once here; later changes to the format's symbols are not seen by
		// the verify listener.
		final char decimalSeparator= decimalFormat.getDecimalFormatSymbols().getDecimalSeparator();
		final Text doubleText = new Text(parent, type | SWT.SINGLE | SWT.BORDER);
		if(valueModel == null)
			throw new NullPointerException("The value model must not be null.");
		// With commitOnFocus false, every accepted keystroke is written straight into valueModel.
		final ValueModel textModel = commitOnFocus ? SWTBindings.createCommitOnFocusLostModel(valueModel, doubleText) : valueModel;
		
		final ModifyListener componentListener[] = new ModifyListener[1];
		final Listener verifyListener[] = new Listener[1];
		
		final PropertyChangeListener modelListener = new PropertyChangeListener()//Listen model modified value
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				// The cast requires the model to hold Double values or null.
				Double value = (Double)evt.getNewValue();
				doubleText.removeModifyListener(componentListener[0]);				
				// The format's text may hold a grouping separator, which the verify listener refuses.
				doubleText.removeListener(SWT.Verify, verifyListener[0]);
				doubleText.setText(value != null ? decimalFormat.format(value) : "");
				doubleText.addListener(SWT.Verify, verifyListener[0]);
				doubleText.addModifyListener(componentListener[0]);
			}
		};
		// The initial text is set before both the modify and verify listeners exist. Grouping
		// separators from the format are therefore kept, and nothing is written back.
		doubleText.setText(valueModel.getValue() != null ? decimalFormat.format(valueModel.getValue()) : "");//Set initial value
		valueModel.addValueChangeListener(modelListener);

		componentListener[0] = new ModifyListener(){//Listen component modified value
			public void modifyText(ModifyEvent e) {	
				// Empty or unparsable text writes null when nullable and 0.0 otherwise. With ','
				// as separator, "1,5" parses to 1.5, while a lone "," raises ParseException and
				// gives the fallback.
				Object o = nullable ? null : new Double(0.0);
				String text = doubleText.getText();
				if(! "".equals(text)){
					try{
						text.replace('.', decimalSeparator);
						o = new Double(decimalFormat.parse(text).doubleValue());
					}catch(Exception err){
						err.printStackTrace();//Bad double value
					}
				}
					valueModel.removeValueChangeListener(modelListener);			
					textModel.setValue(o);
					valueModel.addValueChangeListener(modelListener);
			}
		};
		doubleText.addModifyListener(componentListener[0]);
		
		verifyListener[0] = new Listener () { //Allow only '0-9' and decimalSeparator
			public void handleEvent (Event e) {
				String text = e.text;
				char [] chars = new char [text.length ()];
				text.getChars (0, chars.length, chars, 0);
				for (int i=0; i<chars.length; i++) {
					if (('0' <= chars [i]) && (chars [i] <= '9'))continue;
					// The separator is accepted only while the text that stays (outside the replaced
					// range) has none. With ',' as separator, "1,5" can be typed but "1,5,2" cannot.
					String kept = doubleText.getText().substring(0, e.start) + doubleText.getText().substring(e.end);
					if ((chars [i] == decimalSeparator) && (kept.indexOf(decimalSeparator) == -1))continue;
					e.doit = false;
					return;		
				}
			}
		};

		doubleText.addListener (SWT.Verify, verifyListener[0]);
		
		DisposeListener disposeListener = new DisposeListener() { //Cleanup listeners when disposed
	        public void widgetDisposed(DisposeEvent e) {
	        	doubleText.removeDisposeListener(this);
	        	doubleText.removeListener(SWT.Verify, verifyListener[0]);
	        	doubleText.removeModifyListener(componentListener[0]);
	            valueModel.removeValueChangeListener(modelListener);
	        }
	    };
	    doubleText.addDisposeListener(disposeListener);
	    doubleText.setData(SWTBindings.DISPOSE_LISTENER_DATA_KEY, disposeListener);

		return doubleText;
	} 
	
    /**
     * SWT.READ_ONLY limits the user to the listed items. The ComboAdapter is built with the combo
     * and the SelectionInList and is not kept in a variable here.
     */
    public static Combo createCombo(
            Composite parent,
            SelectionInList valueModel){
        Combo combo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
        new ComboAdapter(combo, valueModel);
		return combo;
    }

    private static ValueModel createStringConverter(ValueModel subject, Format format)
    {
        return new StringConverter(subject, format);
    }
    
	/**
	 * Converts between a subject value and its text through a java.text.Format. Reading formats
	 * the subject value; writing parses a string and stores the result in the subject.
	 */
	public static class StringConverter extends AbstractConverter
	{
	    private final Format format;

	    private StringConverter(ValueModel subject, Format format)
	    {
	        super(subject);

	        if (format == null)
	        {
	            throw new NullPointerException("The format must not be null.");
	        }
	        this.format = format;
	    }

	    public Object convertFromSubject(Object subjectValue)
	    {
	        // NumberFormat and DateFormat cannot format null, so null becomes an empty string.
	        // Other formats receive null as is.
	        if (subjectValue == null && (format instanceof NumberFormat || format instanceof DateFormat))
	        {
	            return "";
	        }
	        else if (format instanceof MessageFormat && !(subjectValue instanceof Object[]))
	        {
	            return format.format(new Object[]{subjectValue});
	        }
	        else
	        {
	            return format.format(subjectValue);
	        }
	    }

	    /**
	     * For a MessageFormat only the first parsed argument is stored: "5 kg" with pattern "{0}
	     * kg" stores the string "5". value must be a String; otherwise the cast throws
	     * ClassCastException, which is not caught.
	     */
	    public void setValue(Object value)
	    {
	        try
	        {
	            if (format instanceof MessageFormat)
	            {
	                subject.setValue(((Object[])format.parseObject((String)value))[0]);
	            }
	            else
	            {
	                subject.setValue(format.parseObject((String)value));
	            }
	        }
	        catch (ParseException e)
	        {
	            // Must not update the subject in this case.
	        }
	    }
	}
}
