/*
 * Scene contract with a single reset method.
 */
package io.bayan.common.layout.linear;

import io.bayan.common.layout.Scene;

public interface Pressable extends Scene {
    void reset();
}
