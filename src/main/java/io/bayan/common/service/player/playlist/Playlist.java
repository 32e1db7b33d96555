/*
 * Abstract playlist that holds the current track and coordinates navigation, preparation and
 * listeners. Subclasses supply storage through firstTrack, lastTrack, getNextTrack,
 * getPreviousTrack, nextTracks and accepts. Navigation walks these hooks and skips ended tracks.
 * Every move goes through setCurrentTrackChecked, which refuses a null or non-accepted track and
 * keeps the current one. initialize passes the current track, and up to prefetchCount tracks after
 * it, to the subclass's TrackLoader, with preparerCallback attached so progress and failures
 * return through onTrackLoaded and onTrackFailed. Listeners are copied before each notification,
 * so a callback may add or remove listeners.
 */
package io.bayan.common.service.player.playlist;

import io.bayan.common.BayanException;
import io.bayan.common.service.player.TrackLoader;
import io.bayan.common.service.player.track.Track;
import io.bayan.common.util.Logger;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Subclasses must keep accepts and the navigation hooks consistent, because a track reached by
 * navigation but not accepted is never selected.
 */
public abstract class Playlist {
	
	/**
	 * Created lazily by addListener and null until then. Backed by a WeakHashMap, so the set holds
	 * listeners weakly and they can drop out once nothing else references them.
	 */
	protected Set<PlaylistListener> listeners;
	
	/** Currently active track in the playlist. */
	protected Track currentTrack;
	
	/** Default suggested speed for the tracks of this playlist. */
	protected int speed = 1;
	
	/** Number of upcoming tracks prepared along with the current one. */
	protected int prefetchCount = 5;
	
	/** Number of times the whole playlist plays, 1 by default. */
	protected int repeatCount = 1;
	
	//--- Accessible Implementation Life-cycle -----------------------------------------------//
	
	/**
	 * If there is no current track, the first playable one is selected;
	 * if the current track has ended, the next playable one is selected.
	 * The current track and the upcoming ones are then prepared.
	 */
	public final Track ensureCurrentTrack() {
		// This getter can change the current track. When the current track has ended and no
		// playable track follows, it returns null and leaves the ended track as current.
		Track track = currentTrack == null ? rewind() : currentTrack.isEnded() ? moveToNext() : currentTrack;
		// initialize works on currentTrack, not on track: when no playable track followed an ended
		// one, it prepares the ended current track and the tracks after it.
		initialize();
		return track;
	}
	
	public final Track getCurrentTrack() {
		return currentTrack;
	}
	
	protected final void setCurrentTrack(Track track) {
		// Bypasses the accepts check and tells no listeners.
		currentTrack = track;
	}
	
	public final int getSpeed() {
		return speed;
	}
	
	public final void setSpeed(int speed) {
		// The speed is only stored here and is not pushed to the tracks.
		this.speed = speed;
	}
	
	public final int getRepeatCount() {
		return repeatCount;
	}
	
	//--- Abstract (Must be implemented) -----------------------------------------------------//
	
	/** @return <code>True</code> if the track belongs to this playlist. */
	protected abstract boolean accepts(Track track);
	
	//--- Navigation, Independent to Actual Implementation ------------------------------------//
	
	/**
	 * Walks forward from the current track and returns the first playable
	 * (<code>!isEnded()</code>) track, or null if there is none.
	 */
	public Track nextTrack() {
		// Ended tracks are skipped. The walk stops when the subclass returns null for the end of
		// the playlist.
		Track track = getNextTrack(currentTrack);
		// The loop relies on getNextTrack eventually returning null; the subclass's next links
		// must not form a cycle.
		while ((track != null) && track.isEnded()) {
			track = getNextTrack(track);
		}
		return track;
	}
	
	/**
	 * Walks backwards from the current track and returns the first playable
	 * (<code>!isEnded()</code>) track, or null if there is none.
	 */
	public Track previousTrack() {
		// With no current track, getPreviousTrack receives null; BasePlayer returns null for it
		// because indexOf gives -1.
		Track track = getPreviousTrack(currentTrack);
		while ((track != null) && track.isEnded()) {
			track = getPreviousTrack(track);
		}
		return track;
	}
	
	public Track rewind() {
		// Unlike nextTrack, this starts from the first track itself. With A ended and B and C
		// playable, B is selected.
		Track track = firstTrack();
		while (track != null && track.isEnded())
			track = getNextTrack(track);
		// If selection fails, the current track is left unchanged and null is returned.
		try {
			setCurrentTrackChecked(track);
		}
		catch (BayanException ignored) {
			track = null;
		}
		return track;
	}
	
	public Track selectLastPlayableTrack() {
		// Mirror of rewind from the end. With A and B playable and C ended, B is selected.
		Track track = lastTrack();
		while (track != null && track.isEnded())
			track = getPreviousTrack(track);
		try {
			setCurrentTrackChecked(track);
		}
		catch (BayanException ignored) {
			track = null;
		}
		return track;
	}
	
	public final Track moveToNext() {
		Track track = nextTrack();
		try {
			// A null from nextTrack is refused here, so at the last playable track moveToNext
			// returns null and the current track stays.
			setCurrentTrackChecked(track);
		}
		catch (BayanException ignored) {
			track = null;
		}
		return track;
	}
	
	public final Track moveToPrevious() {
		Track track = previousTrack();
		try {
			setCurrentTrackChecked(track);
		}
		catch (BayanException ignored) {
			track = null;
		}
		return track;
	}
	
	private void setCurrentTrackChecked(Track track) throws BayanException {
		// A track found by navigation is also rejected when accepts no longer reports it as
		// part of this playlist.
		if (track == null || !accepts(track))
			throw new BayanException("Media track not found.");
		else
			setCurrentTrack(track);
	}
	
	//--- Prepare, Preload -------------------------------------------------------------------//
	
	public final void initialize() {
		TrackLoader preparer = getPreparer();
		// With no current track, the upcoming tracks are not prepared either.
		if (currentTrack == null) {
			Logger.error("Playlist.initialize: mCurrentTrack is NULL!");
			return;
		}
		else if (!currentTrack.isReady()) {
			if (preparer == null) {
				Logger.error("Playlist", "Playlist.initialize: No Preparer Provided");
				return;
			}
			// The callback is attached before loading starts, so progress and failures are routed
			// back to this playlist. The return value of isLoadable is ignored.
			preparer.listener = preparerCallback;
			preparer.isLoadable(currentTrack);
		}
		// Upcoming tracks are queued even when the current track is already ready. A null list
		// means there are none.
		if (preparer != null) {
			// The loader has one listener field, so a loader shared between playlists reports to
			// whichever ran initialize last.
			preparer.listener = preparerCallback;
			// The list may be a view over the subclass's own list, as BasePlayer returns.
			List<Track> list = nextTracks(prefetchCount);
			if (list != null) {
				for (Track track : list) {
					preparer.isLoadable(track);
				}
			}
		}
	}
	
	public final void cancelPreparation() {
		TrackLoader preparer = getPreparer();
		if (preparer != null) {
			// Goes through the same loader getPreparer returns; with none, nothing happens.
			preparer.cancelAll();
		}
	}
	
	/** @return the loader used to prepare tracks, or null if none is provided. */
	protected abstract TrackLoader getPreparer();
	
	/** Called while a track loads; listeners are told when it is the current track. */
	protected void onTrackLoaded(Track track, boolean isReadyTrack, long totalBytesTransferred) {
		if (track.equals(currentTrack) && (listeners != null))
			for (PlaylistListener v : new HashSet<>(listeners)) {
				v.onTrackLoaded(track);
			}
	}
	
	/**
	 * @return up to <code>limit</code> tracks following the current one, or null if there are none.
	 */
	protected abstract List<Track> nextTracks(int limit);
	
	//--- Listener, Notification, Observer ---------------------------------------------------//
	
	public final void addListener(PlaylistListener listener) {
		if (listeners == null) {
			// Membership uses the listener's equals and hashCode. A caller must keep its own
			// reference, or the listener can be collected and stop getting events.
			listeners = Collections.newSetFromMap(new WeakHashMap<PlaylistListener, Boolean>());
		}
		// Adding the same listener twice keeps a single entry.
		listeners.add(listener);
	}
	
	public final void removeListener(PlaylistListener listener) {
		if (listeners != null) {
			listeners.remove(listener);
		}
	}
	
	/**
	 * Selects a track again if the current one is no longer in the playlist,
	 * then notifies the listeners of the change.
	 */
	protected final void notifyChanged() {
		// If the current track was removed, or there is none, a new one is selected before
		// listeners are told.
		if (!accepts(currentTrack))
			rewind();
		if (listeners != null) {
			// Iterates a copy for the same reason as onTrackLoaded.
			for (PlaylistListener l : new HashSet<PlaylistListener>(listeners)) {
				l.onPlaylistChanged(this);
			}
		}
	}
	
	/**
	 * Listeners receive only the error, not which track failed, and are told for any track, not
	 * just the current one.
	 */
	protected final void onTrackFailed(Track track, Exception error) {
		if (listeners != null) {
			for (PlaylistListener l : new HashSet<PlaylistListener>(listeners)) {
				l.onError(error);
			}
		}
	}
	
	/**
	 * Receives currentTrack, which may be null. It must return null past the end, because
	 * nextTrack and rewind stop only on null.
	 */
	protected abstract Track getNextTrack(Track track);
	
	/**
	 * Same contract as getNextTrack, walking backwards and returning null before the start.
	 */
	protected abstract Track getPreviousTrack(Track track);
	
	/**
	 * Null when the playlist is empty, which makes rewind return null.
	 */
	public abstract Track firstTrack();
	
	public abstract Track lastTrack();
	
	public interface PlaylistListener {
		
		void onPlaylistChanged(Playlist playlist);
		
		void onTrackLoaded(Track track);
		
		void onError(Exception e);
		
	}
	
	/**
	 * Loader events are forwarded through this playlist's own methods, so overrides of
	 * onTrackLoaded see them.
	 */
	protected PreparerCallback preparerCallback = new PreparerCallback();
	
	/**
	 * An inner class tied to its playlist instance, so each playlist's loader events reach only
	 * that playlist.
	 */
	private final class PreparerCallback implements TrackLoader.TrackLoaderListener {
		
		@Override
		public final void onLoadProgress(Track track, boolean isReadyTrack, long totalBytesTransferred) {
			Playlist.this.onTrackLoaded(track, isReadyTrack, totalBytesTransferred);
		}
		
		@Override
		public final void onLoadFailed(Track track, Exception error) {
			Playlist.this.onTrackFailed(track, error);
		}
		
	}
	
}
