/*
 * Anything that can report whether it is currently active.
 */
package io.bayan.common.text;

public interface Togglable {
    boolean isActive();
}
