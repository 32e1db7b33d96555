/*
 * Abstract availability flag whose hash code is one fixed value for every instance.
 */
package io.bayan.common.service.player;

public abstract class Availability {
    public abstract boolean isAvailable();

    @Override
    public int hashCode() {
        return 0x54D3;
    }
}
