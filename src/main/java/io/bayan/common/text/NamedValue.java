/*
 * A pair of strings, exposed as a name and a value.
 */
package io.bayan.common.text;

public interface NamedValue {
    String name();

    String value();
}
