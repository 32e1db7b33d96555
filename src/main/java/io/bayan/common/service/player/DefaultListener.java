/*
 * MediaPlayerListener whose four callbacks do nothing; only onStateChanged can be overridden,
 * since the track, metadata and error callbacks are final.
 */
package io.bayan.common.service.player;

import io.bayan.common.service.player.track.Track;
import io.bayan.common.service.player.track.TrackMarker;

public class DefaultListener implements MediaPlayer.MediaPlayerListener {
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
    public final void onError(Exception error) {
    }
}
