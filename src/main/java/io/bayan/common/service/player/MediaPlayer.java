/*
 * Plays the tracks of a Playlist through a Player that is chosen per track by its availability,
 * and counts repeats of each track and of the whole playlist. internalPlay starts, resumes or
 * buffers a track and arms a Timer task for the track's end. That task either enters a silent
 * pause (stopOnSilence) or repeats the track, advances, rewinds the playlist or finishes. An inner
 * relay receives playlist, player and scheduler events and turns them into state changes and
 * listener calls. Listeners are held weakly and hear about state, track, marker and error changes.
 */
package io.bayan.common.service.player;

import io.bayan.common.registry.ServiceRegistry;
import io.bayan.common.service.player.playlist.Playlist;
import io.bayan.common.service.player.track.Track;
import io.bayan.common.service.player.track.TrackMarker;
import io.bayan.common.util.Logger;
import io.bayan.common.util.ObjectUtils;
import io.bayan.common.util.Scheduler;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;

public class MediaPlayer {
    public Playlist playlist;
    public PlaybackState state = PlaybackState.STOPPED;
    public Player player;

    /**
     * Pending task that ends a silent pause; startSilenceTimer replaces it and pauseInternal
     * clears it.
     */
    SilenceTask silenceTask;
    /**
     * One Timer thread runs every PlayFinishedTask and SilenceTask, so their run methods execute
     * off the caller's thread.
     */
    Timer timer;
    /**
     * Track last started by internalPlay; compared with the playlist's current track to tell a
     * resume or repeat from a new track.
     */
    Track currentTrack;
    /**
     * Created on first addListener; null means no listener was ever added, which every notifying
     * loop checks.
     */
    Set<MediaPlayerListener> listeners;

    /**
     * Counter of playlist play times
     */
    public int playlistRepeatCount;

    /**
     * Counter of track play times
     */
    int trackRepeatCount;

    /**
     * True only while a silent pause is pending; clearing it makes a SilenceTask that still runs
     * do nothing.
     */
    boolean silenced;

    /**
     * When set, a finished track is followed by a silent pause as long as the track.
     */
    public boolean stopOnSilence;

    /**
     * One object is registered on the playlist, the player and the progress scheduler, so it can
     * be removed by reference when the playlist or player is replaced.
     */
    private EventRelay eventRelay = new EventRelay();
    /**
     * Its listener is the relay, whose onStart and onEnd receive the TrackMarkers queued in
     * internalPlay.
     */
    private Scheduler progressTracker = new Scheduler();
    private PlayFinishedTask playFinishedTask;

    public MediaPlayer() {
        this.progressTracker.listener = this.eventRelay;
        this.timer = new Timer();
    }

    public MediaPlayer(Playlist playlist) {
        this();

        // Goes through setPlaylist so that the relay is registered and the counters are reset
        // exactly as for a later change.
        setPlaylist(playlist);
    }

    protected final void setState(PlaybackState newState) {
        // Repeated states are ignored, so listeners only hear real transitions.
        if (newState != this.state) {
            this.state = newState;

            if (this.listeners != null) {
                // Iterates a copy, so a listener may add listeners during the callback without
                // breaking the loop.
                for (MediaPlayerListener listener : new HashSet<>(this.listeners)) {
                    listener.onStateChanged(this, newState);
                }
            }

            Logger.debug("MediaPlayer", "MediaPlayer.setState: %s", newState);
        }
    }

    public final void setVolume(float volume) {
        // Without a player this is a no-op, and a player created later by internalPlay does not
        // receive this value.
        if (this.player != null) {
            this.player.setVolume(volume);
        }
    }

    public final void setPlaylist(Playlist playlist2) {
        // ObjectUtils.equal decides sameness; an equal playlist leaves the registration and the
        // counters untouched.
        if (!ObjectUtils.equal(this.playlist, playlist2)) {
            if (this.playlist != null) {
                this.playlist.removeListener(this.eventRelay);
            }

            this.playlist = playlist2;
            playlist2.addListener(this.eventRelay);

            // By now the field already holds the new playlist, so the relay acts only if that
            // playlist's current track is not the object last played.
            this.eventRelay.onPlaylistChanged(playlist2);
        }
    }

    public void play() {
        if (this.playlist != null) {
            // A finished playlist is rewound before playing; any other state resumes or replays
            // whatever track the playlist points at.
            if (this.state == PlaybackState.FINSHED) {
                this.playlist.rewind();
            }

            playCurrentTrack();
        }
    }

    public void pause() {
        // Only BUFFERING, PLAYING and SILENT reach pauseInternal, so repeated pause calls leave
        // the timers and state alone.
        if (this.state != PlaybackState.STOPPED &&
                this.state != PlaybackState.PAUSED &&
                this.state != PlaybackState.FINSHED) {
            pauseInternal();
        }
    }

    private int getCurrentPosition() {
        // Requires a player; it is only called on paths where internalPlay has already created
        // one.
        return this.player.getPosition();
    }

    public final void addListener(MediaPlayerListener listener) {
        if (this.listeners == null) {
            this.listeners = Collections.newSetFromMap(new WeakHashMap<MediaPlayerListener, Boolean>());
        }

        // A listener that is already present is not added again, so it is called once per event.
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    /**
     * Same empty callbacks as DefaultListener, except that onError can also be overridden here.
     */
    public static class NoopListener implements MediaPlayerListener {
        @Override
        public void onStateChanged(MediaPlayer player, PlaybackState state) {
        }

        @Override
        public final void onTrackChanged(Track track) {
        }

        @Override
        public final void onMetadataChanged(TrackMarker marker) {
        }

        @Override
        public void onError(Exception error) {
        }
    }

    public interface MediaPlayerListener {
        void onStateChanged(MediaPlayer player, PlaybackState state);

        void onTrackChanged(Track track);

        void onMetadataChanged(TrackMarker marker);

        void onError(Exception error);
    }

    private void startPlayTimer(int delayMillis) {
        Logger.debug("MediaPlayer", "MediaPlayer.startPlayTimer: %d", delayMillis);

        // java.util.Timer rejects negative delays, so a position already past the track end fires
        // the task at once.
        if (delayMillis < 0) {
            delayMillis = 0;
        }

        // The previous task is cancelled before its reference is replaced.
        if (playFinishedTask != null) {
            playFinishedTask.cancel();
        }
        // A TimerTask can be scheduled only once, so each arming needs a new instance.
        playFinishedTask = new PlayFinishedTask();
        this.timer.schedule(playFinishedTask, delayMillis);
    }

    private final class EventRelay implements Scheduler.EventListener,
            Playlist.PlaylistListener, Player.PlayerCallback {
        @Override
        public final void onPlaylistChanged(Playlist playlist) {
            // Compares by reference: acts when the playlist is not the player's own, or when its
            // current track is a different object from the one last played.
            if (playlist != MediaPlayer.this.playlist ||
                    playlist.getCurrentTrack() != MediaPlayer.this.currentTrack) {
                if (MediaPlayer.this.listeners != null) {
                    for (MediaPlayerListener listener : new HashSet<>(MediaPlayer.this.listeners)) {
                    }
                }

                // Read before the counters reset and initialize runs, so only a player that was
                // playing restarts on the new current track.
                boolean wasPlaying = (MediaPlayer.this.state == PlaybackState.PLAYING);

                MediaPlayer.this.playlistRepeatCount = 0;
                MediaPlayer.this.trackRepeatCount = 0;
                playlist.initialize();

                if (wasPlaying) {
                    playCurrentTrack();
                }
            }
        }

        @Override
        public final void onTrackLoaded(Track track) {
            // Resumes a buffering start only when the loaded track equals the playlist's current
            // one; loads of other tracks are ignored.
            if (MediaPlayer.this.state == PlaybackState.BUFFERING && track.equals(MediaPlayer.this.playlist.getCurrentTrack())) {
                internalPlay(MediaPlayer.this.playlist.getCurrentTrack());
            }
        }

        @Override
        public final void onError(Exception error) {
            // A player error stops playback first, so listeners see STOPPED before onError.
            setState(PlaybackState.STOPPED);
            notifyError(error);
        }

        @Override
        public final void onEnded() {
            setState(PlaybackState.STOPPED);
            // The normal end is reported through onError with a null argument, so listeners'
            // onError must accept null.
            notifyError(null);
        }

        @Override
        public final void onStart(Scheduler.TimedItem item) {
            // In this class only TrackMarkers are added to the scheduler, in internalPlay, which
            // keeps this cast valid.
            TrackMarker marker = (TrackMarker) item;

            if (MediaPlayer.this.listeners != null) {
                for (MediaPlayerListener listener : new HashSet<>(MediaPlayer.this.listeners)) {
                    listener.onMetadataChanged(marker);
                }
            }
        }

        @Override
        public final void onEnd(Scheduler.TimedItem item) {
            TrackMarker marker = (TrackMarker) item;

            if (MediaPlayer.this.listeners != null) {
                for (MediaPlayerListener listener : new HashSet<>(MediaPlayer.this.listeners)) {
                }
            }
        }
    }

    /**
     * Schedule task for play finished
     */
    private final class PlayFinishedTask extends TimerTask {
        @Override
        public final void run() {
            // When the task fires in any state other than PLAYING, it only halts the player and
            // leaves the state as is.
            if (MediaPlayer.this.state != PlaybackState.PLAYING) {
                MediaPlayer.this.player.pause();
            } else if (MediaPlayer.this.stopOnSilence) {
                MediaPlayer.this.player.pause();
                MediaPlayer.this.silenced = true;

                MediaPlayer.this.setState(PlaybackState.SILENT);

                MediaPlayer.this.startSilenceTimer(MediaPlayer.this.currentTrack.duration());
            } else {
                Logger.debug("PlayFinishedTimerTask", "PlayFinishedTimerTask.run: ");

                // The track's own repeats are used up before the playlist advances, and playback
                // finishes only when both fail.
                if (!tryRepeatCurrentTrack()) {
                    if (!tryPlayNextTrack()) {
                        MediaPlayer.this.player.pause();
                        MediaPlayer.this.setState(PlaybackState.FINSHED);

                        // Reset so that a later play starts counting playlist passes anew.
                        MediaPlayer.this.playlistRepeatCount = 0;
                    }
                }
            }
        }
    }

    /**
     * Schedule task for silence finished
     */
    private final class SilenceTask extends TimerTask {
        @Override
        public final void run() {
            // Skips the work when pauseInternal or a new track cleared the flag after this task
            // was scheduled.
            if (MediaPlayer.this.silenced) {
                MediaPlayer.this.silenced = false;

                if (MediaPlayer.this.state == PlaybackState.SILENT && !tryRepeatCurrentTrack()) {
                    if (!tryPlayNextTrack()) {
                        MediaPlayer.this.player.pause();
                        MediaPlayer.this.setState(PlaybackState.FINSHED);
                        MediaPlayer.this.playlistRepeatCount = 0;
                    }
                }
            }
        }
    }

    public void playCurrentTrack() {
        // Asks the playlist to ensure a current track before reading it.
        this.playlist.ensureCurrentTrack();

        internalPlay(this.playlist.getCurrentTrack());
    }

    /**
     * Plays, resumes or buffers the given track.
     *
     * @param newTrack the track to play
     */
    private void internalPlay(Track newTrack) {
        // A null track is only logged; the state and timers stay as they were.
        if (newTrack == null) {
            Logger.error("MediaPlayer", "MediaPlayer.internalPlay: newTrack is null!");
        } else {
            // Zero means no pass has started, so the first play counts as pass 1 toward the
            // playlist repeat limit.
            if (this.playlistRepeatCount == 0) {
                Logger.debug("MediaPlayer", "MediaPlayer.internalPlay: mPlaylistPlayTimesCounter = 1");
                this.playlistRepeatCount = 1;
            }

            // An unready track waits in BUFFERING; the relay's onTrackLoaded calls internalPlay
            // again once that track loads.
            if (!newTrack.isReady()) {
                Logger.debug("MediaPlayer", "MediaPlayer.internalPlay: Buffering");

                if (this.state == PlaybackState.PLAYING) {
                    this.player.pause();
                }

                setState(PlaybackState.BUFFERING);
            } else if (this.state == PlaybackState.PAUSED && newTrack.equals(this.currentTrack)) {
                Logger.debug("MediaPlayer", "MediaPlayer.internalPlay: Resume");

                // A resume keeps the player position: the scheduler continues from its elapsed
                // time and the end timer gets only the remaining span.
                setState(PlaybackState.PLAYING);
                this.player.play();

                this.progressTracker.start(this.progressTracker.elapsed);

                // The remaining time is the end position minus the current position, so 60000 -
                // 42000 gives an 18000 ms timer.
                startPlayTimer(this.currentTrack.getEndPosition() - getCurrentPosition());
            } else {
                // A different track restarts its repeat count at 1; replaying the same track keeps
                // the count that tryRepeatCurrentTrack raised.
                if (!newTrack.equals(this.currentTrack)) {
                    Logger.debug("MediaPlayer", "MediaPlayer.internalPlay: mCurrentTrackPlayTimesCounter = 1");
                    this.trackRepeatCount = 1;
                }

                // A new Player is dispatched only for the first track or when the availability
                // differs; otherwise the existing player and its listener stay.
                if (this.currentTrack == null || !newTrack.getAvailability().equals(this.currentTrack.getAvailability())) {
                    Logger.debug("MediaPlayer", "MediaPlayer.internalPlay: New player");

                    // The old player is detached before it is stopped, so its callbacks no longer
                    // reach the relay.
                    if (this.player != null) {
                        this.player.removeListener(this.eventRelay);
                        this.player.stop();
                    }

                    Logger.debug("MediaPlayer", "MediaPlayer.createMediaSourcePlayer: %s", newTrack);
                    this.player = ServiceRegistry.services.dispatch(newTrack.getAvailability());
                    this.player.setListener(this.eventRelay);
                }

                // Continuous means already PLAYING with a new track that follows on from the old
                // one, so the player keeps running without a seek.
                boolean nonContinuous = this.state != PlaybackState.PLAYING || !newTrack.isContinuousWith(this.currentTrack);
                if (nonContinuous) {
                    Logger.debug("MediaPlayer", "MediaPlayer.internalPlay: SeekTo: %d", newTrack.getStartPosition());

                    this.player.seekTo(newTrack.getStartPosition());
                }

                this.progressTracker.reset();

                List<TrackMarker> markers = newTrack.getMarkers();

                if (markers != null) {
                    for (TrackMarker trackMarker : markers) {
                        Scheduler progressTracker = this.progressTracker;
                        if (!progressTracker.running) {
                            progressTracker.dirty = true;
                            progressTracker.items.add(trackMarker);
                        }
                    }
                }

                // Starting a track voids any pending silence, so a stale SilenceTask does nothing.
                this.silenced = false;
                setState(PlaybackState.PLAYING);

                this.currentTrack = newTrack;

                Logger.debug("MediaPlayer", "MediaPlayer.setCurrentTrack: %s", newTrack);

                int playCount = this.trackRepeatCount;

                if (this.listeners != null) {
                    for (MediaPlayerListener listener : new HashSet<>(this.listeners)) {
                        listener.onTrackChanged(newTrack);
                    }
                }

                // Uses the result computed before state and currentTrack were updated.
                if (nonContinuous) {
                    Logger.debug("MediaPlayer", "MediaPlayer.internalPlay: Non continuous");

                    // After a stop, a pause or a discontinuity, the player starts at the seeked
                    // start position and the timer runs the full duration.
                    this.player.play();

                    this.progressTracker.start(newTrack.getStartPosition());

                    startPlayTimer(newTrack.duration());
                } else {
                    Logger.debug("MediaPlayer", "MediaPlayer.internalPlay: Continuous");

                    // The player is already running, so progress and the end timer are measured
                    // from its live position.
                    this.progressTracker.start(getCurrentPosition());

                    startPlayTimer(newTrack.getEndPosition() - getCurrentPosition());
                }
            }
        }
    }

    boolean tryRepeatCurrentTrack() {
        // With getPlayTimes of 3 the counter goes 1, 2, 3, which gives three plays before this
        // returns false.
        if (this.playlist.getCurrentTrack() != null
                && this.trackRepeatCount < this.playlist.getCurrentTrack().getPlayTimes()) {
            this.trackRepeatCount++;
            Logger.debug("MediaPlayer", "MediaPlayer.tryRepeatCurrentTrack: Track repeat++ %d", this.trackRepeatCount);
            internalPlay(this.playlist.getCurrentTrack());
            return true;
        }

        Logger.debug("MediaPlayer", "MediaPlayer.tryRepeatCurrentTrack: Track repeat DONE");
        return false;
    }

    /**
     * Try to switch on next track in the playlist
     *
     * @return true if next track exists (taking repeat count in account)
     */
    boolean tryPlayNextTrack() {
        // A null from moveToNext is treated as the end of the playlist and triggers the playlist
        // repeat check.
        Track nextTrack = this.playlist.moveToNext();

        if (nextTrack == null) {
            // With getRepeatCount of 2 the first pass is counter 1, so one rewind happens and the
            // end of the second pass finishes playback.
            if (this.playlistRepeatCount < this.playlist.getRepeatCount()) {
                this.playlistRepeatCount++;

                this.playlist.rewind();
                nextTrack = this.playlist.getCurrentTrack();

                Logger.debug("MediaPlayer", "MediaPlayer.tryRepeatCurrentTrack: Playlist repeat++ %d", this.playlistRepeatCount);
            } else {
                Logger.debug("MediaPlayer", "MediaPlayer.tryRepeatCurrentTrack: Playlist repeat DONE");
            }
        }

        if (nextTrack != null) {
            // playCurrentTrack is used rather than nextTrack because the playlist already points
            // at the track to play.
            playCurrentTrack();
            return true;
        }

        return false;
    }

    public void pauseInternal() {
        setState(PlaybackState.PAUSED);

        if (this.player != null) {
            this.player.pause();
        }

        // Cancelled tasks are dropped so that a later resume arms a new end timer from the current
        // position.
        if (this.playFinishedTask != null) {
            this.playFinishedTask.cancel();
            this.playFinishedTask = null;
        }

        if (this.silenceTask != null) {
            // Cleared together with the cancel, because a SilenceTask that is already running
            // checks this flag.
            this.silenced = false;
            this.silenceTask.cancel();
            this.silenceTask = null;
        }

        this.progressTracker.stop();
    }

    private void startSilenceTimer(int duration) {
        // Clamped for the same reason as in startPlayTimer: Timer rejects negative delays.
        if (duration < 0) {
            duration = 0;
        }

        if (this.silenceTask != null) {
            this.silenceTask.cancel();
        }
        this.silenceTask = new SilenceTask();
        this.timer.schedule(this.silenceTask, duration);
    }

    protected final void notifyError(Exception error) {
        if (this.listeners != null) {
            for (MediaPlayerListener listener : new HashSet<>(this.listeners)) {
                listener.onError(error);
            }
        }
    }
}
