/*
 * Tests OneWayPropertyConnector and ProxyMap. OneWayPropertyConnector copies a named property from
 * a source bean to a target bean or SWT widget whenever the source fires a change. ProxyMap backs
 * a dynamic proxy of an interface: it stores property values, answers getters, and fires
 * PropertyChangeEvents to listeners added through the proxy.
 */
package fr.brisalio.binding.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import fr.brisalio.binding.Person;
import fr.brisalio.binding.SwtTestCase;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Label;
import org.junit.Test;

public class BeanUtilitiesTest extends SwtTestCase {

    @Test
    public void connectorCopiesTheSourceUntilReleased() {
        Person source = new Person("Ann", 30);
        Person target = new Person("Bob", 40);
        OneWayPropertyConnector connector = new OneWayPropertyConnector(source, "name", target, "name");
        source.setName("Cy");
        assertEquals("Cy", target.getName());
        target.setName("Dan");
        connector.updateTarget();
        // Edits to the target are not pushed back. updateTarget copies the source value again,
        // overwriting "Dan".
        assertEquals("Cy", target.getName());
        connector.release();
        source.setName("Eve");
        // After release, source changes no longer reach the target.
        assertEquals("Cy", target.getName());
    }

    @Test
    public void connectorToAWidgetIsReleasedWhenTheWidgetIsDisposed() {
        Person source = new Person("Ann", 30);
        Label label = new Label(shell, SWT.NONE);
        new OneWayPropertyConnector(source, "name", label, "text");
        source.setName("Cy");
        assertEquals("Cy", label.getText());
        label.dispose();
        // Setting the text of a disposed SWT widget throws, so this passes only if disposal
        // detached the connector.
        source.setName("Dan");
    }

    @Test(expected = IllegalArgumentException.class)
    public void connectorRefusesAReadOnlyTarget() {
        // Label offers getDisplay but no setter, so "display" cannot be written and the
        // constructor refuses it.
        new OneWayPropertyConnector(new Person("Ann", 30), "name", new Label(shell, SWT.NONE), "display");
    }

    /**
     * Only ever implemented through a ProxyMap proxy, which derives property names from the get,
     * is and set method names.
     */
    public interface Named {
        String getName();

        int getAge();

        boolean isActive();

        void setActive(boolean active);

        void setName(String name);

        void addPropertyChangeListener(PropertyChangeListener listener);
    }

    @Test
    public void proxyMapStoresValuesAndFiresChanges() {
        Named named = (Named) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {Named.class}, new ProxyMap());
        final List events = new ArrayList();
        named.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                events.add(evt);
            }
        });
        named.setName("Ann");
        assertEquals("Ann", named.getName());
        assertEquals(1, events.size());
        PropertyChangeEvent event = (PropertyChangeEvent) events.get(0);
        assertEquals("name", event.getPropertyName());
        assertEquals("Ann", event.getNewValue());
        // The event's source is the proxy the caller holds, not the ProxyMap handler.
        assertSame(named, event.getSource());

        // primitive getters read a default until set, is-getters read their property, and the
        // proxy equals itself
        assertEquals(0, named.getAge());
        // An is-getter reads the same "active" property that setActive writes, and it reads false
        // before any set.
        assertFalse(named.isActive());
        named.setActive(true);
        assertTrue(named.isActive());
        // equals on the proxy goes through the handler, which must report the proxy equal to
        // itself.
        assertTrue(named.equals(named));
    }
}
