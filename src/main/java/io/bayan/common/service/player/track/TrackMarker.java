/*
 * Base for Scheduler timed items: the start and end times come from a LongRange bound by setRange.
 */
package io.bayan.common.service.player.track;

import io.bayan.common.range.LongRange;
import io.bayan.common.util.Scheduler;

/**
 * Start and end are long bounds truncated to int. A null range gives 0 for both.
 */
public abstract class TrackMarker implements Scheduler.TimedItem {
	
	/**
	 * Null until setRange is called.
	 */
	protected LongRange range;
	
	public final void setRange(LongRange range) {
		this.range = range;
	}
	
	@Override
	public final int getStart() {
		return range == null ? 0 : range.getLowerBound().intValue();
	}
	
	@Override
	public final int getEnd() {
		return range == null ? 0 : range.getUpperBound().intValue();
	}
	
	@Override
	public String toString() {
		// Prints "null" while no range is set.
		return String.format("%s", range);
	}
	
}
