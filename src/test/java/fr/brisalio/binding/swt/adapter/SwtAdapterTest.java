/*
 * Checks the SWT adapters that SWTComponentFactory, SWTBindings and the list, table and
 * styled-text adapters build over JGoodies value models. These cover text fields that write on
 * each change or only on focus loss, password, check box and radio buttons, and labels with a null
 * text, a format or an image. They also cover links, date and number fields that filter input and
 * parse on focus loss, styled text that maps simple markup to style ranges and back, unbinding,
 * and combo, list and table widgets that follow a SelectionInList. Since setting widget state in
 * SWT sends no events, tests fire the events a user action would cause.
 */
package fr.brisalio.binding.swt.adapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jgoodies.binding.list.ArrayListModel;
import com.jgoodies.binding.list.SelectionInList;
import com.jgoodies.binding.value.ValueHolder;

import fr.brisalio.binding.Person;
import fr.brisalio.binding.SwtTestCase;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.swing.ListModel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

public class SwtAdapterTest extends SwtTestCase {

    @Test
    public void textFieldIsBoundBothWaysOrOnFocusLost() {
        ValueHolder model = new ValueHolder("one");
        // With false as the last argument, the test expects each text change to reach the model at
        // once, while the text area below writes only on focus loss.
        Text text = SWTComponentFactory.createText(shell, model, SWT.BORDER, false);
        assertEquals("one", text.getText());
        text.setText("two");
        assertEquals("two", model.getValue());
        model.setValue("three");
        assertEquals("three", text.getText());

        ValueHolder buffered = new ValueHolder("a");
        Text area = SWTComponentFactory.createTextArea(shell, buffered);
        area.setText("b");
        // Until focus leaves the area, the model still holds the old value.
        assertEquals("a", buffered.getValue());
        focusOut(area);
        assertEquals("b", buffered.getValue());
    }

    @Test
    public void passwordFieldIsMaskedAndBound() {
        ValueHolder model = new ValueHolder("secret");
        // The field masks its text with '*' and, like the area, commits on focus loss.
        Text password = SWTComponentFactory.createPasswordField(shell, model);
        assertEquals('*', password.getEchoChar());
        assertEquals("secret", password.getText());
        password.setText("other");
        focusOut(password);
        assertEquals("other", model.getValue());
    }

    @Test
    public void checkBoxIsBoundBothWays() {
        ValueHolder model = new ValueHolder(Boolean.TRUE);
        Button check = SWTComponentFactory.createCheckBox(shell, model, "Active");
        assertTrue(check.getSelection());
        model.setValue(Boolean.FALSE);
        assertFalse(check.getSelection());
        check.setSelection(true);
        // setSelection sends no event in SWT, so Selection is fired for the adapter to write back.
        fire(check, SWT.Selection);
        assertEquals(Boolean.TRUE, model.getValue());
        // a change made on another thread reaches the button, which still writes back afterwards
        runInBackground(new Runnable() {
            public void run() {
                model.setValue(Boolean.FALSE);
            }
        });
        assertFalse(check.getSelection());
        check.setSelection(true);
        fire(check, SWT.Selection);
        assertEquals(Boolean.TRUE, model.getValue());
    }

    @Test
    public void radiosShareOneModel() {
        ValueHolder model = new ValueHolder("a");
        // Both radios share one model. Each one writes its own value when selected, and each is
        // selected only while the model holds that value.
        Button a = SWTComponentFactory.createRadio(shell, model, "a", "A");
        Button b = SWTComponentFactory.createRadio(shell, model, "b", "B");
        assertTrue(a.getSelection());
        b.setSelection(true);
        fire(b, SWT.Selection);
        assertEquals("b", model.getValue());
        // SWT does not deselect sibling radios when code sets a selection, so a's deselection here
        // comes from the adapter reacting to the model change.
        assertFalse(a.getSelection());
        model.setValue("a");
        assertTrue(a.getSelection());
        assertFalse(b.getSelection());
    }

    @Test
    public void labelShowsTextNullTextFormattedValueAndImage() {
        ValueHolder model = new ValueHolder("x");
        // The third argument is the text shown while the model holds null. An Image value is shown
        // as the label's image instead.
        Label label = SWTComponentFactory.createLabel(shell, model, "none");
        assertEquals("x", label.getText());
        model.setValue(null);
        assertEquals("none", label.getText());
        Image image = new Image(shell.getDisplay(), 4, 4);
        model.setValue(image);
        assertSame(image, label.getImage());
        image.dispose();

        ValueHolder amount = new ValueHolder(Double.valueOf(1234.5));
        // US symbols make the expected text independent of the default locale: 1234.5 becomes
        // 1,234.50 and 2 becomes 2.00.
        DecimalFormat format = new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.US));
        Label formatted = SWTComponentFactory.createLabel(shell, amount, format, SWT.NONE);
        assertEquals("1,234.50", formatted.getText());
        amount.setValue(Double.valueOf(2));
        assertEquals("2.00", formatted.getText());
    }

    @Test
    public void linkShowsTheModelUrl() {
        ValueHolder model = new ValueHolder("x");
        // The link wraps the model value in an anchor whose href and text are both that value.
        Link link = SWTComponentFactory.createLink(shell, model);
        assertEquals("<a href=\"x\">x</a>", link.getText());
        model.setValue("y");
        assertEquals("<a href=\"y\">y</a>", link.getText());
    }

    @Test
    public void dateFieldParsesFrenchDatesAndRefusesOtherCharacters() {
        ValueHolder model = new ValueHolder(null);
        // The field parses day/month/two-digit-year text on focus loss, and the calendar asserts
        // show the two-digit year expanded to four digits.
        Text date = SWTComponentFactory.createDateField(shell, model);
        date.setText("17/12/26");
        focusOut(date);
        Calendar calendar = new GregorianCalendar();
        calendar.setTime((Date) model.getValue());
        assertEquals(17, calendar.get(Calendar.DAY_OF_MONTH));
        assertEquals(Calendar.DECEMBER, calendar.get(Calendar.MONTH));
        assertEquals(2026, calendar.get(Calendar.YEAR));
        // The '-' is a character the field refuses, so the whole setText is rejected and the
        // previous text stays.
        date.setText("17-12");
        assertEquals("17/12/26", date.getText());
    }

    @Test
    public void dateFieldWithAFormatShowsAndParsesThroughIt() throws Exception {
        // With an explicit format the field shows and parses four-digit years through it, and a
        // null model value empties the field.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        ValueHolder model = new ValueHolder(format.parse("17/12/2026"));
        Text date = SWTComponentFactory.createDateField(shell, model, format);
        assertEquals("17/12/2026", date.getText());
        date.setText("01/02/2027");
        focusOut(date);
        assertEquals(format.parse("01/02/2027"), model.getValue());
        model.setValue(null);
        assertEquals("", date.getText());
    }

    @Test
    public void integerAndLongFieldsTakeDigitsOnly() {
        ValueHolder model = new ValueHolder(Integer.valueOf(7));
        Text integer = SWTComponentFactory.createIntegerField(shell, model);
        assertEquals("7", integer.getText());
        integer.setText("42");
        focusOut(integer);
        assertEquals(Integer.valueOf(42), model.getValue());
        // A letter makes the whole setText rejected, so the field keeps 42.
        integer.setText("4a");
        assertEquals("42", integer.getText());
        // Without the nullable flag, empty text commits 0; the field built with true below commits
        // null instead.
        integer.setText("");
        focusOut(integer);
        assertEquals(Integer.valueOf(0), model.getValue());

        ValueHolder nullable = new ValueHolder(Integer.valueOf(1));
        Text nullableInteger = SWTComponentFactory.createIntegerField(shell, nullable, true);
        nullableInteger.setText("");
        focusOut(nullableInteger);
        assertNull(nullable.getValue());

        ValueHolder longModel = new ValueHolder(Long.valueOf(5));
        // The long field writes Long values, and its true flag lets empty text commit null.
        Text longField = SWTComponentFactory.createLongField(shell, longModel, true);
        longField.setText("42");
        focusOut(longField);
        assertEquals(Long.valueOf(42), longModel.getValue());
        longModel.setValue(Long.valueOf(8));
        assertEquals("8", longField.getText());
        longField.setText("");
        focusOut(longField);
        assertNull(longModel.getValue());
    }

    @Test
    public void doubleFieldFormatsParsesAndKeepsOneSeparator() {
        ValueHolder model = new ValueHolder(Double.valueOf(2.25));
        // French symbols use a comma as the decimal mark, so 2.25 shows as 2,25. For 1234.5, the
        // expected text is the format's own output rather than a literal.
        DecimalFormat format = new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.FRANCE));
        Text field = SWTComponentFactory.createDoubleField(shell, model, format);
        assertEquals("2,25", field.getText());
        model.setValue(Double.valueOf(1234.5));
        assertEquals(format.format(1234.5), field.getText());
        field.setText("4,75");
        focusOut(field);
        assertEquals(Double.valueOf(4.75), model.getValue());
        field.setSelection(field.getCharCount());
        // A second comma is refused, since a number keeps one decimal mark. Replacing the first
        // four characters with text holding one comma is allowed and gives 1,5.
        field.insert(",");
        assertEquals("4,75", field.getText());
        field.setSelection(0, 4);
        field.insert("1,5");
        assertEquals("1,5", field.getText());

        ValueHolder nullable = new ValueHolder(Double.valueOf(1));
        // This form adds a style and the nullable flag, so empty text commits null.
        Text nullableField = SWTComponentFactory.createDoubleField(shell, nullable, format, SWT.NONE, true);
        nullableField.setText("");
        focusOut(nullableField);
        assertNull(nullable.getValue());
    }

    @Test
    public void styledTextShowsAndWritesBackMarkup() {
        // Tags become style ranges, <br/> becomes a CRLF line break, &amp; becomes a plain &, and
        // accented characters pass through unchanged.
        ValueHolder model = new ValueHolder("a <b>bold</b> and <i>it</i><br/>next &amp; more été");
        StyledText styled = SWTComponentFactory.createStyleText(shell, model, SWT.MULTI, false);
        assertEquals("a bold and it\r\nnext & more été", styled.getText());
        StyleRange[] ranges = styled.getStyleRanges();
        assertEquals(2, ranges.length);
        assertEquals(SWT.BOLD, ranges[0].fontStyle);
        // StyledText.getText takes an inclusive end, hence the minus one.
        assertEquals("bold", styled.getText(ranges[0].start, ranges[0].start + ranges[0].length - 1));
        assertEquals(SWT.ITALIC, ranges[1].fontStyle);
        assertEquals("it", styled.getText(ranges[1].start, ranges[1].start + ranges[1].length - 1));

        // An edit writes the whole value back as markup and keeps the existing tags; adding a
        // style range adds the matching tag.
        styled.replaceTextRange(0, 1, "A");
        assertEquals("A <b>bold</b> and <i>it</i><br/>next &amp; more été", model.getValue());
        styled.setStyleRange(new StyleRange(0, 1, null, null, SWT.ITALIC));
        assertEquals("<i>A</i> <b>bold</b> and <i>it</i><br/>next &amp; more été", model.getValue());

        // &lt; decodes to <, and the single bold range is the only one left.
        model.setValue("<b>x</b> &lt; y");
        assertEquals("x < y", styled.getText());
        assertEquals(1, styled.getStyleRanges().length);

        // bold text around an italic part keeps its own range
        model.setValue("<b>ab<i>cd</i>ef</b>");
        ranges = styled.getStyleRanges();
        // Bold ab, bold-italic cd and bold ef give three ranges, and the last starts at 4, after
        // ab and cd.
        assertEquals(3, ranges.length);
        assertEquals(SWT.BOLD, ranges[0].fontStyle);
        assertEquals(2, ranges[0].length);
        assertEquals(SWT.BOLD | SWT.ITALIC, ranges[1].fontStyle);
        assertEquals(SWT.BOLD, ranges[2].fontStyle);
        assertEquals(4, ranges[2].start);

        // a value that is not well-formed markup is shown as it is and kept by the next edit
        model.setValue("a & b");
        assertEquals("a & b", styled.getText());
        styled.replaceTextRange(0, 1, "A");
        // On write-back the raw & is escaped to &amp;.
        assertEquals("A &amp; b", model.getValue());

        // once unadapted, a style change no longer reaches the model
        ExtendedStyledText extended = new ExtendedStyledText(shell, SWT.NONE);
        new StyledTextAdapter(extended, model).unadapt();
        extended.setText("zz");
        extended.setStyleRange(new StyleRange(0, 1, null, null, SWT.BOLD));
        assertEquals("A &amp; b", model.getValue());
    }

    @Test
    public void unbindFreesTheControl() {
        ValueHolder model = new ValueHolder("a");
        Label label = SWTComponentFactory.createLabel(shell, model);
        // isBinded tells whether the control already has a binding. Binding it again throws
        // IllegalArgumentException, so unbind must come first.
        assertTrue(SWTBindings.isBinded(label));
        try {
            SWTBindings.bind(label, model);
            fail("a bound control is bound again");
        } catch (IllegalArgumentException expected) {
        }
        SWTBindings.unbind(label);
        assertFalse(SWTBindings.isBinded(label));
        // After unbind, model changes no longer reach the label, and the label can then be bound
        // to another model.
        model.setValue("b");
        assertEquals("a", label.getText());
        SWTBindings.bind(label, new ValueHolder("c"));
        assertEquals("c", label.getText());

        Text text = SWTComponentFactory.createTextField(shell, model);
        // An unbound text field no longer writes back on focus loss, so the model keeps b.
        SWTBindings.unbind(text);
        text.setText("typed");
        focusOut(text);
        assertEquals("b", model.getValue());
    }

    @Test
    public void comboAndListWidgetFollowTheListAndTheSelection() {
        ArrayListModel list = new ArrayListModel(Arrays.asList(new String[] {"one", "two"}));
        SelectionInList selection = new SelectionInList((ListModel) list);
        Combo combo = SWTComponentFactory.createCombo(shell, selection);
        // ListAdapter builds its own List widget on the shell, bound to the same selection as the
        // combo.
        org.eclipse.swt.widgets.List widget = new ListAdapter(shell, selection).getList();
        assertArrayEquals(new String[] {"one", "two"}, combo.getItems());
        list.add("three");
        list.remove(0);
        // Add, remove and set each reach both widgets: one,two becomes one,two,three, then
        // two,three, then deux,three.
        list.set(0, "deux");
        assertArrayEquals(new String[] {"deux", "three"}, combo.getItems());
        assertArrayEquals(new String[] {"deux", "three"}, widget.getItems());
        // Selecting by element finds its index, 1, in both widgets.
        selection.setSelection("three");
        assertEquals(1, combo.getSelectionIndex());
        assertEquals(1, widget.getSelectionIndex());
        combo.select(0);
        fire(combo, SWT.Selection);
        assertEquals("deux", selection.getSelection());
        widget.setSelection(1);
        fire(widget, SWT.Selection);
        assertEquals("three", selection.getSelection());

        selection.setList(Arrays.asList(new String[] {"x", "y", "z"}));
        assertArrayEquals(new String[] {"x", "y", "z"}, combo.getItems());
        assertArrayEquals(new String[] {"x", "y", "z"}, widget.getItems());
    }

    @Test
    public void tableShowsOneColumnPerPropertyAndFollowsTheSelection() {
        Person ann = new Person("Ann", 30);
        Person bob = new Person("Bob", 40);
        ArrayListModel list = new ArrayListModel(Arrays.asList(new Person[] {ann, bob}));
        SelectionInList selection = new SelectionInList((ListModel) list);
        // A LinkedHashMap keeps insertion order, so the columns come out Name then Age; its keys
        // are titles and its values property names.
        Map columns = new LinkedHashMap();
        columns.put("Name", "name");
        columns.put("Age", "age");
        Table table = new TableAdapter(shell, selection, columns).getTable();
        assertEquals(2, table.getColumnCount());
        assertEquals("Age", table.getColumn(1).getText());
        assertEquals(2, table.getItemCount());
        assertEquals("Bob", table.getItem(1).getText(0));
        assertEquals("40", table.getItem(1).getText(1));

        // With two rows selected, the model takes the first one. A model selection then leaves
        // only its own row selected in the table.
        table.setSelection(new int[] {0, 1});
        fire(table, SWT.Selection);
        assertSame(ann, selection.getSelection());
        selection.setSelection(bob);
        assertArrayEquals(new int[] {1}, table.getSelectionIndices());

        list.add(new Person("Cy", 9));
        assertEquals("Cy", table.getItem(2).getText(0));
        // Setting an element replaces its row's text, and removing an element drops its row.
        list.set(0, new Person("Dan", 50));
        assertEquals("Dan", table.getItem(0).getText(0));
        list.remove(0);
        assertEquals(2, table.getItemCount());
    }

    @Test
    public void tableColumnsCanBeReplaced() {
        SelectionInList selection = new SelectionInList((ListModel) new ArrayListModel(Arrays.asList(new Person[] {new Person("Ann", 30)})));
        // Columns can also be given as title/property pairs. setColumns replaces them all, so Age
        // becomes column 0 and the row count stays one.
        TableAdapter adapter = new TableAdapter(new Table(shell, SWT.SINGLE), selection, new String[][] {{"Name", "name"}});
        adapter.setColumns(new String[][] {{"Age", "age"}, {"Name", "name"}});
        assertEquals(2, adapter.getTable().getColumnCount());
        assertEquals("30", adapter.getTable().getItem(0).getText(0));
        assertEquals(1, adapter.getTable().getItemCount());
    }
}
