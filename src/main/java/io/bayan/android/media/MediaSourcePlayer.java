/*
 * Plays one FileDataSource through an Android MediaPlayer, steered by a set of boolean state
 * flags. The first play call starts asynchronous preparation. InnerEventListener.onPrepared then
 * calls play again, which issues any seek recorded while unprepared instead of starting.
 * onSeekComplete calls play once more to actually start. A stop requested before preparation is
 * remembered and carried out in onPrepared. An error marks the player stopped and calls onEnded on
 * each registered callback.
 */
package io.bayan.android.media;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import io.bayan.common.service.player.Player;
import io.bayan.common.util.Logger;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public final class MediaSourcePlayer implements Player {

    private InnerEventListener eventListener = new InnerEventListener();

    private MediaPlayer player;

    Set<PlayerCallback> listeners;

    /**
     * seeking covers the time from issuing a seek to onSeekComplete; preparing and prepared track
     * prepareAsync; paused holds the caller's last pause or play request. mStopped is final once
     * set, and stopRequested defers a stop until preparation ends.
     */
    boolean seeking, preparing, prepared, paused, mStopped, stopRequested;

    /**
     * 0 means no pending seek, so a pending seek to position 0 cannot be told apart from none.
     */
    private int pendingSeekTime;

    public MediaSourcePlayer(FileDataSource source) {

        player = new MediaPlayer();

        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setVolume(1, 1);

        player.setOnCompletionListener(eventListener);
        player.setOnPreparedListener(eventListener);
        player.setOnSeekCompleteListener(eventListener);
        player.setOnErrorListener(eventListener);

        try {
            if (source.assetName == null) {
                // A file source hands over the descriptor of its cached stream; if the file could
                // not be opened, the null stream raises a NullPointerException that the catch
                // below handles. Assets need an offset and length because an asset descriptor
                // covers only part of the package file.
                player.setDataSource(source.openStream().getFD());
            } else {
                AssetFileDescriptor descriptor = source.mContext.getAssets().openFd(source.assetName);
                player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            }
        } catch (IllegalStateException | IOException | NullPointerException e) {
            Logger.errorException(e);
            // Without a data source the player cannot be prepared; later calls leave it alone.
            mStopped = true;
        }
    }


    @Override
    public final float getVolume() {
        return volume;
    }

    private float volume;

    @Override
    public final void setVolume(float vol) {
        volume = vol;
        player.setVolume(vol, vol);
    }

    @Override
    public final int getPosition() {

        // While a seek is pending, the target is reported as the position, so seekTo(5000) before
        // preparation makes this return 5000.
        if (pendingSeekTime > 0) {
            return pendingSeekTime;
        }

        int pos = 0;

        try {
            pos = player.getCurrentPosition();
        } catch (Exception e) {
            Logger.errorException(e);
        }
        return pos;
    }

    @Override
    public final void seekTo(int toTime) {

        // A new seek is ignored while one is in progress
        if (seeking)
        {
            return;
        }

        // seekTo(30000) before preparation only stores 30000. play then prepares, the play call
        // from onPrepared issues the seek instead of starting, and onSeekComplete finally starts
        // playback.
        if (!prepared || mStopped) {
            pendingSeekTime = toTime;
            return;
        }

        seeking = true;

        Logger.debug("seek: ToTime: %d", toTime);

        player.seekTo(toTime);
    }

    @Override
    public final void play() {

        // paused is cleared first, so even a call that only triggers preparation lets onPrepared
        // start playback.
        paused = false;

        if (mStopped || preparing) {
            return;
        }

        if (!prepared) {
            if (!preparing) {
                preparing = true;
                player.prepareAsync();
            }
            return;
        }

        // Returns after issuing the seek; start happens only when onSeekComplete calls play again.
        if (pendingSeekTime > 0) {
            seeking = true;
            Logger.debug("seek: ToTime: %d", pendingSeekTime);
            player.seekTo(pendingSeekTime);

            pendingSeekTime = 0;
            return;
        }

        player.start();
    }

    @Override
    public final void pause() {

        paused = true;

        boolean isPlaying = false;

        try {
            isPlaying = player.isPlaying();
        } catch (Exception e) {
            Logger.errorException(e);
        }

        // If nothing is playing yet, only the paused flag is recorded, which stops onPrepared and
        // onSeekComplete from starting playback.
        if (!isPlaying) {
            return;
        }

        Logger.debug("AndroidMediaSourcePlayer", "AndroidMediaSourcePlayer.pause: Call native");

        try {
            player.pause();
        } catch (Exception e) {
            Logger.errorException(e);
        }
    }

    @Override
    public final void stop() {
        if (mStopped || stopRequested) {
            return;
        }

        // Stopping before preparation finishes is deferred to onPrepared
        if (!prepared) {
            stopRequested = true;
            return;
        }

        // Once released the MediaPlayer cannot be reused; mStopped makes later play calls return
        // at once.
        mStopped = true;

        player.stop();
        player.release();
    }

    @Override
    public final void setListener(PlayerCallback callBack) {
        // The set is created on first use; adding the same callback twice keeps a single entry.
        if (listeners == null) {
            listeners = new HashSet<>();
        }

        listeners.add(callBack);
    }

    @Override
    public final void removeListener(PlayerCallback callback) {
        if (listeners != null) {
            listeners.remove(callback);
        }
    }

    private final class InnerEventListener implements
            MediaPlayer.OnCompletionListener,
            MediaPlayer.OnErrorListener,
            MediaPlayer.OnPreparedListener,
            MediaPlayer.OnSeekCompleteListener {

        // Implements MediaPlayer.OnCompletionListener
        @Override
        public final void onCompletion(MediaPlayer player) {
            Logger.debug("InnerEventListener.onCompletion: ");

            if (listeners != null) {

                // Listeners are not notified on completion
                for (PlayerCallback listener : new HashSet<>(listeners)) {
                }
            }
        }

        // Implements MediaPlayer.OnErrorListener
        @Override
        public final boolean onError(MediaPlayer player, int what, int extra) {
            Logger.debug("InnerEventListener.onError: ");

            // Returning true below tells MediaPlayer the error was handled, so it does not go on
            // to call onCompletion.
            mStopped = true;

            if (listeners != null) {

                // Iterating over a copy lets a callback call removeListener during onEnded without
                // disturbing the loop.
                for (PlayerCallback listener : new HashSet<>(listeners)) {
                    listener.onEnded();
                }
            }

            return true;
        }

        // Implements MediaPlayer.OnPreparedListener
        @Override
        public final void onPrepared(MediaPlayer player) {
            Logger.debug("InnerEventListener.onPrepared: Called");

            preparing = false;
            prepared = true;

            // The stop deferred because the player was unprepared can now run, since prepared is
            // true.
            if (stopRequested) {
                stopRequested = false;
                stop();
                return;
            }

            Logger.debug("InnerEventListener.onPrepared: %s, %s", paused, mStopped);

            if (!paused && !mStopped) {
                play();
            }
        }

        // Implements MediaPlayer.OnSeekCompleteListener
        @Override
        public final void onSeekComplete(MediaPlayer player) {
            Logger.debug("InnerEventListener.onSeekComplete: CurrentTime: %d", player.getCurrentPosition());

            // seeking is cleared before play so that later seekTo calls are accepted again.
            seeking = false;

            if (!paused && !mStopped) {
                play();
            }
        }
    }
}
