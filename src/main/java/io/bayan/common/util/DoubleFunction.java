/*
 * Maps a double to a double; AppContext hands one out as the scaler.
 */
package io.bayan.common.util;

public interface DoubleFunction {
    double apply(double value);
}
