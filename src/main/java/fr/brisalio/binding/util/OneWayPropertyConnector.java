/*
 * Copies one object's property value into another object's property whenever the source fires a
 * change event for it. The constructor checks its arguments and resolves both PropertyDescriptors
 * once through BeanUtils. It rejects a read-only target, then registers an inner listener through
 * the source's own addPropertyChangeListener method, found by reflection. Each matching event then
 * runs through getValue and setValue, which call the getter and setter by reflection and wrap any
 * failure in a PropertyAccessException. No value is copied at construction, so updateTarget forces
 * a copy on demand, and release removes the listener; a write aimed at a disposed SWT widget calls
 * release by itself.
 */
package fr.brisalio.binding.util;

import com.jgoodies.binding.beans.BeanUtils;
import com.jgoodies.binding.beans.PropertyAccessException;
import com.jgoodies.binding.beans.PropertyNotBindableException;
import com.jgoodies.binding.beans.PropertyNotFoundException;
import com.jgoodies.binding.beans.PropertyUnboundException;

import java.beans.IntrospectionException;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.eclipse.swt.widgets.Widget;

/**
 * Connects a property of one object to a property of another object.
 * After a connection has been established changes of the <em>source property</em> 
 * will be copied to the <em>target property</em>.
 * 
 */

public class OneWayPropertyConnector {
    /**
     * The constructor arguments are kept as given; updateTarget reads src and target, and release
     * reads src.
     */
    Object src;
    String srcPropertyName;
    Object target;

    String targetPropertyName;
    /**
     * The descriptors are resolved once in the constructor and reused for every later copy.
     */
    private PropertyDescriptor srcPropertyDescriptor;

    private PropertyDescriptor targetPropertyDescriptor;
    /**
     * release can only unregister the listener because this exact instance is kept; the remover
     * needs the same object that was added.
     */
    private PropertyChangeHandler srcChangeHandler;

    /**
     * The null checks come before the self-connection test because that test calls equals on
     * srcPropertyName. Every check and lookup runs before the listener is registered, so a
     * constructor that throws leaves nothing attached to src.
     */
    public OneWayPropertyConnector(Object src, String srcPropertyName, Object target, String targetPropertyName) {
        super();
        if (src == null) {
            throw new NullPointerException("Src must not be null.");
        }
        if (target == null) {
            throw new NullPointerException("Bean2 must not be null.");
        }
        if (srcPropertyName == null) {
            throw new NullPointerException("srcPropertyName must not be null.");
        }
        if (targetPropertyName == null) {
            throw new NullPointerException("targetPropertyName must not be null.");
        }
        // The test uses identity (==), so two distinct beans that are equal may still be connected
        // through the same property name.
        if (src == target && srcPropertyName.equals(targetPropertyName)) {
            throw new IllegalArgumentException(
                    "Cannot connect a bean property to itself on the same bean.");
        }
        this.src = src;
        this.target = target;
        this.srcPropertyName = srcPropertyName;
        this.targetPropertyName = targetPropertyName;

        this.srcPropertyDescriptor = getPropertyDescriptor(src, srcPropertyName);
        this.targetPropertyDescriptor = getPropertyDescriptor(target, targetPropertyName);
        // Only the target is checked up front. The source getter is needed only when a value must
        // be read: by updateTarget, or by an event that carries a null new value.
        boolean canWriteProperty = targetPropertyDescriptor.getWriteMethod() != null;
        if (!canWriteProperty) {
            throw new IllegalArgumentException("Destination property is read-only.");
        }
        // The handler gets the beans and descriptors directly rather than reading this object's
        // fields.
        srcChangeHandler =
                new PropertyChangeHandler(src, srcPropertyDescriptor, target, targetPropertyDescriptor);
        if (canWriteProperty) {
            addPropertyChangeHandler(src, srcChangeHandler);
        }
        
    }
    
    // Helper Code ************************************************************

    private PropertyDescriptor getPropertyDescriptor(Object bean, String propertyName) {
        // The checked IntrospectionException becomes an unchecked PropertyNotFoundException, so
        // the constructor needs no throws clause.
        try {
            return BeanUtils.getPropertyDescriptor(bean, propertyName);
        } catch (IntrospectionException e) {
            throw new PropertyNotFoundException(propertyName, bean, e);
        }
    }
    
    
    /**
     * A null bean is skipped without error. A class lacking the listener add/remove pair fails at
     * once with PropertyUnboundException. If the reflective call fails, the error is rethrown as
     * PropertyNotBindableException.
     */
    private void addPropertyChangeHandler(Object bean, PropertyChangeListener listener) {
        if (bean == null) {
            return;
        }
        Class beanClass = bean.getClass();
        if (!BeanUtils.supportsBoundProperties(beanClass)) {
            throw new PropertyUnboundException(
                "Bound properties unsupported by bean class=" + beanClass
                    + "\nThe PropertyConnector can only connect bound properties; "
                    + "i. e. the Bean class must provide a pair of methods:"
                    + "\npublic void addPropertyChangeListener("
                    + "PropertyChangeListener x);"
                    + "\npublic void removePropertyChangeListener("
                    + "PropertyChangeListener x);");
        }
        // Use the bean's own adder method to register the listener
        try {
            Method multicastPCLAdder = BeanUtils.getPCLAdder(beanClass);
            multicastPCLAdder.invoke(bean, new Object[] { listener });
        } catch (InvocationTargetException e) {
            throw new PropertyNotBindableException(
                "Due to an InvocationTargetException we failed to add a "
                    + "multicast PropertyChangeListener to bean: " + bean,
                e);
        } catch (IllegalAccessException e) {
            throw new PropertyNotBindableException(
                "Due to an IllegalAccessException we failed to add a "
                    + "multicast PropertyChangeListener to bean: " + bean,
                e);
        }
    }

    /**
     * Used by updateTarget, and by the handler when an event's new value is null. A missing getter
     * raises UnsupportedOperationException. Both reflective failures become a read
     * PropertyAccessException that names the bean and the property.
     */
    private Object getValue(Object bean, PropertyDescriptor propertyDescriptor) {
        Method getter = propertyDescriptor.getReadMethod();
        if (getter == null) {
            throw new UnsupportedOperationException("The adapted property '"
                + propertyDescriptor.getName() + "' is write-only.");
        }
        try {
            // The null argument array means the no-argument getter is called with no parameters.
            return getter.invoke(bean, null);
        } catch (InvocationTargetException e) {
            throw PropertyAccessException.createReadAccessException(bean, propertyDescriptor, e);
        } catch (IllegalAccessException e) {
            throw PropertyAccessException.createReadAccessException(bean, propertyDescriptor, e);
        }

    }

    /**
     * A disposed SWT widget is checked before anything else. The value is then dropped and the
     * connector detaches itself, so the widget is never written to and later source changes are no
     * longer copied.
     */
    private void setValue(Object bean, PropertyDescriptor propertyDescriptor, Object newValue) {
        if (bean instanceof Widget) {
            Widget w = (Widget)bean;
            if (w.isDisposed()) {
                release();
                return;
            }
        }
        Method setter = propertyDescriptor.getWriteMethod();
        if (setter == null) {
            throw new UnsupportedOperationException("Property '"
                + propertyDescriptor.getName() + "' is read-only.");
        }
        try {
            // Method.invoke throws IllegalArgumentException when the value does not fit the
            // setter's parameter, for example a String passed to an int property, or null passed
            // to a primitive one. All three failures become a write PropertyAccessException that
            // carries the rejected value.
            setter.invoke(bean, new Object[] { newValue });
        } catch (InvocationTargetException e) {
            throw PropertyAccessException.createWriteAccessException(
                    bean, newValue, propertyDescriptor, e);
        } catch (IllegalAccessException e) {
            throw PropertyAccessException.createWriteAccessException(
                bean, newValue, propertyDescriptor, e);
        } catch (IllegalArgumentException e) {
            throw PropertyAccessException.createWriteAccessException(
                bean, newValue, propertyDescriptor, e);
        }
    }
    
    
    /**
     * Reads the source through its getter and writes the target at once. This is the only way to
     * sync the two before the first change event, because the constructor copies nothing.
     */
    public void updateTarget() {
       Object srcValue = getValue(src, srcPropertyDescriptor);
       setValue(target, targetPropertyDescriptor, srcValue);
    }
    
    /**
     * After this call, changes to src no longer reach the target. setValue also calls it when the
     * target widget has been disposed.
     */
    public void release() {
        removePropertyChangeHandler(src, srcChangeHandler);
    }
    
    private void removePropertyChangeHandler(
            Object bean,
            PropertyChangeListener listener) {
            // A null bean is ignored here, in the same way as when the listener was added.
            if (bean == null) {
                return;
            }
            Class beanClass = bean.getClass();
            try {
                Method multicastPCLRemover =
                        BeanUtils.getPCLRemover(beanClass);
                // Unlike the adder path, there is no supportsBoundProperties check here; a missing
                // remover is reported directly as PropertyUnboundException.
                if (multicastPCLRemover == null)
                    throw new PropertyUnboundException(
                        "Could not find the method to remove a multicast "
                            + "PropertyChangeListener from bean:" + bean);
                multicastPCLRemover.invoke(bean, new Object[] { listener });
            } catch (InvocationTargetException e) {
                throw new PropertyNotBindableException(
                    "Due to an InvocationTargetException we failed to remove a "
                        + "multicast PropertyChangeListener from bean: " + bean,
                    e);
            } catch (IllegalAccessException e) {
                throw new PropertyNotBindableException(
                        "Due to an IllegalAccessException we failed to remove a "
                            + "multicast PropertyChangeListener from bean: " + bean,
                        e);
                }
        }
    
    /**
     * Observes the source and copies its value to the target
     * when the source property changes.
     */
    private class PropertyChangeHandler implements PropertyChangeListener{
       /**
        * Each field is final and set only in the constructor, so the handler always copies between
        * the same pair of properties.
        */
       private final Object sourceBean;
       private final PropertyDescriptor sourcePropertyDescriptor;
       private final Object targetBean;
       private final PropertyDescriptor targetPropertyDescriptor;
        private PropertyChangeHandler(
            final Object sourceBean,
            final PropertyDescriptor sourcePropertyDescriptor,
            final Object targetBean,
            final PropertyDescriptor targetPropertyDescriptor) {
            this.sourceBean = sourceBean;
            this.sourcePropertyDescriptor = sourcePropertyDescriptor;
            this.targetBean = targetBean;
            this.targetPropertyDescriptor = targetPropertyDescriptor;
        }
        
        /**
         * The new value is read from the source whenever it is null, before the name is checked,
         * so even an event that is then ignored can call the getter. For example, with source
         * property "name", an event named "title" changes nothing, while an event named "name"
         * with new value "x" writes "x" to the target.
         */
        public void propertyChange(PropertyChangeEvent evt) {
            String sourcePropertyName = sourcePropertyDescriptor.getName();
            Object newValue = evt.getNewValue();
            if (newValue == null) {
                // the event may not carry the new value, so read it
                // from the source bean
                newValue = getValue(sourceBean, sourcePropertyDescriptor);
            }
            if (sourcePropertyName.equals(evt.getPropertyName())) {  
                setValue(targetBean, targetPropertyDescriptor, newValue);
            } else if (evt.getPropertyName() == null) {
                // an unnamed change may concern any property, so refresh the target
                setValue(targetBean, targetPropertyDescriptor, newValue);
            }
            
        }
    }
}
