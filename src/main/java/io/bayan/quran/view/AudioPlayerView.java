package io.bayan.quran.view;

import io.bayan.common.layout.Scene;
import io.bayan.common.callback.ValueCallback;
import io.bayan.quran.service.mediaplayer.Recitation;

/**
 * Scene driven by the audio player: play state with position, player mode, stop confirmation and
 * the selected recitation.
 */
public interface AudioPlayerView extends Scene {

    public void setPlaying(boolean playing, long currentPosition);

    public void setPlayerMode(final int mode);

    /**
     * The answer is delivered through the callback rather than returned.
     */
    public void confirmStop(ValueCallback<Boolean> callback);

    public void reset();

    public void setSelectedRecitation(final Recitation recitation);

    public void pausePlayback();
}
