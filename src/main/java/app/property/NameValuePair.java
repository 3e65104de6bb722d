/*
 * Serializable pair of strings, fixed at construction and never changed afterwards; either part
 * may be null.
 */
package app.property;

import java.io.Serializable;

public class NameValuePair implements Serializable {

    private String name;
    private String value;

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
