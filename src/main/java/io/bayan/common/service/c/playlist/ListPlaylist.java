package io.bayan.common.service.c.playlist;

import io.bayan.common.service.c.track.MediaTrack;
import io.bayan.common.service.player.TrackLoader;

import java.util.List;

/**
 * Playlist backed by a single list of tracks.
 */
public class ListPlaylist extends MediaPlaylist {
	
	/**
	 * Held by reference and not copied. Lookups use MediaTrack.equals, so with duplicate tracks,
	 * navigation always starts from the first equal one.
	 */
	protected List<MediaTrack> tracks;
	protected TrackLoader preparer;
	
	public ListPlaylist(TrackLoader preparer) {
		this.preparer = preparer;
	}
	
	protected final void setTracks(List<MediaTrack> tracks) {
		// Reference comparison: passing the same list again after changing its contents does
		// nothing.
		if (this.tracks != tracks) {
			this.tracks = tracks;
			// An existing current track is kept even if the new list does not contain it.
			if (currentTrack == null)
				selectFirstPlayableTrack();
		}
	}
	
	@Override
	protected final TrackLoader getPreparer() {
		return preparer;
	}
	
	public void setAllSpeeds(int speed) {
		if (tracks != null)
			for (MediaTrack track : tracks) {
				track.setSpeed(speed);
			}
	}
	
	@Override
	public boolean containsTrack(MediaTrack track) {
		return tracks == null ? false : tracks.contains(track);
	}

    /* MediaPlaylist abstract implementation */
	
	@Override
	protected final MediaTrack getFirstTrack() {
		return (tracks != null && !tracks.isEmpty()) ? tracks.get(0) : null;
	}
	
	@Override
	protected final MediaTrack getLastTrack() {
		return (tracks != null && !tracks.isEmpty()) ? tracks.get(tracks.size() - 1) : null;
	}
	
	@Override
	protected final MediaTrack getNextTrack(MediaTrack track) {
		MediaTrack next = null;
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
	protected final MediaTrack getPreviousTrack(MediaTrack track) {
		MediaTrack prev = null;
		if (tracks != null && !tracks.isEmpty()) {
			int index = tracks.indexOf(track);
			if (index > 0) {
				prev = tracks.get(index - 1);
			}
		}
		return prev;
	}
	
	@Override
	public List<MediaTrack> getUpcomingTracks(int limit) {
		List<MediaTrack> upcoming = null;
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
