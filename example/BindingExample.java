/*
 * Builds one SWT window over a list of three Person beans. A SelectionInList tracks the chosen
 * person, and a BeanAdapter on its selection holder hands out one value model per property, so the
 * name, age and active widgets and the label all work on whichever person is selected. The combo
 * and the table viewer are bound to that same SelectionInList. Main then runs the SWT event loop
 * until the shell is disposed, and disposes the display only after that.
 */
import com.jgoodies.binding.beans.BeanAdapter;
import com.jgoodies.binding.beans.Model;
import com.jgoodies.binding.list.ArrayListModel;
import com.jgoodies.binding.list.SelectionInList;

import fr.brisalio.binding.jface.adapter.JFaceComponentFactory;
import fr.brisalio.binding.jface.utils.table.AbstractColumn;
import fr.brisalio.binding.jface.utils.table.PropertyColumn;
import fr.brisalio.binding.swt.adapter.SWTComponentFactory;

import java.util.Arrays;

import javax.swing.ListModel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * One window whose fields, combo and editable table are bound to a list of persons.
 */
public class BindingExample {

    /**
     * Each setter fires a property change carrying the old and the new value. The BeanAdapter
     * below listens for these, so the widgets bound to a property follow edits made elsewhere, for
     * example in the table.
     */
    public static class Person extends Model {
        private String name;
        private int age;
        private boolean active;

        public Person(String name, int age, boolean active) {
            this.name = name;
            this.age = age;
            this.active = active;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            String old = this.name;
            this.name = name;
            firePropertyChange("name", old, name);
        }

        public int getAge() {
            return age;
        }

        public void setAge(int age) {
            int old = this.age;
            this.age = age;
            firePropertyChange("age", old, age);
        }

        public boolean isActive() {
            return active;
        }

        public void setActive(boolean active) {
            boolean old = this.active;
            this.active = active;
            firePropertyChange("active", old, active);
        }

        /**
         * Returns the name alone, so any widget that labels an element by its string form shows
         * just the name.
         */
        public String toString() {
            return name;
        }
    }

    public static void main(String[] args) {
        ArrayListModel persons = new ArrayListModel(Arrays.asList(new Person[] {
            new Person("Alice", 34, true), new Person("Bruno", 27, false), new Person("Chloé", 45, true)}));
        // ArrayListModel is both a List and a ListModel, so the cast picks the SelectionInList
        // constructor that takes a ListModel and listens to the list's changes.
        SelectionInList selection = new SelectionInList((ListModel) persons);
        // Index 0 is selected before the adapter is built, so the fields have a bean to show when
        // the window opens.
        selection.setSelectionIndex(0);
        // The true flag makes the adapter observe the selected bean's property changes, so the
        // bound fields refresh when the table edits that bean.
        BeanAdapter selected = new BeanAdapter(selection.getSelectionHolder(), true);

        Display display = new Display();
        Shell shell = new Shell(display);
        shell.setText("Binding example");
        shell.setLayout(new GridLayout(2, false));
        new Label(shell, SWT.NONE).setText("Person");
        SWTComponentFactory.createCombo(shell, selection);
        new Label(shell, SWT.NONE).setText("Name");
        SWTComponentFactory.createTextField(shell, selected.getValueModel("name")).setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        new Label(shell, SWT.NONE).setText("Age");
        SWTComponentFactory.createIntegerField(shell, selected.getValueModel("age")).setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        new Label(shell, SWT.NONE).setText("Active");
        SWTComponentFactory.createCheckBox(shell, selected.getValueModel("active"), "");
        new Label(shell, SWT.NONE).setText("Label");
        SWTComponentFactory.createLabel(shell, selected.getValueModel("name")).setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // The GridData spans both grid columns and grows both ways, so the table takes the full
        // width and all the height that is left.
        JFaceComponentFactory.createTableViewer(shell, selection, new AbstractColumn[] {
            new PropertyColumn("Name", "name", true), new PropertyColumn("Age", "age", true),
            new PropertyColumn("Active", "active")}, true)
            .getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));

        shell.setSize(420, 360);
        shell.open();
        // The standard SWT loop dispatches events while any are queued and sleeps otherwise, until
        // the shell is closed. The display is disposed only after the shell is gone.
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        display.dispose();
    }
}
