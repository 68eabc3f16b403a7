/*
 * A test bean whose three setters each fire a property change named after their property, so value
 * models and viewers built on it see every edit. The constructor sets only name and age, so active
 * starts false.
 */
package fr.brisalio.binding;

import com.jgoodies.binding.beans.Model;

/**
 * A bean with bound properties, shared by the tests.
 */
public class Person extends Model {
    private String name;
    private int age;
    private boolean active;

    public Person(String name, int age) {
        this.name = name;
        this.age = age;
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

    public String toString() {
        return name;
    }
}
