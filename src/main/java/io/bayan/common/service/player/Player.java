package io.bayan.common.service.player;

/**
 * Positions and seeks are in milliseconds.
 */
public interface Player {
    float getVolume();

    int getPosition();

    void setVolume(float volume);

    /**
     * Sets the listener
     *
     * @param listener listener
     */
    void setListener(PlayerCallback listener);

    /**
     * Removes the listener
     *
     * @param listener listener
     */
    void removeListener(PlayerCallback listener);

    /**
     * Seeks to the given position.
     *
     * @param msec the position to seek to
     */
    void seekTo(int msec);

    /**
     * Pauses playback.
     */
    void pause();

    /**
     * Starts or resumes playback.
     */
    void play();

    /**
     * Stops playback.
     */
    void stop();

    /**
     * Receives end-of-stream notification; MediaPlayer's relay also receives load and error events
     * through its own methods.
     */
    interface PlayerCallback {
        void onEnded();
    }
}
