/*
 * Holds one parsed token as a name, a value and a group string. Each starts as null and keeps that
 * value until its overloaded one-argument setter is called.
 */
package com.im.stealthtalk.api.controls.localization_control;

public class eXMLToken {
    public eXMLToken() {
    }

    protected String name = null;

    protected String value = null;

    protected String group = null;

    public String Name() {
        return name;
    }

    public String Value() {
        return value;
    }

    public String Group() {
        return group;
    }

    public void Name(String _name) {
        name = _name;
    }

    public void Group(String _group) {
        group = _group;
    }

    public void Value(String _value) {
        value = _value;
    }
}
