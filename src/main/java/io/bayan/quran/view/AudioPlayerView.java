package io.bayan.quran.view;

import io.bayan.common.layout.Scene;
import io.bayan.common.callback.ValueCallback;
import io.bayan.quran.service.mediaplayer.Recitation;

/**
 * Scene driven by the audio player: options box shown state, player mode, recitation choice and
 * the selected recitation.
 */
public interface AudioPlayerView extends Scene {

    public void setOptionsShown(boolean shown, long durationMillis);

    public void setPlayerMode(final int mode);

    /**
     * The answer is delivered through the callback rather than returned.
     */
    public void chooseRecitation(ValueCallback<Boolean> callback);

    public void reset();

    public void setSelectedRecitation(final Recitation recitation);

    public void refreshText();
}
