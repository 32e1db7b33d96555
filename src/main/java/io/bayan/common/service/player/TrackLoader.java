/*
 * Base for loaders that report a track's load progress or failure to a single listener;
 * notifyLoaded and notifyFailed do nothing while no listener is set.
 */
package io.bayan.common.service.player;

import com.google.j2objc.annotations.Weak;
import io.bayan.common.service.player.track.Track;

public abstract class TrackLoader {
    @Weak
    public TrackLoaderListener listener;

    public abstract boolean isLoadable(Track track);

    public abstract void cancelAll();

    protected void notifyLoaded(Track track, boolean downloaded, long progressMilliseconds) {
        if (this.listener != null) {
            this.listener.onLoadProgress(track, downloaded, progressMilliseconds);
        }
    }

    protected void notifyFailed(Track track, Exception error) {
        if (this.listener != null) {
            this.listener.onLoadFailed(track, error);
        }
    }

    public interface TrackLoaderListener {
        void onLoadProgress(Track track, boolean downloaded, long progressMilliseconds);

        void onLoadFailed(Track track, Exception error);
    }
}
