/*
 * Serves as the InvocationHandler behind a dynamic proxy, so that an interface of getters and
 * setters behaves like a bean backed by a HashMap keyed by property name. Setters store their
 * argument and fire a change event, while getters and is-methods read from the map. Listener add
 * and remove calls are forwarded to a lazily created PropertyChangeSupport, whose event source is
 * the proxy. One handler holds a single map and a single support, so proxies that share a handler
 * also share their values and listeners.
 */
package fr.brisalio.binding.util;

import java.beans.PropertyChangeSupport;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class ProxyMap implements InvocationHandler {

    /**
     * Keys are property names derived from method names, and a key that was never set reads as
     * null.
     */
    private Map values = new HashMap();
    private PropertyChangeSupport _support = null;

    /**
     * The prefixes are tested in order, and "set" comes first. Any method whose name starts with
     * "set" is therefore a setter: setTitle(x) stores x under "title" and returns null.
     */
    public Object invoke(Object proxy, Method method, Object[] args) {
        String methodName = method.getName();
        
        if (methodName.startsWith("set")) {
            String propertyName = getPropertyName(methodName);
            Object val = null;
            if (args != null && args.length >= 1) {
                val = args[0];
            }
            Object old = values.get (propertyName);
            values.put(propertyName, val);
            // PropertyChangeSupport skips the event when the old and new values are equal and
            // non-null, so setting the same value twice notifies only once.
            getSupport(proxy).firePropertyChange(propertyName, old, val);
            return null;
        }
        
        // isFoo() reads the same property as getFoo(). A property that was never set reads as
        // null, or as the default value of a primitive return type, such as 0 or false.
        if (methodName.startsWith("get") || methodName.startsWith("is")) {
            // For example, "isActive" is rewritten to "getActive" and then becomes "active", the
            // same key that getActive reads.
            String propertyName = getPropertyName(methodName.startsWith("is") ? "get" + methodName.substring(2) : methodName);
            Object value = values.get(propertyName);
            if (value == null && method.getReturnType().isPrimitive()) {
                // A one-element array of the primitive type is created and its element is read
                // back, which gives that type's zero value, boxed; for an int method this is 0.
                return Array.get(Array.newInstance(method.getReturnType(), 1), 0);
            }
            return value;
        }

        if ("addPropertyChangeListener".equals(methodName)) {
            try {
                // The method with the same parameter types is called, so the one-argument form
                // and the named-property form both resolve.
                Method m =
                    PropertyChangeSupport.class
                        .getMethod(
                        "addPropertyChangeListener",
                        method.getParameterTypes());
                // The forwarded call returns null for these void methods.
                return m.invoke(getSupport(proxy), args);
            } catch (Exception e) {
                System.out.println(
                    "ProxyMap.invoke() unable to invoke method:"
                        + method.getName());
                e.printStackTrace();
                return null;
            }
        }

        if ("removePropertyChangeListener".equals(methodName)) {
            try {
                Method m =
                    PropertyChangeSupport.class
                        .getMethod(
                        "removePropertyChangeListener",
                        method.getParameterTypes());
                return m.invoke(getSupport(proxy), args);
            } catch (Exception e) {
                System.out.println(
                    "ProxyMap.invoke() unable to invoke method:"
                        + method.getName());
                e.printStackTrace();
                return null;
            }
        } else {
            try {
                // Any other method, such as toString or hashCode, is answered by this handler
                // itself, not from the stored values. equals compares the proxies themselves.
                if ("equals".equals(methodName)) {
                    return Boolean.valueOf(proxy == args[0]);
                }
                // The method is called on this handler object. A method declared neither by
                // ProxyMap nor by Object makes Method.invoke throw IllegalArgumentException, which
                // is caught below, logged, and answered with null.
                return method.invoke(this, args);
            } catch (Exception e) {
                System.out.println(
                    "ProxyMap.invoke() unable to invoke method:"
                        + method.getName());
                e.printStackTrace();
                return null;
            }
        }

    }
    
    /**
     * Strips the first three characters and lowercases the next one: "setFirstName" gives
     * "FirstName" and then "firstName".
     */
    private String getPropertyName(String methodName) {
        String prop = methodName.substring(3);
        return prop.substring(0,1).toLowerCase() + prop.substring(1);
    }
    
    /**
     * The event source is fixed by the first call, so every later event reports that first proxy
     * as its source.
     */
    private PropertyChangeSupport getSupport(Object source) {
        if (_support == null) {
            _support = new PropertyChangeSupport(source);
        }
        return _support;
    }

}
