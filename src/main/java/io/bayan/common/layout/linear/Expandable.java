/*
 * Scene that can refresh and return child Expandables for a double argument.
 */
package io.bayan.common.layout.linear;

import io.bayan.common.layout.Scene;

import java.util.List;

public interface Expandable extends Scene {
    void refresh();

    List<Expandable> getChildrenAt(double d);
}
