/*
 * A playable unit: an Availability source, a LongRange span within it, a speed, a play count, an
 * ended flag and word markers. Playlist navigation reads isEnded to skip tracks, and preparation
 * checks isReady, which defers to the source. equals compares source, range and speed, and
 * BasePlayer's indexOf and contains lookups depend on it. source and range are set by the
 * constructor or by subclasses, while speed and ended also change through their setters.
 */
package io.bayan.common.service.player.track;

import io.bayan.common.range.LongRange;
import io.bayan.common.service.player.Availability;
import io.bayan.common.util.ObjectUtils;

import java.util.List;

/**
 * Track containing a source, and range information.
 */
public class Track {
	
	protected Availability source;
	/**
	 * Starts as LongRange.EMPTY, so the null branches below are reached only if range is later set
	 * to null.
	 */
	protected LongRange range = LongRange.EMPTY;
	/** Suggested speed to play with, instead of "1x" the default. */
	protected int speed = 1;
	/** If TRUE, then this track has been marked as ended. */
	protected boolean ended;
	/** Number of times the track plays in a row, 1 by default. */
	protected int playTimes = 1;
	
	/**
	 * Set by setWordRefs and read by getMarkers; it stays null until set.
	 */
	protected List<TrackMarker> ranges;
	
	public Track() {
	}
	
	/**
	 * The no-argument constructor leaves source null, so isReady stays false.
	 */
	public Track(Availability source) {
		this.source = source;
	}
	
	public final Availability getAvailability() {
		return source;
	}
	
	//--- Properties -------------------------------------------------------------------------//
	
	public final int getSpeed() {
		return speed;
	}
	
	public final boolean isEnded() {
		return ended;
	}
	
	/**
	 * Marks this track as enabled or not; a disabled track counts as ended, so navigation skips it.
	 * <p/>
	 * NOTE: This does not switch to another track.
	 */
	public final void setEnabled(boolean enabled) {
		// Enabling clears ended even when a non-positive speed set it.
		this.ended = !enabled;
	}
	
	public final int getPlayTimes() {
		return playTimes;
	}
	
	public final void setPlayTimes(int playTimes) {
		this.playTimes = playTimes;
	}
	
	/** If speed is set to anything &le; '0', then the track is signaled as ended. */
	public final void setSpeed(int speed) {
		this.speed = speed;
		// Setting a positive speed afterwards does not clear ended.
		if (speed <= 0)
			ended = true;
	}
	
	/** If no <code>Source</code> is associated with this track, then it is not prepared. */
	public final boolean isReady() {
		// Readiness is decided entirely by the source's isAvailable.
		return source == null ? false : source.isAvailable();
	}
	
	public final List<TrackMarker> getMarkers() {
		return ranges;
	}
	
	public final void setWordRefs(List<TrackMarker> ranges) {
		this.ranges = ranges;
	}
	
	//--- Utility ----------------------------------------------------------------------------//
	
	public final int getStartPosition() {
		// Long bounds are truncated to int. A null range gives 0.
		return range == null ? 0 : range.getLowerBound().intValue();
	}
	
	public final int getEndPosition() {
		return range == null ? 0 : range.getUpperBound().intValue();
	}
	
	/** The exact length of the track, if applicable, else <code>0</code> */
	public final int duration() {
		// The long length is cast to int.
		return range == null ? 0 : (int) range.length();
	}
	
	public final boolean isContinuousWith(Track other) {
		// True only when other is non-null, has an equal source, and this track's lower bound lies
		// within 100 of other's upper bound. Example: 5000 against 4950 differs by 50, so true.
		return !(other == null || !ObjectUtils.equal(source, other.source) || !(Math.abs(range.getLowerBound() - other.range.getUpperBound()) < 100));
	}
	
	//--- Object Interface -------------------------------------------------------------------//
	
	@Override
	public boolean equals(Object o) {
		// Any non-Track, null included, is unequal.
		boolean equals = false;
		if (o instanceof Track) {
			Track other = (Track) o;
			// Speed is part of equality, so changing it through setSpeed or setAllSpeeds changes
			// what indexOf and contains find. Ended is not compared.
			equals =
			ObjectUtils.equal(other.source, source) &&
			ObjectUtils.equal(other.range, range) &&
			other.speed == speed;
		}
		return equals;
	}
	
	@Override
	public int hashCode() {
		int result = 0;
		// Speed is left out of the hash. This stays consistent with equals, because equal tracks
		// always share source and range.
		result = 31 * result + (source != null ? source.hashCode() : 0);
		result = 31 * result + (range != null ? range.hashCode() : 0);
		return result;
	}
	
	@Override
	public String toString() {
		return String.format("Source: %s, Range: %s", source, range);
	}
	
}
