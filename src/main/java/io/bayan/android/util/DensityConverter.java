/*
 * Exposes DimenUtils.dpToPx as a DoubleFunction through one shared instance, so dp-to-pixel
 * conversion can be passed around as a function.
 */
package io.bayan.android.util;

import io.bayan.common.util.DoubleFunction;

public final class DensityConverter implements DoubleFunction {
	private static DensityConverter INSTANCE = new DensityConverter();

	public static DensityConverter getInstance() {
		return INSTANCE;
	}

	private DensityConverter() {
	}

	@Override
	public double apply(double value) {
        return DimenUtils.dpToPx(value);
    }
}
