/*
 * Exposes a selected flag through a getter and setter pair.
 */
package io.bayan.common.layout;

public interface Selectable {
    boolean isSelected();

    void setSelected(boolean selected);
}
