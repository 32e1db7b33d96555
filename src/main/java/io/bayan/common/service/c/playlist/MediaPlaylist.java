package io.bayan.common.service.c.playlist;

import io.bayan.common.BayanException;
import io.bayan.common.service.c.track.MediaTrack;
import io.bayan.common.service.player.TrackLoader;
import io.bayan.common.util.Logger;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public abstract class MediaPlaylist {
	
	/**
	 * Created lazily by addListener and null until then. Backed by a WeakHashMap, so the set holds
	 * listeners weakly and they can drop out once nothing else references them.
	 */
	protected Set<PlaylistListener> listeners;
	
	/** Currently active track in the playlist. */
	protected MediaTrack currentTrack;
	
	/** Default suggested speed for the tracks of this playlist. */
	protected int speed = 1;
	
	/** Number of upcoming tracks prepared along with the current one. */
	protected int prefetchCount = 5;
	
	//--- Accessible Implementation Life-cycle -----------------------------------------------//
	
	/**
	 * If there is no current track, the first playable one is selected;
	 * if the current track has ended, the next playable one is selected.
	 */
	public final MediaTrack getActiveTrack() {
		// This getter can change the current track. When the current track has ended and no
		// playable track follows, it returns null and leaves the ended track as current.
		return currentTrack == null ? selectFirstPlayableTrack() : currentTrack.isEnded() ? moveToNextTrack() : currentTrack;
	}
	
	protected final void setCurrentTrack(MediaTrack track) {
		currentTrack = track;
	}
	
	public final int getSpeed() {
		return speed;
	}
	
	public final void setSpeed(int speed) {
		this.speed = speed;
	}
	
	//--- Abstract (Must be implemented) -----------------------------------------------------//
	
	/** @return <code>True</code> if the track belongs to this playlist. */
	public abstract boolean containsTrack(MediaTrack track);
	
	//--- Navigation, Independent to Actual Implementation ------------------------------------//
	
	/**
	 * Walks forward from the current track and returns the first playable
	 * (<code>!isEnded()</code>) track, or null if there is none.
	 */
	public MediaTrack findNextPlayableTrack() {
		// Ended tracks are skipped. The walk stops when the subclass returns null for the end of
		// the playlist.
		MediaTrack track = getNextTrack(currentTrack);
		while ((track != null) && track.isEnded()) {
			track = getNextTrack(track);
		}
		return track;
	}
	
	/**
	 * Walks backwards from the current track and returns the first playable
	 * (<code>!isEnded()</code>) track, or null if there is none.
	 */
	public MediaTrack findPreviousPlayableTrack() {
		MediaTrack track = getPreviousTrack(currentTrack);
		while ((track != null) && track.isEnded()) {
			track = getPreviousTrack(track);
		}
		return track;
	}
	
	public MediaTrack selectFirstPlayableTrack() {
		MediaTrack track = getFirstTrack();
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
	
	public MediaTrack selectLastPlayableTrack() {
		MediaTrack track = getLastTrack();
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
	
	public final MediaTrack moveToNextTrack() {
		MediaTrack track = findNextPlayableTrack();
		try {
			setCurrentTrackChecked(track);
		}
		catch (BayanException ignored) {
			track = null;
		}
		return track;
	}
	
	public final MediaTrack moveToPreviousTrack() {
		MediaTrack track = findPreviousPlayableTrack();
		try {
			setCurrentTrackChecked(track);
		}
		catch (BayanException ignored) {
			track = null;
		}
		return track;
	}
	
	private void setCurrentTrackChecked(MediaTrack track) throws BayanException {
		// A track found by navigation is also rejected when containsTrack no longer reports it as
		// part of this playlist.
		if (track == null || !containsTrack(track))
			throw new BayanException("Media track not found.");
		else
			setCurrentTrack(track);
	}
	
	//--- Prepare, Preload -------------------------------------------------------------------//
	
	public final void prepareCurrentTrack() {
		TrackLoader preparer = getPreparer();
		// With no current track, the upcoming tracks are not prepared either.
		if (currentTrack == null) {
			Logger.error("MediaPlaylist.prepareCurrentTrack: mCurrentTrack is NULL!");
			return;
		}
		else if (!currentTrack.isReady()) {
			if (preparer == null) {
				Logger.error("MediaPlaylist", "MediaPlaylist.prepareCurrentTrack: No Preparer Provided");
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
			preparer.listener = preparerCallback;
			List<MediaTrack> list = getUpcomingTracks(prefetchCount);
			if (list != null) {
				for (MediaTrack track : list) {
					preparer.isLoadable(track);
				}
			}
		}
	}
	
	public final void cancelPreparation() {
		TrackLoader preparer = getPreparer();
		if (preparer != null) {
			preparer.cancelAll();
		}
	}
	
	/** @return the loader used to prepare tracks, or null if none is provided. */
	protected abstract TrackLoader getPreparer();
	
	/** Called while a track loads; listeners are told when it is the current track. */
	public void onTrackLoadProgress(MediaTrack track, boolean isReadyTrack, long totalBytesTransferred) {
		if (track.equals(currentTrack) && (listeners != null))
			for (PlaylistListener v : new HashSet<>(listeners)) {
				v.onTrackLoaded(track);
			}
	}
	
	/**
	 * @return up to <code>limit</code> tracks following the current one, or null if there are none.
	 */
	public abstract List<MediaTrack> getUpcomingTracks(int limit);
	
	//--- Listener, Notification, Observer ---------------------------------------------------//
	
	public final void addListener(PlaylistListener listener) {
		if (listeners == null) {
			listeners = Collections.newSetFromMap(new WeakHashMap<PlaylistListener, Boolean>());
		}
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
	protected final void notifyPlaylistChanged() {
		// If the current track was removed, or there is none, a new one is selected before
		// listeners are told.
		if (!containsTrack(currentTrack))
			selectFirstPlayableTrack();
		if (listeners != null) {
			for (PlaylistListener l : new HashSet<PlaylistListener>(listeners)) {
				l.onPlaylistChanged(this);
			}
		}
	}
	
	/**
	 * Listeners receive only the error, not which track failed, and are told for any track, not
	 * just the current one.
	 */
	protected final void onTrackFailed(MediaTrack track, Exception error) {
		if (listeners != null) {
			for (PlaylistListener l : new HashSet<PlaylistListener>(listeners)) {
				l.onError(error);
			}
		}
	}
	
	protected abstract MediaTrack getNextTrack(MediaTrack track);
	
	protected abstract MediaTrack getPreviousTrack(MediaTrack track);
	
	protected abstract MediaTrack getFirstTrack();
	
	protected abstract MediaTrack getLastTrack();
	
	public interface PlaylistListener {
		
		void onPlaylistChanged(MediaPlaylist playlist);
		
		void onTrackLoaded(MediaTrack track);
		
		void onError(Exception e);
		
	}
	
	/**
	 * Loader events are forwarded through this playlist's own methods, so overrides of
	 * onTrackLoadProgress see them.
	 */
	protected PreparerCallback preparerCallback = new PreparerCallback();
	
	private final class PreparerCallback implements TrackLoader.TrackLoaderListener {
		
		@Override
		public final void onLoadProgress(MediaTrack track, boolean isReadyTrack, long totalBytesTransferred) {
			MediaPlaylist.this.onTrackLoadProgress(track, isReadyTrack, totalBytesTransferred);
		}
		
		@Override
		public final void onLoadFailed(MediaTrack track, Exception error) {
			MediaPlaylist.this.onTrackFailed(track, error);
		}
		
	}
	
}
