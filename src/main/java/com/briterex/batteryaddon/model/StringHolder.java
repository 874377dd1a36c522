/*
 * Mutable holder for one string value, null until it is set.
 */
package com.briterex.batteryaddon.model;

public class StringHolder {
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
