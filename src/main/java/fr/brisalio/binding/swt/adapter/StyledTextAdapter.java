package fr.brisalio.binding.swt.adapter;

import com.jgoodies.binding.value.ValueModel;

import fr.brisalio.binding.util.HtmlDecoder;
import fr.brisalio.binding.util.HtmlEncoder;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ExtendedModifyEvent;
import org.eclipse.swt.custom.ExtendedModifyListener;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * An adapter class that adapts a <code> StyledText </code> component
 *  to a <code> ValueModel </code>. It is able to syncronize the text displayed
 *  in the component with the <code> ValueModel </code>, and inversely its value
 *  with the text of the component. It supports a simple XHTML notation.
 *  <br>
 * When going from Model to Component, it transforms the textual content interpreting
 *  the basic XHTML notation ie :
 * <li> &lt;b &gt;	&lt;/b &gt;	will produce a <b> text </b>
 * <li> &lt;i &gt;	&lt;/i &gt;	will produce a <i> text </i>
 * <li> &lt;br /&gt;	will produce a \r\n (new line)
 * 
 * <br>
 * When going from Component to Model, it transforms the component text to HTML notation 
 *  but only with the following features :
 * <li> bold
 * <li> italic
 * <li> new line
 * @see com.jgoodies.binding.value.ValueModel
 * @see org.eclipse.swt.custom.StyledText
 * @see ExtendedStyledText
 */
public class StyledTextAdapter {
	// HTML Notation
	private static String HTML_BR = "<br/>";
	private static String HTML_BOLD_BEGIN = "<b>";
	private static String HTML_BOLD_END = "</b>";
	private static String HTML_ITALIC_BEGIN = "<i>";
	private static String HTML_ITALIC_END = "</i>";
	
	/** The component. */
	private StyledText _textComponent;

	/** The model managing the value manipulated by the component. */
	private ValueModel _valueModel;


	/**
	 * Inner class to store an HTML representationn of the Component or the Model. 
	 * This represents the way the text is styled. This class is constructed of
	 * an HTML text, and an array of <code> StyleRange </code>.<br>
	 * It contains also a <code> List </code> of <code> StyledRange </code> that 
	 * will be converted to an array. This is typically the way StyledText uses to 
	 * style text. @see org.eclipse.swt.custom.StyledText
	 * @see org.eclipse.swt.custom.StyleRange
	 */
	private class HTMLRepresentation {
		/** A string containing the text */
		String _text;
		/** a list containing <code> StyleRange </code> tags*/
		StyleRange[] _ranges;

		/**
		 * Constructor 
		 * The list <code> ranges </code> will be converted to an array
		 * @param ranges		list containing tags where the text will be formatted
		 * @param buf		string containing the text
		 */
		public HTMLRepresentation(List ranges, StringBuffer buf) {
			_ranges = new StyleRange[ranges.size()];
			_ranges = (StyleRange[]) ranges.toArray(_ranges);
			_text = buf.toString();
		}

		/**
		 * Returns the text 
		 * @return java.lang.String
		 */
		public String getText() {
			return _text;
		}

		/**
		 * Returns an Array of <code> StyleRange </code> to be applied to the text
		 * @return an array containing <code> StyleRange </code> tags
		 */
		public StyleRange[] getStyledRanges() {
			return _ranges;
		}
	}

	/**
	 * Listener class for Text events. When text is extended, this class is called in order to
	 *  synchronize the model with component value.
	 */
	private ExtendedModifyListener _componentListener = new ExtendedModifyListener() {
		// Fires on text edits only; style changes that do not alter the text arrive through the
		// style listener below.
		public void modifyText(ExtendedModifyEvent e) {
			update() ;
		}
	};

	/**
	 * Listener class for Style Modification events. When the style changes, this class is called in order to
	 *  synchronize the model with component value.
	 * @see ExtendedStyledText
	 */
	private StyleModifyListener _componentStyleListener = new StyleModifyListener(){

		/**
		 * Called when the style of the widget has changed
		 */
		public void modifiedStyle() {
			update() ;
			
		}
		
	} ;

	/**
	 * Update the model with the component.
	 */
	private void update() {
		 // switch counter-measure
		String text = _textComponent.getText() ;
		// Skips the write only when the model holds no value and the widget is empty, so an
		// untouched null model is not turned into an empty string.
		if (  !(_valueModel.getValue() == null || _valueModel.getValue().toString() == null) || text.length() != 0) {  
			// The model listener is detached around setValue; otherwise the change would come back
			// through propertyChange and reset the widget text and ranges in the middle of an
			// edit.
			_valueModel.removeValueChangeListener(_modelListener);
			_valueModel.setValue(convertTextToValue(_textComponent));
			_valueModel.addValueChangeListener(_modelListener);
	   }
	}
	
	/**
	 * Listener class for Model events. When value or property change is done in model, this class is called 
	 * in order to synchronize the component with the model.
	 */
	private PropertyChangeListener _modelListener = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent evt) {
			// SWT widgets throw once disposed, so a late model event detaches the adapter instead
			// of touching the widget.
			if (_textComponent.isDisposed()) { // if component is disposed, automatically unadapt
				unadapt();
			} else {
				// Detached so that setText does not fire update and write the value straight back
				// to the model.
				_textComponent.removeExtendedModifyListener(_componentListener);
				HTMLRepresentation rep = convertValueToHTMLRepresentation(evt.getNewValue());
				// The text goes in before the ranges because range offsets index into this new
				// text.
				_textComponent.setText(rep.getText());
				_textComponent.setStyleRanges(rep.getStyledRanges());
				_textComponent.addExtendedModifyListener(_componentListener);
			}
		}
	};
	
	/**
	 * Default Constructor 
	 * Create a new StyledTextAdapter object.
	 * @param textComponent StyledText component
	 * @param valueModel ValueModel
	 */
	public StyledTextAdapter(StyledText textComponent, ValueModel valueModel) {
		
		_textComponent = textComponent;
		_valueModel = valueModel;

		// The initial model value is pushed before any listener is attached, so this first setText
		// is not written back to the model.
		HTMLRepresentation rep = convertValueToHTMLRepresentation(valueModel.getValue());
		_textComponent.setText(rep.getText());
		_textComponent.setStyleRanges(rep.getStyledRanges());

		_valueModel.addValueChangeListener(_modelListener);
		_textComponent.addExtendedModifyListener(_componentListener);
		
		// Only an ExtendedStyledText reports style changes; with a plain StyledText the model
		// follows text edits only.
		if ( _textComponent instanceof ExtendedStyledText ) {
			((ExtendedStyledText) _textComponent).addStyleModificationListener(_componentStyleListener)  ;
		}
		// Listener on StyledText - for automatic unadapt()
		DisposeListener disposeListener = new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				unadapt();
			}
		};
		_textComponent.addDisposeListener(disposeListener);
		
		// Keeps the dispose listener on the widget under this key so it can be found again through
		// getData.
		_textComponent.setData( SWTBindings.DISPOSE_LISTENER_DATA_KEY, disposeListener  );
	}

	
	/**
	 * When going from Component to Model, we transforms the component text to HTML notation
	 * @param text StyledText component
	 * @return Object the new value 
	 */
	private Object convertTextToValue(StyledText text) { // text NORMAL --> HTML
		// Walks the widget's style ranges in order. Gaps between ranges are encoded as plain text
		// and each range is wrapped in its tags, e.g. "ab cd" with a bold range at start 3, length
		// 2 gives "ab <b>cd</b>".
		String result = "";
		StyleRange[] ranges = text.getStyleRanges();
		int len = text.getCharCount();

		int cursor = 0;
		int i = 0;
		// Boucle principale
		while (cursor < len) {
			if (i < ranges.length) {
				StyleRange range = ranges[i];
				if (range.start > cursor) {
					// StyledText.getText(start, end) includes end, hence range.start - 1.
					String currentText = text.getText(cursor, range.start - 1);
					result = result + encode(currentText);
					cursor = range.start;
				} else if (range.start == cursor) {
					result = result + transform(text, range);
					cursor = cursor + range.length;
					i++;
				}
			} else { 
				// Once no ranges are left, the rest of the text up to len - 1 is plain.
				result = result + encode(text.getText(cursor, len - 1)); // Fin du texte
				cursor = len;
			}
		}
		// on remplace les \r\n par un br
		result = result.replaceAll("\r\n", HTML_BR);
		
		// Only \r\n pairs have become <br/>; a lone \n stays in the value as it is.
		return result;
	}

	/**
	 * Utility method to add encoding (bold or italic) to a <code> StyleRange </code>
	 * @param text StyledText component
	 * @param range StyleRange
	 * @return  Object the new value
	 */
	private String transform(StyledText text, StyleRange range) {
		String begin = "";
		String end = "";

		int style = range.fontStyle;

		// End tags are prepended while begin tags are appended, so they close in reverse order:
		// bold+italic gives "<b><i>text</i></b>".
		if ((style & SWT.BOLD) != 0) {
			begin = begin + HTML_BOLD_BEGIN;
			end = HTML_BOLD_END + end;
		}

		if ((style & SWT.ITALIC) != 0) {
			begin = begin + HTML_ITALIC_BEGIN;
			end = HTML_ITALIC_END + end;
		}
    // Inclusive end index: start + length - 1.
    String widgetText = encode(text.getText( range.start, range.start + range.length - 1 ))  ;

    //  \r\n remplace par un br
		widgetText = widgetText.replaceAll("\r\n",HTML_BR) ;
		return begin + widgetText + end;
	}

	

	/**
	 * Method used when the model value changes (or an update property change) occurs
	 * in order to synchronise the component value with the model value.
	 * 
	 * @param value Object the new value to be set
	 * @return HTMLRepresentation the new HTMLRepresentation constructed with the new value
	 */
	private HTMLRepresentation convertValueToHTMLRepresentation(Object value) {
		// A null model value shows as empty text with no styling.
		if (value == null) {
			return  new HTMLRepresentation(new ArrayList(0), new StringBuffer(0));
		}
		try {
			//L'usine \ufffd parseur
			SAXParserFactory factory = SAXParserFactory.newInstance();
			//Le parseur proprement dit, fabriqu\ufffd \ufffd l'usine
			SAXParser parser = factory.newSAXParser();

			// Text with all tags stripped; every range offset refers to positions in this buffer.
			final StringBuffer buf = new StringBuffer(); // text without tags
			final List               ranges = new ArrayList(); // list of <b><i></i></b>

			// Gestionnaire d'\ufffdv\ufffdnements SAX
			DefaultHandler handler = new DefaultHandler() {

				// Moved at every b or i tag, where the style changes. With "<b>x<i>y</i></b>" the
				// text is "xy", with a bold range at start 0 and a bold+italic range at start 1.
				int index = 0; // Pointer to store the beginning if tags in the text of model

        int style = 0  ; // key of tags 
        int styleNumber = 0 ; // Number count of one kind of tag
        
				/**
				 * Handles the opening of b, i and br tags.
				 * 
				 * @see org.xml.sax.ContentHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
				 */
				public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
          // A nested tag first closes the range of the text styled so far by the outer tags.
          if (("i".equals(qName) || "b".equals(qName)) && styleNumber > 0 && buf.length() > index) {
            ranges.add(new StyleRange(index, buf.length() - index, null, null, style));
          }
					// Start of ITALIC
					if ("i".equals(qName)) {
            // Counts open b/i tags.
            styleNumber++ ;
						index = buf.length(); 
						style |= SWT.ITALIC;
					}
					// Start of BOLD
					else if ("b".equals(qName)) {
            styleNumber++ ;
						index = buf.length(); 
						style |= SWT.BOLD;
					// new line		
					} else if ("br".equals(qName)) {
						// Inserted as \r\n so that convertTextToValue turns it back into <br/>.
						buf.append("\r\n");
					}
					else if ("&lt;".equals(qName)) {
						buf.append("<");
					} else if ("&gt;".equals(qName)) {
						buf.append(">");
					}
				}

				/**
				 * (non-Javadoc)
				 * @see org.xml.sax.ContentHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
				 */
				public void endElement(String uri, String localName, String qName) throws SAXException {
          // End of HTML tag ? ( <b> or <i>) 
					if ("i".equals(qName) || "b".equals(qName)) {
						int endTag = buf.length();
						// Null colours leave foreground and background to the widget; only the
						// font style is set.
						if (endTag > index) {
							ranges.add(new StyleRange(index, endTag - index, null, null, style)); // add the tag
						}
            // The text after this tag keeps the style of the tags still open.
            index = endTag ;
            style &= "i".equals(qName) ? ~SWT.ITALIC : ~SWT.BOLD ;
            styleNumber-- ;
					}
				}

				/**
				 * (non-Javadoc)
				 * @see org.xml.sax.ContentHandler#characters(char[], int, int)
				 */
				public void characters(char[] ch, int start, int length) throws SAXException {
					// The parser may deliver one text run in several chunks, and entity references
					// arrive already decoded, so everything is appended in order.
					buf.append(ch, start, length); // Add the current section to the buffer
				}

			};

			// Parsing du flux en entr\ufffde
			parser.parse(
				new ByteArrayInputStream(new StringBuffer().append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append("<html>").append( value ).append("</html>").toString().getBytes("UTF-8")),
				handler);

			// Ranges are added where a b or i tag opens or closes, so they are in document order.
			return new HTMLRepresentation(ranges, buf);
		} catch (ParserConfigurationException pce) {
			System.out.println("Erreur de configuration du parseur");
			System.out.println("Lors de l'appel \ufffd newSAXParser()");
		} catch (SAXException se) {
      System.out.println(new StringBuffer().append("Erreur de parsing :").append(se.getMessage()).toString());
			System.out.println("Lors de l'appel \ufffd parse()");
		} catch (IOException ioe) {
			System.out.println("Erreur d'entr\ufffde/sortie");
			System.out.println("Lors de l'appel \ufffd parse()");
		}
		// Reached only after a parse or configuration error. The widget then shows the value as it
		// is, with no ranges, so the next edit keeps its content.
		return new HTMLRepresentation( new ArrayList(), new StringBuffer(value.toString()));
	}

	/**
	 * Utility method to HTML-encode a text
	 * @param s java.lang.String Text to be encoded
	 * @return java.lang.String Text encoded
	 */
	private String encode(String s) { return HtmlEncoder.encodeText(s); }
	
	private String decode(String s) { return HtmlDecoder.decode(s); }

	/**
	 * Removes listeners in order to break the connection between model and component
	 */
	public void unadapt() {
		_textComponent.removeExtendedModifyListener(_componentListener);
		if ( _textComponent instanceof ExtendedStyledText ) {
			((ExtendedStyledText) _textComponent).removeStyleModificationListener(_componentStyleListener)  ;
		}
		_valueModel.removeValueChangeListener(_modelListener);
	}

	/**
	 * Package-private Constructor 
	 */
	StyledTextAdapter() {
	}


}
