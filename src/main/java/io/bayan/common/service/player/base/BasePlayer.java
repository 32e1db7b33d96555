/*
 * Implements Playlist navigation over one java.util.List. First, last, next and previous are index
 * lookups, and nextTracks gives the loader a sublist to prefetch. It also keeps a per-track play
 * count, which is pushed onto every track whenever the list or the count changes. The two repeat
 * setters are swapped: seekTo sets the playlist-wide repeatCount, and setRepeatCount sets the
 * per-verse play count. The TrackLoader passed to the constructor is the one Playlist.initialize
 * uses to prepare tracks.
 */
package io.bayan.common.service.player.base;

import io.bayan.common.service.player.TrackLoader;
import io.bayan.common.service.player.playlist.Playlist;
import io.bayan.common.service.player.track.Track;

import java.util.List;

/**
 * Playlist backed by a single list of tracks.
 */
public class BasePlayer extends Playlist {
	
	/**
	 * Held by reference and not copied. Lookups use Track.equals, so with duplicate tracks,
	 * navigation always starts from the first equal one.
	 */
	protected List<Track> tracks;
	/**
	 * Returned by getPreparer; if it is null, initialize logs an error and prepares nothing.
	 */
	protected TrackLoader preparer;
	/** Play count given to every track of the list, including tracks set later. */
	protected int versePlayTimes = 1;
	
	public BasePlayer(TrackLoader preparer) {
		this.preparer = preparer;
	}
	
	protected final void setTracks(List<Track> tracks) {
		// Reference comparison: passing the same list again after changing its contents does
		// nothing.
		if (this.tracks != tracks) {
			this.tracks = tracks;
			// The play count is applied before rewind, so every track in the new list carries it
			// when one is selected.
			applyVersePlayTimes();
			// An existing current track is kept even if the new list does not contain it.
			if (currentTrack == null)
				rewind();
		}
	}
	
	/** Sets how many times the whole list plays; the range repeat count reaches the player through this name. */
	public void seekTo(int times) {
		repeatCount = times;
	}
	
	/** Sets how many times each verse plays in a row. */
	public void setRepeatCount(int times) {
		// Sets per-verse plays, not the playlist repeat that the name suggests.
		setVersePlayTimes(times);
	}
	
	/** Every track of this list is a verse, so each one takes the count. */
	public void setVersePlayTimes(int times) {
		versePlayTimes = times;
		applyVersePlayTimes();
	}
	
	private void applyVersePlayTimes() {
		if (tracks != null)
			for (Track track : tracks) {
				// A list may hold null for a track that could not be built.
				if (track != null)
					track.setPlayTimes(versePlayTimes);
			}
	}
	
	@Override
	protected final TrackLoader getPreparer() {
		return preparer;
	}
	
	/**
	 * A speed of 0 or less marks every track ended, after which navigation finds no playable
	 * track. Speed is also part of Track.equals, so it changes what indexOf finds.
	 */
	public void setAllSpeeds(int speed) {
		if (tracks != null)
			for (Track track : tracks) {
				if (track != null)
					track.setSpeed(speed);
			}
	}
	
	@Override
	protected boolean accepts(Track track) {
		// With no list nothing is accepted, so notifyChanged calls rewind, which then returns
		// null.
		return tracks == null ? false : tracks.contains(track);
	}

    /* Playlist abstract implementation */
	
	@Override
	public Track firstTrack() {
		// An empty or missing list gives null, which rewind takes as no playable track.
		return (tracks != null && !tracks.isEmpty()) ? tracks.get(0) : null;
	}
	
	@Override
	public Track lastTrack() {
		return (tracks != null && !tracks.isEmpty()) ? tracks.get(tracks.size() - 1) : null;
	}
	
	@Override
	protected final Track getNextTrack(Track track) {
		Track next = null;
		if (tracks != null && !tracks.isEmpty()) {
			// A track not in the list gives index -1, so null is returned.
			int index = tracks.indexOf(track);
			if (index >= 0) {
				index++;
				if (index < tracks.size()) {
					next = tracks.get(index);
				}
			}
		}
		return next;
	}
	
	@Override
	protected final Track getPreviousTrack(Track track) {
		Track prev = null;
		if (tracks != null && !tracks.isEmpty()) {
			// Index 0 (the first track) and -1 (not in the list) both give null.
			int index = tracks.indexOf(track);
			if (index > 0) {
				prev = tracks.get(index - 1);
			}
		}
		return prev;
	}
	
	@Override
	protected List<Track> nextTracks(int limit) {
		List<Track> upcoming = null;
		if (tracks != null && !tracks.isEmpty()) {
			int index = tracks.indexOf(currentTrack);
			if (index >= 0) {
				index++;
				if (index < tracks.size()) {
					// Returns a view backed by tracks, not a copy. Example: current index 2, size
					// 10, limit 5 returns indices 3 to 7.
					upcoming = tracks.subList(index, Math.min(index + limit, tracks.size()));
				}
			}
		}
		return upcoming;
	}
	
	@Override
	public String toString() {
		return String.format("Tracks: %s, Current: %s", tracks, currentTrack);
	}
	
}
