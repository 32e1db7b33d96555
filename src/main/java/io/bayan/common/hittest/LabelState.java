/*
 * Pairs a Size with an enabled flag; only the Size has a getter.
 */
package io.bayan.common.hittest;

import io.bayan.common.geometry.Size;

public class LabelState {
    protected Size state;
    protected boolean enabled;

    public LabelState(Size state, boolean enabled) {
        this.state = state;
        this.enabled = enabled;
    }

    public final Size getState() {
        return state;
    }
}
